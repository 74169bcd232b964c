/*
 * Revival vial: using it brings back a pet card flagged dead in one of the player's equipped
 * slots, then re-summons that pet at a configured health percentage. The use handler counts the
 * dead slots. With none, the server sends a message. With exactly one, the server revives it at
 * once. With several, the client opens a choice screen. revive takes an explicit slot and
 * re-checks the item in hand, the slot bounds and the card's dead flag itself, so it does not
 * depend on checks made during the click.
 */
package com.calnotia.aylelrpgpets.item;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.client.gui.RevivalVialPetChoiceScreen;
import com.calnotia.aylelrpgpets.config.PetDeathConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.network.PetDataSyncHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class RevivalVialItem extends Item implements PetTooltipStyle.RarityStyledItem {

    /**
     * Prefix of every tooltip translation key below.
     */
    private static final String BASE = "item.aylelrpgpets.revival_vial";

    public RevivalVialItem() {
        super(new Item.Properties().m_41487_(16));
    }

    @Override
    public PetTooltipStyle.Rarity getRarity() {
        return PetTooltipStyle.Rarity.COMMUN;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return PetTooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack vial = player.m_21120_(hand);
        // Computed on both sides; the client reads its own copy of the player pet data.
        List<Integer> dead = deadSlots(player);

        if (level.f_46443_) {
            // Plusieurs morts : menu de choix côté client.
            if (dead.size() > 1) {
                // The nested lambda keeps the screen class out of reach on a dedicated server, so
                // client-only classes are never loaded there.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> RevivalVialPetChoiceScreen.open(hand));
            }
            // The vial is returned unchanged; consumption, if any, happens inside revive.
            return InteractionResultHolder.m_19092_(vial, true);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            if (dead.isEmpty()) {
                // Shown as a status message; the vial is not used up.
                serverPlayer.m_5661_(Component.m_237115_("message.aylelrpgpets.revival_vial.no_dead_pet")
                        .m_130940_(ChatFormatting.GOLD), true);
            } else if (dead.size() == 1) {
                revive(serverPlayer, hand, dead.get(0)); // un seul mort : pas de menu
            }
            // plusieurs morts : le choix passe par le menu client
        }
        // With several dead pets the server does nothing here and waits for the choice made on the
        // client.
        return InteractionResultHolder.m_19092_(vial, false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        List<Component> rp = List.of(
                Component.m_237115_(BASE + ".tooltip.rp.1"),
                Component.m_237115_(BASE + ".tooltip.rp.2"),
                Component.m_237115_(BASE + ".tooltip.rp.3"),
                Component.m_237115_(BASE + ".tooltip.rp.4"));
        // The first effect line embeds the current config percentage, so the tooltip follows
        // config changes.
        List<Component> effect = List.of(
                Component.m_237110_(BASE + ".tooltip.effect.1",
                        PetDeathConfigLoader.getRevivalVialHealthPercent()),
                Component.m_237115_(BASE + ".tooltip.effect.2"),
                Component.m_237115_(BASE + ".tooltip.effect.3"));
        PetTooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rp, effect);
        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * Indices des slots où une carte morte est installée, dans l'ordre des slots.
     */
    public static List<Integer> deadSlots(Player player) {
        // Initial capacity only; the list grows if more slots are dead.
        List<Integer> dead = new ArrayList<>(2);
        PlayerPetData data = player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).orElse(null);
        // A player without the capability counts as having no dead pet.
        if (data == null) {
            return dead;
        }
        for (int i = 0; i < data.getSlotCount(); i++) {
            ItemStack card = data.getEquippedPetCard(i);
            // Empty stacks and non-card items are skipped; indices are added in ascending order,
            // so dead.get(0) is the lowest dead slot.
            if (!card.m_41619_() && card.m_41720_() instanceof PetCardItem && PetCardItem.isDead(card)) {
                dead.add(i);
            }
        }
        return dead;
    }

    /**
     * Ressuscite la carte morte du slot choisi, consomme la fiole (hors mode créatif) et invoque
     * l'entité à {@code revivalVialHealthPercent}.
     *
     * @return {@code true} si la résurrection a eu lieu.
     */
    public static boolean revive(ServerPlayer player, InteractionHand hand, int slot) {
        ItemStack vial = player.m_21120_(hand);
        // Fails silently if the hand no longer holds a vial, for example after switching items
        // between the click and the choice.
        if (vial.m_41619_() || !(vial.m_41720_() instanceof RevivalVialItem)) {
            return false;
        }
        PlayerPetData data = player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).orElse(null);
        // Out-of-range slots, e.g. -1 or getSlotCount(), are rejected without a message.
        if (data == null || slot < 0 || slot >= data.getSlotCount()) {
            return false;
        }
        ItemStack card = data.getEquippedPetCard(slot);
        // The message is sent only when the slot is valid but its card is empty, not a pet card,
        // or alive.
        if (card.m_41619_() || !(card.m_41720_() instanceof PetCardItem) || !PetCardItem.isDead(card)) {
            player.m_5661_(Component.m_237115_("message.aylelrpgpets.revival_vial.no_dead_pet")
                    .m_130940_(ChatFormatting.GOLD), true);
            return false;
        }

        int healthPercent = PetDeathConfigLoader.getRevivalVialHealthPercent();
        // A modified copy replaces the equipped card rather than editing the stored stack in
        // place.
        ItemStack revived = card.m_41777_();
        PetCardItem.setDead(revived, false);
        // Float division, so a configured 25 gives a 0.25 ratio rather than 0.
        PetCardItem.setHealthRatio(revived, healthPercent / 100.0f);
        data.setEquippedPetCard(slot, revived);
        data.markDirty();

        // Shrinks the stack in hand by one; a stack of one becomes empty.
        if (!player.m_150110_().f_35937_) {
            vial.m_41774_(1);
        }

        // Summoned only after the slot holds the revived copy, and then synced so the client's
        // dead-slot list no longer includes this slot.
        PetSummonManager.summonPet(player, slot, revived);
        PetDataSyncHelper.syncToClient(player);

        if (player.m_9236_() instanceof ServerLevel level) {
            // Cosmetic effects: 20 particles around the player's upper body and a sound, on the
            // server level only.
            level.m_8767_(ParticleTypes.f_123767_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    20, 0.5, 0.6, 0.5, 0.1);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12513_, SoundSource.PLAYERS, 0.5f, 1.3f);
        }
        // Names the revived card by its display name together with the percentage used.
        player.m_213846_(Component.m_237110_("message.aylelrpgpets.revival_vial.revived",
                revived.m_41786_(), healthPercent).m_130940_(ChatFormatting.GREEN));
        return true;
    }

}
