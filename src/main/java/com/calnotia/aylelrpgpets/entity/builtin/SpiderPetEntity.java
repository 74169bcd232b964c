/*
 * Defines a pet spider that takes its goals from the shared pet goal installer plus one melee
 * attack. Its owner UUID, card id and AI mode all live in a single PetOwnerData object, which
 * every pet accessor reads or writes and which is saved into the entity's tag after the superclass
 * data. Poison is gated by a Forge event.
 */
package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Spider pet entity. Extends Minecraft {@link Spider} for climbing and melee attack.
 * Poison can be applied to the pet unless a {@link MobEffectEvent.Applicable} handler denies it.
 */
public class SpiderPetEntity extends Spider implements IPetEntity {

    /**
     * Card id reported while the owner data holds none, so a freshly spawned pet with no id set
     * reports spider.
     */
    public static final String DEFAULT_CARD_ID = "spider";

    /**
     * Single holder for the pet state; the NBT methods below save and load it.
     */
    private final PetOwnerData ownerData = new PetOwnerData();

    public SpiderPetEntity(EntityType<? extends Spider> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        PetGoalInstaller.installSharedGoals(this);
        // Added after the shared goals; it always chases its target, even out of sight, at normal
        // speed.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // Poison is allowed by default; only an explicit DENY from the event blocks it.
        if (effect.m_19544_() == MobEffects.f_19614_) {
            MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, effect);
            // Handlers run synchronously during post, so the result read next already reflects
            // them.
            MinecraftForge.EVENT_BUS.post(event);
            return event.getResult() != Event.Result.DENY;
        }
        // Every effect other than poison follows the plain spider rule.
        return super.m_7301_(effect);
    }

    // --- Never despawn when far away ---

    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /** Pets are kept on peaceful difficulty. */
    @Override
    protected boolean m_8028_() {
        return false;
    }

    // --- IPetEntity ---

    @Override
    public Mob asMob() { return this; }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        // Only null falls back to the default; an empty stored id is returned as is.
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
        // Owner data shares the tag with the mob's own keys, and load reads it back in the same
        // order.
        ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerData.load(tag);
    }
}
