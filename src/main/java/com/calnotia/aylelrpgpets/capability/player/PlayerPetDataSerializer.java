package com.calnotia.aylelrpgpets.capability.player;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Sérialise et désérialise un {@link PlayerPetDataImpl} vers/depuis un {@link CompoundTag}.
 *
 * Format NBT :
 * {
 *   "pet_data_version": int,          // version du format
 *   "pet_slot_count": int,            // nombre de slots au moment de la sauvegarde
 *   "pet_equipped_slots": ListTag[    // slots non vides uniquement
 *       CompoundTag { "slot": int, "card": CompoundTag } // item NBT
 *   ]
 * }
 */
public class PlayerPetDataSerializer {

    private static final int DATA_VERSION = 1;

    private static final String KEY_DATA_VERSION = "pet_data_version";
    private static final String KEY_SLOT_COUNT   = "pet_slot_count";
    private static final String KEY_SLOTS        = "pet_equipped_slots";
    private static final String KEY_SLOT_INDEX   = "slot";
    private static final String KEY_SLOT_CARD    = "card";

    // =========================================================================
    // Sérialisation
    // =========================================================================

    public static CompoundTag serialize(PlayerPetDataImpl data) {
        CompoundTag root = new CompoundTag();
        root.m_128405_(KEY_DATA_VERSION, DATA_VERSION);
        // The count is saved separately because empty slots are not written. Without it, trailing
        // empty slots would be lost on reload.
        root.m_128405_(KEY_SLOT_COUNT, data.getSlotCount());

        ListTag slotsList = new ListTag();
        List<ItemStack> cards = data.getEquippedPetCardsRaw();
        for (int i = 0; i < cards.size(); i++) {
            ItemStack card = cards.get(i);
            if (card.m_41619_()) continue; // slot vide — on ne sauvegarde pas
            CompoundTag slotTag = new CompoundTag();
            // The index travels with each entry because skipped empty slots make the list position
            // differ from the slot index.
            slotTag.m_128405_(KEY_SLOT_INDEX, i);
            slotTag.m_128365_(KEY_SLOT_CARD, card.m_41739_(new CompoundTag()));
            slotsList.add(slotTag);
        }
        root.m_128365_(KEY_SLOTS, slotsList);
        return root;
    }

    // =========================================================================
    // Désérialisation
    // =========================================================================

    public static void deserialize(PlayerPetDataImpl data, CompoundTag root) {
        int savedVersion = root.m_128441_(KEY_DATA_VERSION) ? root.m_128451_(KEY_DATA_VERSION) : 0;

        // Restaurer le nombre de slots sauvegardé
        int savedSlotCount = root.m_128441_(KEY_SLOT_COUNT) ? root.m_128451_(KEY_SLOT_COUNT) : 0;
        // A missing, zero or negative count keeps the size set from the config at construction. A
        // smaller saved count only removes trailing slots that resizeSlots may trim.
        if (savedSlotCount > 0) {
            data.resizeSlots(savedSlotCount);
        }

        if (root.m_128441_(KEY_SLOTS)) {
            // 10 = type NBT CompoundTag
            ListTag slotsList = root.m_128437_(KEY_SLOTS, 10);
            for (int i = 0; i < slotsList.size(); i++) {
                CompoundTag slotTag = slotsList.m_128728_(i);
                if (!slotTag.m_128441_(KEY_SLOT_INDEX) || !slotTag.m_128441_(KEY_SLOT_CARD)) continue;
                int slotIndex = slotTag.m_128451_(KEY_SLOT_INDEX);
                // Agrandir la liste si l'index dépasse le nombre de slots actuel
                if (slotIndex >= data.getSlotCount()) {
                    // An index past the current count grows the list so the card is kept. For
                    // example, slot 5 with 3 slots grows the list to 6. Negative indexes get here
                    // and are then ignored by setEquippedPetCard.
                    data.resizeSlots(slotIndex + 1);
                }
                ItemStack card = ItemStack.m_41712_(slotTag.m_128469_(KEY_SLOT_CARD));
                data.setEquippedPetCard(slotIndex, card);
            }
        }
        // Loading marks the data dirty through resizeSlots and setEquippedPetCard. Clearing the
        // flag last means freshly loaded data is not flagged for saving.
        data.clearDirty();
    }

    private PlayerPetDataSerializer() {}
}
