package com.calnotia.aylelrpgpets.capability.player;

import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Implémentation mutable de la capability PlayerPetData.
 */
public class PlayerPetDataImpl implements PlayerPetData {

    /** Liste des ItemStacks PetCard équipés. Taille = slotCount. Les slots vides sont EMPTY. */
    private final List<ItemStack> equippedPetCards = new ArrayList<>();

    /** Dirty flag : indique si une sauvegarde est nécessaire. */
    private boolean dirty = false;

    /**
     * A new object starts out dirty whenever the configured count is above zero, because
     * resizeSlots marks every slot it adds.
     */
    public PlayerPetDataImpl() {
        // Initialise avec le nombre de slots configuré
        resizeSlots(PetEquipmentConfigLoader.getMaxEquippedPets());
    }

    // =========================================================================
    // PlayerPetData
    // =========================================================================

    @Override
    public int getSlotCount() {
        return equippedPetCards.size();
    }

    @Override
    public ItemStack getEquippedPetCard(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= equippedPetCards.size()) return ItemStack.f_41583_;
        return equippedPetCards.get(slotIndex);
    }

    @Override
    public void setEquippedPetCard(int slotIndex, ItemStack petCardStack) {
        // Out-of-range indexes are ignored. Reads return f_41583_, and writes do nothing and leave
        // the dirty flag as it was.
        if (slotIndex < 0 || slotIndex >= equippedPetCards.size()) return;
        // Un stack null est stocké comme slot vide
        equippedPetCards.set(slotIndex, petCardStack == null ? ItemStack.f_41583_ : petCardStack);
        markDirty();
    }

    @Override
    public List<ItemStack> getAllEquippedPetCards() {
        // Retourne une copie non modifiable de la liste
        return Collections.unmodifiableList(new ArrayList<>(equippedPetCards));
    }

    @Override
    public boolean hasAnyEquippedPetCard() {
        for (ItemStack s : equippedPetCards) {
            if (!s.m_41619_()) return true;
        }
        return false;
    }

    @Override
    public boolean isDirty() { return dirty; }

    @Override
    public void markDirty() { this.dirty = true; }

    @Override
    public void clearDirty() { this.dirty = false; }

    // =========================================================================
    // Interne
    // =========================================================================

    /**
     * Redimensionne la liste de slots à la valeur cible.
     * Ajoute des EMPTY si nécessaire, ne retire en fin de liste que les slots vides.
     */
    public void resizeSlots(int targetCount) {
        // Each added slot marks the data dirty. For example, growing from 2 to 4 appends two
        // f_41583_ entries.
        while (equippedPetCards.size() < targetCount) {
            equippedPetCards.add(ItemStack.f_41583_);
            markDirty();
        }
        // Supprimer les slots excédentaires uniquement s'ils sont vides
        while (equippedPetCards.size() > targetCount && !equippedPetCards.isEmpty()
                && equippedPetCards.get(equippedPetCards.size() - 1).m_41619_()) {
            // Trimming stops at the first trailing slot whose m_41619_() is false. With 5 slots,
            // target 3 and slot 4 filled, the list stays at 5. A negative target stops once the
            // list is empty.
            equippedPetCards.remove(equippedPetCards.size() - 1);
            markDirty();
        }
    }

    /** Expose la liste interne (utilisée par le sérialiseur). */
    public List<ItemStack> getEquippedPetCardsRaw() { return equippedPetCards; }
}
