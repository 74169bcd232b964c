/*
 * A stray that always holds an undroppable bow and shoots arrows at its target through the vanilla
 * bow goal, using a spread read from the behaviour config. Owner UUID, AI mode and card ID live in
 * one PetOwnerData, which the IPetEntity accessors delegate to and which is written to and read
 * from the entity's NBT tag.
 */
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
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Built-in stray pet — an archer derived from {@link Stray}, holding a bow and attacking with
 * vanilla {@link RangedBowAttackGoal}. Arrow spread comes from {@link PetBehaviorConfigLoader}.
 */
public class StrayPetEntity extends Stray implements IPetEntity {

    /** Default card ID when no per-pet card is assigned via {@link IPetEntity#getPetCardId()}. */
    public static final String DEFAULT_CARD_ID = "stray";

    /** Owner UUID, AI mode, card — see {@link PetOwnerData}. */
    private final PetOwnerData ownerData = new PetOwnerData();

    public StrayPetEntity(EntityType<? extends Stray> type, Level level) {
        super(type, level);
        // The bow goal ({@link #m_8099_}) needs a bow in the main hand; it never drops.
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    protected void m_8099_() {
        // Shared pet goals go in first; the bow goal is then added at priority 1.
        PetGoalInstaller.installSharedGoals(this);
        // Arguments: movement speed modifier 1.0, at least 20 ticks between shots, and a 15-block
        // attack radius.
        this.f_21345_.m_25352_(1, new RangedBowAttackGoal(this, 1.0, 20, 15.0F));
    }

    @Override
    public void m_32164_() {}

    @Override
    protected boolean m_21527_() {
        return false;
    }

    @Override
    public boolean m_21222_() {
        return false;
    }

    @Override
    public boolean m_142548_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false for any distance, so the pet is never removed for being far from players.
        return false;
    }

    /** Pets are kept on peaceful difficulty. */
    @Override
    protected boolean m_8028_() {
        return false;
    }

    @Override
    public void m_6504_(LivingEntity target, float velocityFactor) {
        // Looks up whichever hand holds a BowItem and asks for the ammo matching that stack.
        ItemStack ammo = this.m_6298_(this.m_21120_(ProjectileUtil.getWeaponHoldingHand(this, (item) -> {
            return item instanceof BowItem;
        })));
        AbstractArrow arrow = this.m_7932_(ammo, velocityFactor);
        if (this.m_21205_().m_41720_() instanceof BowItem) {
            // Lets the held bow adjust the arrow before it is aimed.
            arrow = ((BowItem)this.m_21205_().m_41720_()).customArrow(arrow);
        }
        double dx = target.m_20185_() - this.m_20185_();
        // Aims at one third of the target's height, measured from the arrow's spawn height rather
        // than the stray's feet.
        double dy = target.m_20227_(0.3333333333333333) - arrow.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double dxz = Math.sqrt(dx * dx + dz * dz);
        // Lifts the aim by 0.2 × horizontal distance to offset the arrow's drop; for a target 10
        // blocks away, 2.0 is added to dy. Launch speed is 1.6, and inaccuracy comes from the
        // config.
        arrow.m_6686_(dx, dy + dxz * 0.2, dz, 1.6F, PetBehaviorConfigLoader.getRangedAttackSpread());
        // The random float lies in [0, 1), so the pitch falls between 1/1.2 ≈ 0.83 and 1/0.8 =
        // 1.25.
        this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.8F));
        this.m_9236_().m_7967_(arrow);
    }

    // ─── IPetEntity implementation ───

    @Override
    public Mob asMob() {
        return this;
    }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        // A null stored card falls back to DEFAULT_CARD_ID, so callers never get null here.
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

    // ─── NBT save/load ───

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Owner data is written into the same tag after the vanilla fields; load below reads it
        // back in the same order.
        ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerData.load(tag);
    }
}
