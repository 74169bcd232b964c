package com.calnotia.aylelrpgpets.entity;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * État partagé par tout compagnon : propriétaire (UUID + cache), mode d'IA, carte,
 * compteur d'inactivité du propriétaire, cible commandée et suivi d'écriture des jauges.
 */
public final class PetOwnerData {
    /**
     * These keys are the persisted format. Renaming one makes existing saves load that field as
     * absent.
     */
    private static final String NBT_OWNER_UUID = "petOwnerUUID";
    private static final String NBT_AI_MODE = "petAiMode";
    private static final String NBT_CARD_ID = "petCardId";

    private UUID ownerUUID;
    private PetAiMode aiMode = PetAiMode.DEFAUT;
    private String cardId;
    private Player ownerCache;
    private int ownerIdleTicks;
    private double ownerLastX;
    private double ownerLastY;
    private double ownerLastZ;
    private boolean hasOwnerMoveTrack;
    /** Seuil² de déplacement du propriétaire comptant comme « immobile » (0,01 bloc). */
    private static final double OWNER_MOVE_EPSILON_SQ = 0.0001D;
    private LivingEntity commandedTarget;
    private int commandedTargetTimer;

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    /**
     * A new UUID drops the cached player, so resolveOwner cannot return the previous owner.
     */
    public void setOwnerUUID(UUID uuid) {
        this.ownerUUID = uuid;
        this.ownerCache = null;
    }

    /** Cache le propriétaire (évite un lookup joueur par tick). */
    public Player resolveOwner(Mob pet) {
        if (ownerUUID == null) {
            return null;
        }
        // The owner is looked up again when nothing is cached, when m_213877_ is true for the
        // cached player, or when that player sits in a different level from the pet. A null lookup
        // result is stored as is, so the next call retries.
        if (ownerCache == null || ownerCache.m_213877_() || ownerCache.m_9236_() != pet.m_9236_()) {
            ownerCache = pet.m_9236_().m_46003_(ownerUUID);
        }
        return ownerCache;
    }

    /** Invalide le cache du propriétaire. */
    public void invalidateOwnerCache() {
        this.ownerCache = null;
    }

    /** Suit la position du propriétaire et compte ses ticks d'immobilité.
     *  Null = propriétaire absent : on réinitialise le compteur et le suivi. */
    public void tickOwnerIdle(Player owner) {
        // After a null owner, the next call only records the position and restarts the count at 0.
        if (owner == null) {
            this.ownerIdleTicks = 0;
            this.hasOwnerMoveTrack = false;
            return;
        }
        double x = owner.m_20185_();
        double y = owner.m_20186_();
        double z = owner.m_20189_();
        if (!hasOwnerMoveTrack) {
            ownerLastX = x;
            ownerLastY = y;
            ownerLastZ = z;
            hasOwnerMoveTrack = true;
            ownerIdleTicks = 0;
            return;
        }
        double dx = x - ownerLastX;
        double dy = y - ownerLastY;
        double dz = z - ownerLastZ;
        ownerLastX = x;
        ownerLastY = y;
        ownerLastZ = z;
        // Movement is measured against the previous call, not the first. A step of 0.005 in x and
        // 0.005 in z gives 0.00005 ≤ 0.0001 and still counts as idle, so drift under 0.01 block
        // per call never resets the counter.
        if (dx * dx + dy * dy + dz * dz > OWNER_MOVE_EPSILON_SQ) {
            ownerIdleTicks = 0;
        } else if (ownerIdleTicks < Integer.MAX_VALUE) {
            ownerIdleTicks++;
        }
    }

    public int getOwnerIdleTicks() {
        return ownerIdleTicks;
    }

    /** Retourne la cible commandée tant que son délai court et qu'elle est vivante. */
    public LivingEntity getCommandedTarget() {
        if (commandedTarget == null) {
            return null;
        }
        // An expired or dead target reads as null, but the reference stays until it is replaced or
        // cleared by tickCommandedTarget.
        if (commandedTargetTimer <= 0
                || !commandedTarget.m_6084_()) {
            return null;
        }
        return commandedTarget;
    }

    public void setCommandedTarget(LivingEntity target, int ticks) {
        this.commandedTarget = target;
        this.commandedTargetTimer = target != null ? ticks : 0;
    }

    public void tickCommandedTarget() {
        // The target is cleared only when the count reaches exactly 0, so with ticks = 3 it is
        // dropped on the third call. A timer set to 0 or less is never decremented, so that target
        // stays stored while reading as null.
        if (commandedTargetTimer > 0 && --commandedTargetTimer == 0) {
            commandedTarget = null;
        }
    }

    private float lastHealthRatio = -1F;

