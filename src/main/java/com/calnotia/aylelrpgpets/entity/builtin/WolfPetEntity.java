package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

/**
 * Wolf pet entity. Extends Minecraft {@link Wolf}. Uses {@link PetGoalInstaller#installSharedGoals}
 * plus a melee attack goal, routes ownership through the pet data, and disables vanilla
 * taming, leashing, interaction and anger.
 */
public class WolfPetEntity extends Wolf implements IPetEntity {

    /**
     * Fallback id returned by getPetCardId while ownerData has no card id; it is never stored
     * back.
     */
    public static final String DEFAULT_CARD_ID = "wolf";

    /** Visual scale relative to vanilla wolf base size. */
    public static final float SIZE_SCALE = 1.3f;

    /**
     * Null during the Wolf constructor; the owner overrides below check for that.
     */
    private final PetOwnerData ownerData = new PetOwnerData();

    public WolfPetEntity(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        PetGoalInstaller.installSharedGoals(this);
        // Speed 1.0; true keeps chasing the target after it drops out of sight.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
    }

    // --- Ownership: back Wolf's UUID-based owner with IPetEntity data ---
    // ownerData may still be null while the superclass constructor runs.

    @Override
    public UUID m_21805_() { return this.ownerData == null ? null : this.ownerData.getOwnerUUID(); }

    @Override
    public LivingEntity m_269323_() {
        // Null while f_20890_ is set or before ownerData exists; otherwise the owner resolved
        // through ownerData.
        if (this.f_20890_ || this.ownerData == null) return null;
        return this.getPetOwner();
    }

    @Override
    public void m_7105_(boolean tame) {
        // No-op: vanilla taming is disabled.
    }

    // --- Suppress player interaction ---

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Super is never called, so none of the Wolf's own interaction handling runs; PASS leaves
        // the click unconsumed.
        return InteractionResult.PASS;
    }

    @Override
    public boolean m_6573_(Player player) { return false; }

    // --- Damage taken ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        // For example, 10 becomes 19, and (19 + 1) / 2 brings it back to 10. Players, arrows and
        // damage with no attacker are left unchanged here.
        if (attacker != null
                && !(attacker instanceof Player)
                && !(attacker instanceof AbstractArrow)) {
            // Inverse of the wolf's own (amount + 1) / 2 reduction, so such hits deal full damage.
            amount = amount * 2.0f - 1.0f;
        }
        // Always delegates, so the rest of the Wolf damage handling applies to the adjusted
        // amount.
        return super.m_6469_(source, amount);
    }

    // --- Disable anger ---

    @Override
    public void m_21666_(ServerLevel level, boolean updateAnger) {
        // No-op: never builds persistent anger.
    }

    @Override
    public boolean m_21660_() { return false; }

    // --- Never despawn when far away ---

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    // --- IPetEntity ---

    @Override
    public Mob asMob() { return this; }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        return stored != null ? stored : DEFAULT_CARD_ID;
    }

    @Override
    public void setPetCardId(String cardId) { ownerData.setCardId(cardId); }

    @Override
    public UUID getPetOwnerUUID() { return ownerData.getOwnerUUID(); }

    @Override
    public void setPetOwnerUUID(UUID ownerUUID) { ownerData.setOwnerUUID(ownerUUID); }

    @Override
    public Player getPetOwner() { return ownerData.resolveOwner(this); }

    @Override
    public PetAiMode getPetAiMode() { return ownerData.getAiMode(); }

    @Override
    public void setPetAiMode(PetAiMode mode) { ownerData.setAiMode(mode); }

    @Override
    public PetOwnerData getPetOwnerData() { return ownerData; }

    // --- NBT ---

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Owner fields share the entity tag with the Wolf's own data, so their keys must not
        // collide with vanilla keys.
        ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Runs after super, so ownerData is filled only once the Wolf's own fields are read.
        ownerData.load(tag);
    }
}
