/*
 * Defines a hostile imp that reuses FrostImpPetEntity's strike, mischief and animation
 * controllers, and adds seasonal loot. Shortly after it spawns, it may name itself as a boss when
 * the leveling compat reports one. When it dies after a recent player hit, dropStolenBells reads
 * the configured loot for LOOT_KEY and scales the bell count by the rank multiplier. It then
 * splits that count across the metals by weighted rolls and drops the results as stacks. Every
 * call into LevelingWildCreatureCompat is gated by LEVELING_LOADED.
 */
package com.calnotia.aylelrpgpets.entity.wild;

import com.calnotia.aylelrpgpets.compat.leveling.LevelingWildCreatureCompat;
import com.calnotia.aylelrpgpets.config.ChristmasWildCreaturesConfigLoader;
import com.calnotia.aylelrpgpets.entity.builtin.FrostImpPetEntity;
import com.calnotia.aylelrpgpets.entity.goal.TimedImpactMeleeAttackGoal;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Hostile wild frost imp. Reuses FrostImpPetEntity's strike, mischief and
 * animation controllers, attacking through the shared
 * TimedImpactMeleeAttackGoal, and drops stolen sleigh bells when a player
 * kills it during the season.
 */
public class WildFrostImpEntity extends Monster implements GeoEntity {

    /** Key of this creature's stolen bell loot. */
    public static final String LOOT_KEY = "wild_frost_imp";

    /** Bell items, in the order of the loot's metal weights. */
    private static final ResourceLocation[] BELL_IDS = {
            new ResourceLocation("aylelrpgdecorations", "stolen_sleigh_bell_copper"),
            new ResourceLocation("aylelrpgdecorations", "stolen_sleigh_bell_silver"),
            new ResourceLocation("aylelrpgdecorations", "stolen_sleigh_bell_gold"),
            new ResourceLocation("aylelrpgdecorations", "stolen_sleigh_bell_aurora"),
    };

    /**
     * Both flags are read once, when the class loads.
     */
    private static final boolean LEVELING_LOADED = ModList.get().isLoaded("aylelrpgleveling");
    private static final boolean DECORATIONS_LOADED = ModList.get().isLoaded("aylelrpgdecorations");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Held in memory only and set on the first check, so the boss-name test runs at most once per
     * instance.
     */
    private boolean bossNameChecked = false;

    public WildFrostImpEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 8; // experience dropped on death
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Melee attack: triggers the attack animation, then lands the imp's
        // strike.
        this.f_21345_.m_25352_(2, new TimedImpactMeleeAttackGoal(this, 6,
                pet -> ((WildFrostImpEntity) pet).triggerAnim("action", "attack"),
                FrostImpPetEntity::strikeSwitches));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // One-shot check shortly after spawn: unnamed bosses get the boss name.
        if (!this.bossNameChecked && this.f_19797_ > 1) {
            this.bossNameChecked = true;
            // LEVELING_LOADED is tested first, so isBoss is never reached without that mod. A name
            // the imp already has is kept.
            if (LEVELING_LOADED && !this.m_8077_() && LevelingWildCreatureCompat.isBoss(this)) {
                this.m_6593_(Component.m_237115_("entity.aylelrpgpets.wild_frost_imp.boss"));
            }
        }
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    public void m_8032_() {
        // Plays the tame imp's mischief instead of a plain ambient sound.
        if (!this.m_9236_().m_5776_()) {
            // Runs only when m_5776_ is false, and the same imp fills both of the helper's
            // parameters.
            FrostImpPetEntity.playMischief(this, this);
        }
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12502_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12501_;
    }

    @Override
    protected float m_6121_() {
        return 0.8F;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // Bells drop only when a player hit the imp recently.
        if (recentlyHit) {
            dropStolenBells(this, LOOT_KEY);
        }
    }

    /**
     * Drops the season's stolen bell loot for `lootKey`: bellsPerKill * rank
     * multiplier rolls against the metal weights, dropped as bell items.
     * Does nothing when the decorations mod is missing or the season is
     * inactive. With leveling loaded, the drops are marked unsellable.
     */
    public static void dropStolenBells(LivingEntity thief, String lootKey) {
        // The season is checked on every call, so a kill outside the season drops nothing even
        // when loot is configured.
        if (!DECORATIONS_LOADED || !ChristmasWildCreaturesConfigLoader.isSeasonActive()) {
            return;
        }
        ChristmasWildCreaturesConfigLoader.StolenBellLoot loot =
                ChristmasWildCreaturesConfigLoader.getStolenBellLoot(lootKey);
        // A key with no configured loot yields null and drops nothing.
        if (loot == null) {
            return;
        }
        double multiplier = LEVELING_LOADED ? LevelingWildCreatureCompat.rankMultiplier(thief) : 1.0;
        // Math.round turns the scaled count into whole bells: 3 per kill with a 1.5 multiplier
        // gives 4.5, which rounds to 5.
        int count = (int) Math.round(loot.bellsPerKill() * multiplier);
        double[] weights = loot.metalWeights();
        double total = 0.0;
        for (double w : weights) {
            total += w;
        }
        // A count or weight total of zero or less stops here, which also keeps the roll below from
        // being scaled by zero.
        if (count <= 0 || total <= 0.0) {
            return;
        }
        int[] perMetal = new int[BELL_IDS.length];
        for (int i = 0; i < count; i++) {
            // The roll is scaled by the weight total and then used up weight by weight. With
            // weights {6, 3, 1, 0}, a roll of 7.2 leaves 1.2 after copper and drops below zero
            // after silver, picking index 1.
            double roll = thief.m_217043_().m_188500_() * total;
            // Defaults to the last bell for any roll that the loop does not use up, for example
            // when the config lists fewer weights than BELL_IDS.
            int metal = BELL_IDS.length - 1;
            // The loop stops at whichever array is shorter, so extra weights never index past
            // BELL_IDS.
            for (int m = 0; m < weights.length && m < BELL_IDS.length; m++) {
                roll -= weights[m];
                if (roll < 0.0) {
                    metal = m;
                    break;
                }
            }
            perMetal[metal]++;
        }
        for (int m = 0; m < BELL_IDS.length; m++) {
            int n = perMetal[m];
            if (n <= 0) {
                continue;
            }
            Item bell = ForgeRegistries.ITEMS.getValue(BELL_IDS[m]);
            if (bell == null || bell == Items.f_41852_) {
                continue; // decorations content not present — nothing to drop
            }
            while (n > 0) {
                // Each stack holds at most bell.m_41459_() items, so 70 bells against a limit of
                // 64 drop as stacks of 64 and 6.
                ItemStack stack = new ItemStack(bell, Math.min(bell.m_41459_(), n));
                if (LEVELING_LOADED) {
                    LevelingWildCreatureCompat.markUnsellable(stack);
                }
                // The remaining count shrinks by the count of the stack just built, so the loop
                // ends once every tallied bell of this metal has been dropped.
                n -= stack.m_41613_();
                thief.m_19983_(stack);
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The attack goal triggers "attack" on the "action" controller, so those names need to be
        // among the controllers registered here for the attack animation to play.
        FrostImpPetEntity.addImpControllers(this, controllers);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
