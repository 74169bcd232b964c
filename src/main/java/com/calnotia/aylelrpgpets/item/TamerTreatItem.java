package com.calnotia.aylelrpgpets.item;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.config.PetMasterConfigLoader;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Tamer's Treat consumable.
 *
 * <p>Right-clicking starts a timed buff that gives a configurable XP bonus to the player's pets.
 * The {@code tamer} mob effect only displays the remaining time.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class TamerTreatItem extends Item implements PetTooltipStyle.RarityStyledItem {

    /** Pure buff mob-effect registered under {@code aylelrpgpets:tamer}. */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "aylelrpgpets");

    public static final RegistryObject<MobEffect> TAMER = MOB_EFFECTS.register("tamer", () ->
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x3FA34D) {});

    // Buff end stored as epoch ms in {@code PlayerPersisted} rather than as a tick-based
    // mob-effect duration.
    private static final String TAG_END = "CalnotiaPetsTamerTreatEnd";

    private static final String BASE = "item.aylelrpgpets.tamer_treat";

    // Set while showEffect replaces the effect, so its own removal is not vetoed.
    private static boolean resyncingEffect;

    public TamerTreatItem() {
        super(new Properties().m_41487_(16));
    }

    @Override
    public PetTooltipStyle.Rarity getRarity() {
        return PetTooltipStyle.Rarity.RARE;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return PetTooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The buff state lives only on the server. The client side only reports the use result.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            give(sp, stack);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        List<Component> rp = List.of(
                Component.m_237115_(BASE + ".tooltip.rp.1"),
                Component.m_237115_(BASE + ".tooltip.rp.2"),
                Component.m_237115_(BASE + ".tooltip.rp.3"),
                Component.m_237115_(BASE + ".tooltip.rp.4")
        );
        int seconds = PetMasterConfigLoader.getTamerTreatDurationSeconds();
        // Hours are shown only for whole hours of at least one hour. Anything else shows whole
        // minutes, rounded down, never below 1. Example: 5400 s shows 90 minutes and 30 s shows 1
        // minute.
        Component duration = (seconds >= 3600 && seconds % 3600 == 0)
                ? Component.m_237110_("tooltip.aylelrpgpets.duration.hours", seconds / 3600)
                : Component.m_237110_("tooltip.aylelrpgpets.duration.minutes", Math.max(1, seconds / 60));
        List<Component> effect = List.of(
                Component.m_237110_(BASE + ".tooltip.effect.1",
                        formatNumber(PetMasterConfigLoader.getTamerTreatXpBonusPercent()), duration),
                Component.m_237115_(BASE + ".tooltip.effect.2"),
                Component.m_237115_(BASE + ".tooltip.effect.3")
        );
        PetTooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rp, effect);
        super.m_7373_(stack, level, tooltip, flag);
    }

    /** Stamps the tamer's-treat buff onto the player and consumes one item. */
    private static void give(ServerPlayer player, ItemStack stack) {
        // A second treat while the buff runs is refused with a message and not consumed, so buffs
        // never stack or extend.
        if (remainingMillis(player) > 0L) {
            player.m_5661_(Component.m_237115_("message.aylelrpgpets.tamer_treat.already_active")
                    .m_130940_(ChatFormatting.GOLD), true);
            return;
        }
        // The multiply is done in long, so long configured durations cannot overflow int. The end
        // is wall-clock epoch ms, so the buff keeps counting down while the player is offline.
        // Example: 3600 s gives now + 3,600,000 ms.
        long end = System.currentTimeMillis() + PetMasterConfigLoader.getTamerTreatDurationSeconds() * 1000L;
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128356_(TAG_END, end);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        showEffect(player);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        player.m_5661_(Component.m_237110_("message.aylelrpgpets.tamer_treat.activated",
                        formatNumber(PetMasterConfigLoader.getTamerTreatXpBonusPercent()))
                .m_130940_(ChatFormatting.YELLOW), true);
    }

    /** Remaining buff time in ms; {@code 0} = not active. */
    public static long remainingMillis(Player player) {
        long end = player.getPersistentData().m_128469_("PlayerPersisted").m_128454_(TAG_END);
        // A stamp of zero or less counts as no buff. Past stamps clamp to 0 rather than going
        // negative.
        return end <= 0L ? 0L : Math.max(0L, end - System.currentTimeMillis());
    }

    /** XP multiplier owed on pet shares for {@code owner}: {@code 1.0 + bonusPercent/100} while
     *  the buff is active, else {@code 1.0}. */
    public static double shareMultiplier(Player owner) {
        // Example: a configured bonus of 25 gives a multiplier of 1.25.
        return remainingMillis(owner) > 0L
                ? 1.0D + PetMasterConfigLoader.getTamerTreatXpBonusPercent() / 100.0D
                : 1.0D;
    }

    /** Syncs the {@code tamer} effect with the remaining time — expired stamps are pruned and the
     *  effect removed. */
    private static void showEffect(ServerPlayer player) {
        long remaining = remainingMillis(player);
        // An expired buff has its stamp deleted and any leftover effect dropped, so stale stamps
        // don't linger in the persisted data.
        if (remaining <= 0L) {
            CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
            if (persisted.m_128441_(TAG_END)) {
                persisted.m_128473_(TAG_END);
                player.getPersistentData().m_128365_("PlayerPersisted", persisted);
            }
            if (player.m_21023_(TAMER.get())) {
                player.m_21195_(TAMER.get());
            }
            return;
        }
        // Converts ms to ticks at 50 ms per tick, rounding up so a few ms left still shows 1 tick.
        // Example: 60,000 ms gives 1200 ticks. Clamped to int range for very long buffs.
        int ticks = (int) Math.min(Integer.MAX_VALUE, (remaining + 49L) / 50L);
        resyncingEffect = true;
        try {
            player.m_21195_(TAMER.get());
        } finally {
            resyncingEffect = false;
        }
        player.m_7292_(new MobEffectInstance(TAMER.get(), ticks, 0, false, true, true));
    }

    /** Cancels removal of the {@code tamer} effect while the buff is still stamped. */
    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        // While the stamp still has time left, any outside removal of this effect is vetoed. Once
        // it has expired, removal goes through.
        if (event.getEffect() != TAMER.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (remainingMillis(player) > 0L && !resyncingEffect) {
            event.setCanceled(true);
        }
    }

    /** Re-applies the effect for a still-running buff on login. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The effect is rebuilt from the persisted stamp, which also prunes a stamp that ran out
        // while the player was offline.
        if (event.getEntity() instanceof ServerPlayer player) showEffect(player);
    }

    /** Re-applies the effect for a still-running buff on respawn. */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Recomputed from the stamp, so the effect shown after respawn matches the remaining
        // wall-clock time.
        if (event.getEntity() instanceof ServerPlayer player) showEffect(player);
    }

    private static String formatNumber(double value) {
        // Whole values print without a fraction. Example: 25.0 prints "25" and 12.5 prints "12.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
