/*
 * Shares each XP gain reported by the leveling mod with the player's equipped pets. For every
 * equipped card whose pet is summoned or marked dead, it builds a share ratio from config, an API
 * bonus and a treat multiplier, adds the XP and levels the card up. On a level-up it restores the
 * pet's resources, updates the level on its worn items and records the new level in the ranking
 * data. register must be called for any of this to run, and it hooks the event only once.
 */
package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaPlayerXPGainedEvent;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.config.PetLevelingConfigLoader;
import com.calnotia.aylelrpgpets.data.PetRankingData;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.item.TamerTreatItem;
import com.calnotia.aylelrpgpets.network.PetDataSyncHelper;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

public final class LevelingPetXPCompat {

    private static boolean listenerRegistered = false;
    /**
     * Set once the API call throws, so later gains skip it and count no bonus.
     */
    private static boolean shareBonusMissing = false;

    public static void register() {
        if (listenerRegistered) return;
        listenerRegistered = true;
        MinecraftForge.EVENT_BUS.addListener(LevelingPetXPCompat::onPlayerGainedXP);
    }

    private static void onPlayerGainedXP(CalnotiaPlayerXPGainedEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            int slots = data.getSlotCount();
            for (int slot = 0; slot < slots; slot++) {
                ItemStack card = data.getEquippedPetCard(slot);
                if (card.m_41619_()) continue;

                Item item = card.m_41720_();
                if (!(item instanceof PetCardItem cardItem)) continue;

                // Pets that are alive but not summoned get nothing, while dead pets use the
                // separate dead ratio.
                boolean dead = PetCardItem.isDead(card);
                if (!dead
                        && PetSummonManager.getLivePet(player.m_20148_(), slot) == null) {
                    continue;
                }

                double shareRatio;
                // The ratio is (base + bonus) × treat multiplier. For example, (0.5 + 0.1) × 2 =
                // 1.2. A ratio of zero or below skips the card.
                shareRatio = dead ? PetLevelingConfigLoader.getXpShareRatioDead()
                        : PetLevelingConfigLoader.getXpShareRatio();
                shareRatio += petShareBonus(player, dead);
                shareRatio *= TamerTreatItem.shareMultiplier(player);
                if (shareRatio <= 0) continue;

                int levelBefore = PetCardItem.getPetLevel(card);
                // grantXP fails only when the card has no pet definition, and such a card is
                // neither saved nor synced.
                if (!grantXP(card, event.getAmount(), shareRatio)) continue;

                int levelAfter = PetCardItem.getPetLevel(card);
                if (levelAfter > levelBefore) {
                    PetSummonManager.restoreAllResourcesOnLevelUp(player, slot, card);
                    Mob livePet = PetSummonManager.getLivePet(player.m_20148_(), slot);
                    if (livePet != null) {
                        try {
                            CalnotiaRPGAPI.setPetWornItemsLevel(livePet, levelAfter);
                        } catch (Throwable ignored) {
                        }
                    }
                }

                // Each card that gained XP is saved and synced individually, even without a
                // level-up.
                data.markDirty();
                PetDataSyncHelper.syncToClient(player);

                if (levelAfter > levelBefore) {
                    MinecraftServer server = player.m_20194_();
                    if (server != null) {
                        PetRankingData.get(server).recordPetLevel(
                                PetCardItem.getSerial(card), cardItem.getCardId(),
                                PetCardItem.getCustomName(card), levelAfter,
                                PetCardItem.getCardLevel(card), server.m_129783_().m_46467_(),
                                PetCardItem.getLastMasterUuid(card),
                                PetCardItem.getLastMasterName(card));
                    }
                }
            }
        });
    }

    /**
     * Pet XP is at least 1, so a gain of 3 at ratio 0.1 (which rounds to 0) still grants 1. A
     * maxLevel of 0 or less means no cap. At the cap, XP is reset to 0, and any XP left when the
     * cap is reached mid-loop is dropped.
     */
    private static boolean grantXP(ItemStack card, long playerXP, double shareRatio) {
        long petXP = Math.max(1L, Math.round(playerXP * shareRatio));

        IPetCard definition = PetCardItem.getPetCard(card);
        if (definition == null) return false;
        int maxLevel = definition.getMaxPetLevel(PetCardItem.getCardLevel(card));
        int level = PetCardItem.getPetLevel(card);
        long xp = PetCardItem.getPetXP(card) + petXP;

        if (maxLevel > 0 && level >= maxLevel) {
            PetCardItem.setPetXP(card, 0L);
            return true;
        }

        // For example, level 4 with 50 + 80 = 130 XP and 100 required moves to level 5 with 30 XP,
        // and stops there if level 5 needs 120. A required value of 0 or less ends the loop so it
        // cannot spin forever.
        while (true) {
            if (maxLevel > 0 && level >= maxLevel) {
                xp = 0L;
                break;
            }
            long required = CalnotiaRPGAPI.getXPRequiredForNextLevel(level);
            if (required <= 0 || xp < required) break;
            xp -= required;
            level++;
        }

        PetCardItem.setPetLevel(card, level);
        PetCardItem.setPetXP(card, xp);
        return true;
    }

    private static double petShareBonus(ServerPlayer player, boolean dead) {
        if (shareBonusMissing) return 0.0D;
        try {
            return CalnotiaRPGAPI.getPlayerPetXpShareBonus(player, dead);
        } catch (Throwable tooOld) {
            shareBonusMissing = true;
            return 0.0D;
        }
    }

    private LevelingPetXPCompat() {
    }
}