    /**
     * This is a float comparison. The -1 start makes the first real ratio trigger a write, and a
     * NaN ratio always reports a write because NaN != NaN.
     */
    public boolean needsHealthRatioWrite(float ratio) {
        return lastHealthRatio != ratio;
    }

    public void markHealthRatioWritten(float ratio) {
        this.lastHealthRatio = ratio;
    }

    // ================================================================
    // Valeurs exactes des jauges + throttle de synchronisation.
    //
    //   currentMana / currentEndurance : valeur exacte (-1 = non initialisée).
    //
    //   lastSentMana / lastSentEndurance : dernier couple envoyé au client. Un nouvel
    //   envoi n'est nécessaire que si la valeur ENTIÈRE a changé.
    //   Init à MIN_VALUE pour garantir le tout premier envoi.
    // ================================================================
    private float currentMana = -1f;
    private float currentEndurance = -1f;

    public float getCurrentMana() { return currentMana; }
    public void setCurrentMana(float v) { this.currentMana = v; }
    public float getCurrentEndurance() { return currentEndurance; }
    public void setCurrentEndurance(float v) { this.currentEndurance = v; }

    /** Dernier ratio de mana écrit (-1 = jamais écrit). */
    private float lastManaRatio = -1F;
    /** Dernier ratio d'endurance écrit (-1 = jamais écrit). */
    private float lastEnduranceRatio = -1F;

    public boolean needsManaRatioWrite(float ratio) { return lastManaRatio != ratio; }
    public void markManaRatioWritten(float ratio) { this.lastManaRatio = ratio; }
    public boolean needsEnduranceRatioWrite(float ratio) { return lastEnduranceRatio != ratio; }
    public void markEnduranceRatioWritten(float ratio) { this.lastEnduranceRatio = ratio; }

    /** Dernier mana ENTIER envoyé au client (init MIN_VALUE = premier envoi garanti). */
    private int lastSentMana = Integer.MIN_VALUE;
    /** Dernière endurance ENTIÈRE envoyée au client (init MIN_VALUE = premier envoi garanti). */
    private int lastSentEndurance = Integer.MIN_VALUE;

    /** true si la partie entière de l'une des deux valeurs a changé depuis le dernier envoi. */
    public boolean needsResourceSync(float mana, float endurance) {
        // Casting truncates toward zero: 9.1 through 9.9 all give 9 and send nothing, and -0.5 and
        // 0.5 both give 0. The uninitialised -1 casts to -1, which still differs from MIN_VALUE.
        return (int) mana != lastSentMana || (int) endurance != lastSentEndurance;
    }

    /** Enregistre les valeurs envoyées au client. */
    public void markResourceSyncSent(float mana, float endurance) {
        this.lastSentMana = (int) mana;
        this.lastSentEndurance = (int) endurance;
    }

    public PetAiMode getAiMode() {
        return aiMode;
    }

    public void setAiMode(PetAiMode aiMode) {
        // A null mode is ignored and the previous one kept.
        if (aiMode == null) {
            return;
        }
        this.aiMode = aiMode;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void save(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.m_128362_(NBT_OWNER_UUID, ownerUUID);
        }
        if (cardId != null) {
            tag.m_128359_(NBT_CARD_ID, cardId);
        }
        tag.m_128359_(NBT_AI_MODE, aiMode.toSavedName());
    }

    public void load(CompoundTag tag) {
        // Le cache ne doit pas survivre à un changement d'UUID.
        this.ownerCache = null;
        // When the check fails, owner and card load as null. The AI mode key is read
        // unconditionally and resolved by PetAiMode.fromSavedName. Counters, gauges and the
        // commanded target keep their current values.
        this.ownerUUID = tag.m_128403_(NBT_OWNER_UUID) ? tag.m_128342_(NBT_OWNER_UUID) : null;
        this.cardId = tag.m_128441_(NBT_CARD_ID) ? tag.m_128461_(NBT_CARD_ID) : null;
        this.aiMode = PetAiMode.fromSavedName(tag.m_128461_(NBT_AI_MODE));
    }

    /** Copie propriétaire, mode d'IA et carte ; les compteurs et suivis ne sont pas copiés. */
    public void copyFrom(PetOwnerData other) {
        if (other == null) {
            return;
        }
        this.ownerUUID = other.ownerUUID;
        this.aiMode = other.aiMode;
        this.cardId = other.cardId;
        this.ownerCache = null;
    }

    /** Indique si l'autre compagnon appartient au même propriétaire. */
    public boolean hasSameOwnerAs(IPetEntity other) {
        // An unowned pet matches no one, not even another unowned pet.
        if (other == null || this.ownerUUID == null) {
            return false;
        }
        return this.ownerUUID.equals(other.getPetOwnerUUID());
    }
}
