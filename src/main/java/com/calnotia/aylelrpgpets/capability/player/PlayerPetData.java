package com.calnotia.aylelrpgpets.capability.player;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Interface exposée par la Capability PlayerPetData.
 * Permet de lire et modifier les données de familiers d'un joueur.
 */
public interface PlayerPetData {

    /** Nombre de slots de familier actuellement disponibles pour ce joueur. */
    int getSlotCount();

    /**
     * Retourne le PetCard équipé dans un slot donné, ou un ItemStack vide si le slot est vide ou hors plage.
     *
     * @param slotIndex index du slot (0-based)
     */
    ItemStack getEquippedPetCard(int slotIndex);

    /**
     * Équipe un PetCard dans un slot donné.
     * Si le slot contient déjà un PetCard, il est écrasé.
     *
     * @param slotIndex  index du slot (0-based)
     * @param petCardStack ItemStack du PetCard à équiper
     */
    void setEquippedPetCard(int slotIndex, ItemStack petCardStack);

    /** Retourne une copie de la liste de tous les slots (vides inclus). */
    List<ItemStack> getAllEquippedPetCards();

    /** Retourne true si au moins un familier est équipé. */
    boolean hasAnyEquippedPetCard();

    /** Indique si les données ont été modifiées depuis la dernière sauvegarde. */
    boolean isDirty();

    /** Marque les données comme modifiées. */
    void markDirty();

    /** Marque les données comme sauvegardées (réinitialise le dirty flag). */
    void clearDirty();
}
