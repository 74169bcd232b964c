package com.calnotia.aylelrpgpets.api.entity;

import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetStatsCompat;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * Interface commune à toute entité qui fonctionne comme un pet
 */
public interface IPetEntity extends OwnableEntity {

    /** Cette entité vue comme {@link Mob}. */
    Mob asMob();

    String getPetCardId();

    void setPetCardId(String cardId);

    UUID getPetOwnerUUID();

    void setPetOwnerUUID(UUID uuid);

    Player getPetOwner();

    /**
     * OwnableEntity's owner lookups route to the pet owner accessors, so code reading the vanilla
     * owner sees the same UUID and player as the pet API.
     */
    @Override
    default UUID m_21805_() {
        return getPetOwnerUUID();
    }

    @Override
    default LivingEntity m_269323_() {
        return getPetOwner();
    }

    PetAiMode getPetAiMode();

    void setPetAiMode(PetAiMode mode);

    PetOwnerData getPetOwnerData();

    /** Le pet a-t-il un propriétaire ? */
    default boolean hasPetOwner() {
        return getPetOwnerUUID() != null;
    }

    /** {@code player} est le propriétaire de cette entité. */
    default boolean isPetOwner(Entity player) {
        if (player == null) return false;
        UUID owner = getPetOwnerUUID();
        // An unowned pet has no owner. A null UUID never matches, whatever entity is passed.
        return owner != null && owner.equals(player.m_20148_());
    }

    /** Le propriétaire de {@code other} est aussi le propriétaire de cette entité. */
    default boolean hasSamePetOwnerAs(IPetEntity other) {
        if (other == null) return false;
        UUID owner = getPetOwnerUUID();
        // Two unowned pets do not count as sharing an owner. Only equal non-null UUIDs do.
        return owner != null && owner.equals(other.getPetOwnerUUID());
    }

    /** Hauteur de vol lors du suivi du propriétaire ; 0 par défaut. */
    default double getFollowHoverHeight() {
        return 0.0;
    }

    /** {@code other} est un allié du propriétaire via les relations de aylelrpgleveling. */
    default boolean isAllyOfPetOwner(Entity other) {
        // False when this pet is not an Entity. The mod check comes before the compat call, so the
        // call only runs when aylelrpgleveling is loaded; otherwise nobody is an ally.
        if (other == null || !(this instanceof Entity self)) return false;
        if (!ModList.get().isLoaded("aylelrpgleveling")) return false;
        return LevelingPetStatsCompat.areAllies(self, other);
    }
}
