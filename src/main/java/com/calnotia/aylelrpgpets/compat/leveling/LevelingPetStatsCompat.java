/*
 * Connects pet cards and summoned pets to the leveling API. It translates card stats into major
 * stats, pushes card gear onto the pet as worn items, and writes worn gear back onto the card when
 * it changes, is repaired by a pulse, or is mended by a picked-up XP orb.
 * registerPartyCompanionLister installs these event listeners and API callbacks. Most API calls
 * sit inside catch-Throwable blocks, so a missing API member falls back to a no-op or a default
 * result. Shared state is the one-time registration flag and a per-owner timestamp map that
 * throttles client syncs.
 */
package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.event.CalnotiaPetWornItemsChangedEvent;
import com.calnotia.aylelrpgleveling.api.event.CalnotiaPlayerGearRepairPulseEvent;
import com.calnotia.aylelrpgleveling.api.type.MajorStatType;
import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PetDataSyncHelper;
import com.calnotia.aylelrpgpets.stats.PetStatsCalculator;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public final class LevelingPetStatsCompat {

    /**
     * Set before any listener is added, so registration runs at most once even if a later step
     * throws.
     */
    private static boolean companionHooksRegistered;

    /**
     * Filled at class load by matching enum names. Any PetStatType without a same-named
     * MajorStatType makes class initialisation fail, which lets applyStatsToPet rely on
     * TRANSLATION.get never returning null.
     */
    private static final EnumMap<PetStatType, MajorStatType> TRANSLATION =
            new EnumMap<>(PetStatType.class);

    static {
        for (PetStatType stat : PetStatType.values()) {
            try {
                TRANSLATION.put(stat, MajorStatType.valueOf(stat.name()));
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException(
                        "Calnotia RPG Pets : la statistique '" + stat.name() + "' n'existe pas dans "
                                + "MajorStatType d'aylelrpgleveling. Les deux enumerations doivent "
                                + "porter des noms identiques.", e);
            }
        }
    }

    /**
     * The same key is used both to set and to remove, so clearing in applySkillBonus only affects
     * the bonus this class added.
     */
    private static final String SKILL_SOURCE_ID = "aylelrpgpets:skill";

    public static void registerPartyCompanionLister() {
        if (companionHooksRegistered) return;
        companionHooksRegistered = true;
        // Both listeners share one try block, so if the worn-items event class cannot be loaded,
        // the XP-orb mending listener is skipped too. The repair pulse and the resource restorer
        // each have their own guard.
        try {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                    CalnotiaPetWornItemsChangedEvent.class,
                    LevelingPetStatsCompat::onPetWornItemsChanged);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                    PlayerXpEvent.PickupXp.class,
                    LevelingPetStatsCompat::onPickupXpRepairPetGear);
        } catch (Throwable ignored) {
        }
        try {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                    CalnotiaPlayerGearRepairPulseEvent.class,
                    LevelingPetStatsCompat::onGearRepairPulse);
        } catch (Throwable ignored) {
        }
        try {
            CalnotiaRPGAPI.registerCompanionResourceRestorer((entity, fraction) ->
                    PetSummonManager.restorePetResourcesFraction(entity, fraction));
        } catch (Throwable ignored) {
        }
        // Unlike the calls above, this one is not guarded, so a failure here reaches the caller.
        CalnotiaRPGAPI.registerPartyCompanionLister(player -> {
            List<Mob> pets = PetSummonManager.getLivePets(player.m_20148_());
            if (pets.isEmpty()) return java.util.List.of();
            List<CalnotiaRPGAPI.PartyCompanionInfo> infos = new ArrayList<>(pets.size());
            for (Mob pet : pets) {
                // A live pet that no longer maps to a slot gets an empty card, which reports null
                // species, an empty name and level 0.
                int slot = PetSummonManager.getSlotOfLivePet(player.m_20148_(), pet);
                ItemStack card = slot < 0 ? ItemStack.f_41583_
                        : player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
                            .resolve().map(data -> data.getEquippedPetCard(slot))
                            .orElse(ItemStack.f_41583_);
                IPetCard petCard = card.m_41619_() ? null : PetCardItem.getPetCard(card);
                String speciesKey = petCard != null ? petCard.getTranslationKey() : null;
                String customName = card.m_41619_() ? "" : PetCardItem.getCustomName(card);
                int level = card.m_41619_() ? 0 : PetCardItem.getPetLevel(card);
                infos.add(new CalnotiaRPGAPI.PartyCompanionInfo(pet, customName, speciesKey, level));
            }
            return infos;
        });
    }

    public static boolean areAllies(Entity first, Entity second) {
        try {
            return CalnotiaRPGAPI.areAllies(first, second);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Warns only when the piece needs a level above 1 that the pet has not reached. For example,
     * required 10 with pet level 7 sends the red message, while required 1 never does.
     */
    public static void warnIfGearTooHighForPet(ServerPlayer owner, ItemStack card,
                                               ItemStack piece) {
        if (owner == null || card == null || piece == null || piece.m_41619_()) return;
        try {
            int required = CalnotiaRPGAPI.getItemRequiredLevel(piece);
            int petLevel = PetCardItem.getPetLevel(card);
            if (required <= 1 || petLevel >= required) return;
            owner.m_213846_(Component.m_237110_("message.aylelrpgpets.gear.required_level",
                    piece.m_41786_(), required).m_130940_(ChatFormatting.RED));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns false for a null or empty card, or when applyMajorStats reports failure. Max health
     * is applied only after the stats have been accepted.
     */
    public static boolean applyStatsToPet(LivingEntity pet, ItemStack card) {
        if (pet == null || card == null || card.m_41619_()) return false;

        Map<PetStatType, Integer> petStats = PetStatsCalculator.getTotalStats(card);
        EnumMap<MajorStatType, Integer> majorStats = new EnumMap<>(MajorStatType.class);
        for (Map.Entry<PetStatType, Integer> entry : petStats.entrySet()) {
            majorStats.put(TRANSLATION.get(entry.getKey()), entry.getValue());
        }

        ItemStack[] gear = PetCardItem.getGear(card);
        // Tries the overload that also takes the pet level first, and falls back to the gear-only
        // overload if that throws.
        try {
            CalnotiaRPGAPI.setPetWornItems(pet, gear, PetCardItem.getPetLevel(card));
        } catch (Throwable noLevelYet) {
            try {
                CalnotiaRPGAPI.setPetWornItems(pet, gear);
            } catch (Throwable ignored) {
            }
        }
        if (!CalnotiaRPGAPI.applyMajorStats(pet, majorStats)) return false;
        applyMaxHealth(pet);
        return true;
    }

    /**
     * A non-positive value from the API leaves the attribute untouched. Current health is only
     * ever lowered to fit the new maximum, never raised.
     */
    private static void applyMaxHealth(LivingEntity pet) {
        float maxHealth = CalnotiaRPGAPI.getPetMaxHealth(pet);
        if (maxHealth <= 0f) return;
        AttributeInstance attr = pet.m_21051_(Attributes.f_22276_);
        if (attr == null) return;
        attr.m_22100_(maxHealth);
        if (pet.m_21223_() > maxHealth) pet.m_21153_(maxHealth);
    }

    public static void applySkillBonus(LivingEntity entity, Map<String, Double> derivedPercent) {
        if (entity == null) return;
        try {
            // A null or empty map removes the skill bonus outright instead of setting an empty
            // one.
            if (derivedPercent == null || derivedPercent.isEmpty()) {
                CalnotiaRPGAPI.removeExternalStatBonus(entity, SKILL_SOURCE_ID);
            } else {
                CalnotiaRPGAPI.setExternalStatBonus(entity, SKILL_SOURCE_ID, null, derivedPercent);
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean isAlterationTickInProgress() {
        try {
            return CalnotiaRPGAPI.isAlterationTickInProgress();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Converts attacks per second into a tick interval at 20 ticks per second, rounded with a
     * minimum of 1. For example, 1.5 per second gives 20 / 1.5 = 13.3, so 13 ticks. A return of 0
     * means the interval is unknown.
     */
    public static int getPetAttackIntervalTicks(Mob pet) {
        if (pet == null) return 0;
        try {
            double attacksPerSecond = CalnotiaRPGAPI.getPetAttacksPerSecond(
                    pet.m_6095_(), CalnotiaRPGAPI.getEntityDerivedStat(pet, "attack_speed"));
            // The negated comparison also rejects NaN, not just zero and negative values.
            if (!(attacksPerSecond > 0.0)) return 0;
            return Math.max(1, (int) Math.round(20.0 / attacksPerSecond));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Ignored unless the pet is an IPetEntity with an online owner and a live slot. A broken piece
     * forces an immediate client sync and sends a red message.
     */
    private static void onPetWornItemsChanged(CalnotiaPetWornItemsChangedEvent event) {
        var petEntity = event.getPet();
        if (!(petEntity instanceof IPetEntity pet)) return;
        ServerPlayer owner = ownerOf(pet);
        if (owner == null) return;
        int slot = PetSummonManager.getSlotOfLivePet(owner.m_20148_(), pet.asMob());
        if (slot < 0) return;
        ItemStack[] worn = CalnotiaRPGAPI.getPetWornItems(petEntity);
        writeWornItemsToCard(owner, slot, worn, event.isPieceBroken());
        if (event.isPieceBroken()) {
            owner.m_213846_(Component.m_237115_("message.aylelrpgpets.gear.broken")
                    .m_130940_(ChatFormatting.RED));
        }
    }

    private static void onPickupXpRepairPetGear(PlayerXpEvent.PickupXp event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        List<Mob> pets = PetSummonManager.getLivePets(player.m_20148_());
        if (pets.isEmpty()) return;

        // Collects one entry per mendable pet piece in two parallel lists, pet and slot. Player
        // pieces are counted only after at least one pet candidate exists.
        int playerCandidates = 0;
        List<Mob> petOfCandidate = null;
        List<Integer> slotOfCandidate = null;
        for (Mob pet : pets) {
            ItemStack[] worn = CalnotiaRPGAPI.getPetWornItems(pet);
            for (int slot = 0; slot < worn.length; slot++) {
                if (!isMendable(worn[slot])) continue;
                if (petOfCandidate == null) {
                    petOfCandidate = new ArrayList<>();
                    slotOfCandidate = new ArrayList<>();
                }
                petOfCandidate.add(pet);
                slotOfCandidate.add(slot);
            }
        }
        if (petOfCandidate == null) return;
        for (EquipmentSlot equipmentSlot : EquipmentSlot.values()) {
            if (isMendable(player.m_6844_(equipmentSlot))) playerCandidates++;
        }

        // One roll over player and pet mendable pieces; player pieces are left to vanilla mending.
        int total = playerCandidates + petOfCandidate.size();
        // For example, with 2 player pieces and 3 pet pieces, a roll of 0 or 1 returns and leaves
        // the orb to normal pickup. A roll from 2 to 4 picks pet candidate roll - 2.
        int roll = player.m_217043_().m_188503_(total);
        if (roll < playerCandidates) return;

        int index = roll - playerCandidates;
        Mob pet = petOfCandidate.get(index);
        int gearSlot = slotOfCandidate.get(index);

        ExperienceOrb orb = event.getOrb();
        // Canceling the event means the orb is handled entirely here from this point.
        event.setCanceled(true);
        player.f_36101_ = 2;
        player.m_7938_(orb, 1);

        // Reads the worn items again, changes the chosen piece in place, then pushes the same
        // array back through setPetWornItems and onto the card with a throttled, non-urgent sync.
        ItemStack[] worn = CalnotiaRPGAPI.getPetWornItems(pet);
        ItemStack piece = worn[gearSlot];
        int value = orb.m_20801_();
        // For example, value 10, ratio 2.0 and an m_41773_ of 6 gives repaired = min(20, 6) = 6,
        // so leftover = 10 - 6 / 2 = 7.
        int repaired = Math.min((int) (value * piece.getXpRepairRatio()), piece.m_41773_());
        piece.m_41721_(piece.m_41773_() - repaired);
        int leftover = value - repaired / 2;
        if (leftover > 0) player.m_6756_(leftover);
        consumeOneOrb(orb);

        CalnotiaRPGAPI.setPetWornItems(pet, worn);
        int petSlot = PetSummonManager.getSlotOfLivePet(player.m_20148_(), pet);
        if (petSlot >= 0) writeWornItemsToCard(player, petSlot, worn, false);
    }

    /**
     * For a live pet, gear is repaired through the API. For a stored pet, the card's gear is
     * repaired directly and rewritten only if some piece changed. At most one sync is sent per
     * pulse, and only when a stored card changed.
     */
    private static void onGearRepairPulse(CalnotiaPlayerGearRepairPulseEvent event) {
        ServerPlayer player = event.getPlayer();
        double fraction = event.getFraction();
        player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            boolean cardChanged = false;
            for (int slot = 0; slot < data.getSlotCount(); slot++) {
                ItemStack card = data.getEquippedPetCard(slot);
                if (card.m_41619_()) continue;
                if (!PetCardItem.hasGear(card)) {
                    continue;
                }
                Mob live = PetSummonManager.getLivePet(player.m_20148_(), slot);
                if (live != null) {
                    CalnotiaRPGAPI.repairPetWornItems(live, fraction);
                } else {
                    ItemStack[] gear = PetCardItem.getGear(card);
                    boolean repaired = false;
                    for (ItemStack piece : gear) {
                        // Uses |= rather than a short-circuit, so every piece is repaired even
                        // after an earlier success.
                        repaired |= CalnotiaRPGAPI.repairItemByFraction(piece, fraction);
                    }
                    if (repaired) {
                        PetCardItem.setGear(card, gear);
                        cardChanged = true;
                    }
                }
            }
            if (cardChanged) {
                data.markDirty();
                PetDataSyncHelper.syncToClient(player);
            }
        });
    }

    private static boolean isMendable(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41768_()
                && EnchantmentHelper.m_44843_(Enchantments.f_44962_, stack) > 0;
    }

    /**
     * A missing Count reads as 0 and is clamped to 1, so such an orb is removed rather than
     * decremented.
     */
    private static void consumeOneOrb(ExperienceOrb orb) {
        CompoundTag tag = orb.m_20240_(new CompoundTag());
        int count = Math.max(1, tag.m_128451_("Count"));
        if (count <= 1) {
            orb.m_146870_();
        } else {
            tag.m_128405_("Count", count - 1);
            orb.m_20258_(tag);
        }
    }

    /**
     * Minimum gap, in game ticks, between non-urgent client syncs for the same owner.
     */
    private static final long WEAR_SYNC_INTERVAL_TICKS = 100L;

    /**
     * Keyed by owner UUID and holding the game time of that owner's last wear sync.
     */
    private static final Map<UUID, Long> LAST_WEAR_SYNC = new HashMap<>();

    /**
     * The card is written and marked dirty on every call, and only the client sync is throttled.
     * An out-of-range slot or an empty card skips the write, but a sync can still be sent.
     */
    private static void writeWornItemsToCard(ServerPlayer owner, int slot, ItemStack[] worn,
                                             boolean urgentSync) {
        owner.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
                .ifPresent(data -> {
                    if (slot >= data.getSlotCount()) return;
                    ItemStack card = data.getEquippedPetCard(slot);
                    if (card.m_41619_()) return;
                    PetCardItem.setGear(card, worn);
                    data.markDirty();
                });

        // Throttle client syncs unless the change is urgent or the game time went backwards.
        long now = owner.m_9236_().m_46467_();
        Long last = LAST_WEAR_SYNC.get(owner.m_20148_());
        // For example, with last = 1000, now = 1050 skips the sync and now = 1100 sends it. If now
        // is less than last, the sync always goes out.
        if (!urgentSync && last != null && now >= last
                && now - last < WEAR_SYNC_INTERVAL_TICKS) return;
        LAST_WEAR_SYNC.put(owner.m_20148_(), now);
        PetDataSyncHelper.syncToClient(owner);
    }

    private static ServerPlayer ownerOf(IPetEntity pet) {
        UUID ownerUUID = pet.getPetOwnerUUID();
        // Returns null when there is no owner UUID, no server, or the owner is not found by the
        // lookup.
        if (ownerUUID == null) return null;
        MinecraftServer server = pet.asMob().m_9236_().m_7654_();
        return server == null ? null : server.m_6846_().m_11259_(ownerUUID);
    }

    private LevelingPetStatsCompat() {
    }
}
