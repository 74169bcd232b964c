/*
 * A zombie-based pet gets its goals from PetGoalInstaller plus its own MeleeAttackGoal, and
 * several boolean overrides return fixed results. Owner UUID, card id and AI mode all live in one
 * PetOwnerData instance. Every IPetEntity accessor reads or writes that instance, and it is saved
 * and loaded together with the superclass data.
 */
package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ZombiePetEntity extends Zombie implements IPetEntity {

    public static final String DEFAULT_CARD_ID = "zombie";

    /**
     * Created with the entity and never reassigned, so getPetOwnerData hands callers the live
     * object the accessors below work on.
     */
    private final PetOwnerData ownerData = new PetOwnerData();

    public ZombiePetEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // Shared pet goals are installed first, and only then is the melee goal added to f_21345_
        // with the value 1.
        PetGoalInstaller.installSharedGoals(this);
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
    }

    @Override
    protected boolean m_5884_() {
        return false;
    }

    @Override
    public boolean m_21222_() {
        return false;
    }

    @Override
    protected boolean m_7593_() {
        return false;
    }

    @Override
    public boolean m_214076_(ServerLevel level, LivingEntity victim) {
        return true;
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
    public Mob asMob() {
        return this;
    }

    @Override
    public String getPetCardId() {
        String stored = this.ownerData.getCardId();
        // A null stored id falls back to "zombie", so a pet that never received a card still
        // reports an id.
        return stored != null ? stored : DEFAULT_CARD_ID;
    }

    @Override
    public void setPetCardId(String cardId) {
        this.ownerData.setCardId(cardId);
    }

    @Override
    public UUID getPetOwnerUUID() {
        return this.ownerData.getOwnerUUID();
    }

    @Override
    public void setPetOwnerUUID(UUID ownerUUID) {
        this.ownerData.setOwnerUUID(ownerUUID);
    }

    @Override
    public Player getPetOwner() {
        // Resolution is handed to PetOwnerData with this entity as context, and the goal classes
        // treat a null result as "no owner".
        return this.ownerData.resolveOwner(this);
    }

    @Override
    public PetAiMode getPetAiMode() {
        return this.ownerData.getAiMode();
    }

    @Override
    public void setPetAiMode(PetAiMode mode) {
        this.ownerData.setAiMode(mode);
    }

    @Override
    public PetOwnerData getPetOwnerData() {
        return this.ownerData;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Pet data is written after the superclass has filled the tag, and into that same tag, so
        // both share one compound.
        this.ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading mirrors saving: superclass fields come first, then PetOwnerData reads its own
        // keys from the same tag.
        this.ownerData.load(tag);
    }
}
