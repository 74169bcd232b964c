package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Skeleton Archer pet — a vanilla skeleton that fights at range with its bow.
 *
 * Derived from {@link Skeleton} so the pet keeps the vanilla skeleton model and animations; it
 * always holds a bow that it never drops and uses a fixed bow attack goal.
 */
public class SkeletonArcherPetEntity extends Skeleton implements IPetEntity {

    /** Card id used when no card id is stored in the owner data. */
    public static final String DEFAULT_CARD_ID = "skeleton_archer";

    private final PetOwnerData ownerData = new PetOwnerData();

    public SkeletonArcherPetEntity(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
        // Always hold a bow, and never drop it.
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
        this.m_21409_(EquipmentSlot.MAINHAND, 0F);
    }

    @Override
    protected void m_8099_() {
        PetGoalInstaller.installSharedGoals(this);
        // Priority 1, speed modifier 1.0, a 20-tick attack interval and a 15-block attack radius.
        this.f_21345_.m_25352_(1, new RangedBowAttackGoal<>(this, 1.0, 20, 15.0F));
    }

    @Override
    public void m_32164_() {
        // The bow goal is installed once in m_8099_ and never swapped.
    }

    @Override
    protected boolean m_21527_() {
        return false;
    }

    public boolean m_21222_() {
        return false;
    }

    protected void m_149840_() {
        // The bow is equipped in the constructor.
    }

    public boolean m_142548_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /** Pets are kept on peaceful difficulty. */
    @Override
    protected boolean m_8028_() {
        return false;
    }

    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        // Bow shot using the configured ranged spread.
        ItemStack ammo = m_6298_(
                m_21120_(ProjectileUtil.getWeaponHoldingHand(this, item -> item instanceof BowItem)));
        AbstractArrow arrow = m_7932_(ammo, distanceFactor);
        // customArrow is applied only when the main hand holds a bow.
        if (m_21205_().m_41720_() instanceof BowItem bow) {
            arrow = bow.customArrow(arrow);
        }
        double dx = target.m_20185_() - this.m_20185_();
        // The shot aims at a third of the target's height, measured from the arrow's own height
        // rather than the archer's.
        double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Aim is raised by a fifth of the horizontal distance; a target 10 blocks away is aimed 2
        // blocks higher. The arrow speed is 1.6 and the spread comes from config.
        arrow.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, PetBehaviorConfigLoader.getRangedAttackSpread());
        // The pitch is 1 / (r * 0.4 + 0.8); r = 0 gives 1.25 and r near 1 gives about 0.83.
        this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.8F));
        // The arrow is added to the level only after its heading is set.
        this.m_9236_().m_7967_(arrow);
    }

    // ===========================
    // IPetEntity
    // ===========================

    @Override
    public Mob asMob() {
        return this;
    }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        // Only null falls back to the default id. An empty stored string is returned as is.
        return stored != null ? stored : DEFAULT_CARD_ID;
    }

    @Override
    public void setPetCardId(String cardId) {
        ownerData.setCardId(cardId);
    }

    @Override
    public UUID getPetOwnerUUID() {
        return ownerData.getOwnerUUID();
    }

    @Override
    public void setPetOwnerUUID(UUID ownerUUID) {
        ownerData.setOwnerUUID(ownerUUID);
    }

    @Override
    public Player getPetOwner() {
        return ownerData.resolveOwner(this);
    }

    @Override
    public PetAiMode getPetAiMode() {
        return ownerData.getAiMode();
    }

    @Override
    public void setPetAiMode(PetAiMode mode) {
        ownerData.setAiMode(mode);
    }

    @Override
    public PetOwnerData getPetOwnerData() {
        return ownerData;
    }

    @Override
    public void m_7380_(CompoundTag pCompound) {
        super.m_7380_(pCompound);
        ownerData.save(pCompound);
    }

    @Override
    public void m_7378_(CompoundTag pCompound) {
        super.m_7378_(pCompound);
        ownerData.load(pCompound);
    }
}
