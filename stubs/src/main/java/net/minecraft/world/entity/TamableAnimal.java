// Stand-in for Minecraft's TamableAnimal: a pathfinding mob that can be tamed and owned by a player.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    @Nullable
    private UUID ownerUUID;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** getOwnerUUID. */
    @Nullable
    @Override
    public UUID m_21805_() {
        return ownerUUID;
    }

    public void setOwnerUUID(@Nullable UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    /** getOwner: the owner while it is a player in this level. */
    @Nullable
    @Override
    public LivingEntity m_269323_() {
        UUID id = m_21805_();
        return id == null || m_9236_() == null ? null : m_9236_().m_46003_(id);
    }

    public boolean isTame() {
        return tame;
    }

    /** setTame. */
    public void m_7105_(boolean tame) {
        this.tame = tame;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (m_21805_() != null) {
            tag.m_128362_("Owner", m_21805_());
        }
        tag.m_128379_("Tame", tame);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
        }
        // This stub reads tameness from a "Tame" flag; Minecraft derives it from whether an
        // "Owner" is saved.
        tame = tag.m_128471_("Tame");
    }
}
