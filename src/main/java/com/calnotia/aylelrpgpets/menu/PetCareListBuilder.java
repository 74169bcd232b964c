/*
 * Gathers the pet cards that need care into entries for the Pet Master menu, and reads or writes
 * the stacks those entries point to. build scans equipped card 0, then the main inventory, then,
 * when aylelrpgleveling is loaded, the cards its compat layer reports as stored, stopping at 64
 * entries. An entry with an empty sourceId addresses an inventory slot or, when its slot is
 * negative, an equipped card. Any other sourceId routes reads and writes through the leveling
 * compat reserves. find rebuilds the whole list on each call, so an entry is found only while its
 * card still needs care.
 */
package com.calnotia.aylelrpgpets.menu;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetCardSourcesCompat;
import com.calnotia.aylelrpgpets.config.PetDeathConfigLoader;
import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.stats.PetHealthProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

public final class PetCareListBuilder {

    /**
     * Source id under which the fallback reserves in openReserves accept inventory slots; any
     * other id gets the empty stack or false there.
     */
    public static final String INVENTORY_SOURCE_ID = "aylelrpgleveling:inventory";
    /**
     * Sentinel slot for equipped card 0; equipped card i is {@code SLOT_EQUIPPED - i}. It is
     * distinct from any real inventory index.
     */
    public static final int SLOT_EQUIPPED = -1;

    private PetCareListBuilder() {}

    public static boolean isLevelingLoaded() {
        return ModList.get().isLoaded("aylelrpgleveling");
    }

    /**
     * Uses the leveling mod's reserves when it is loaded; otherwise returns reserves that know
     * only INVENTORY_SOURCE_ID and check the slot against the bounds of the main inventory list.
     */
    public static CardReserves openReserves(ServerPlayer sp) {
        if (isLevelingLoaded()) {
            return LevelingPetCardSourcesCompat.openReserves(sp);
        }
        return new CardReserves() {
            private boolean valid(String id, int slot) {
                return INVENTORY_SOURCE_ID.equals(id)
                        && slot >= 0
                        && slot < sp.m_150109_().f_35974_.size();
            }
            @Override
            public ItemStack get(String id, int slot) {
                return valid(id, slot) ? sp.m_150109_().f_35974_.get(slot) : ItemStack.f_41583_;
            }
            @Override
            public boolean set(String id, int slot, ItemStack stack) {
                return valid(id, slot) && writeStack(sp, slot, stack);
            }
            @Override
            public ItemStack removeOne(String id, int slot) {
                if (!valid(id, slot) || get(id, slot).m_41619_()) return ItemStack.f_41583_;
                // Takes one item, marks the inventory changed, then sends the slot's new contents
                // so the client sees the reduced count.
                ItemStack out = sp.m_150109_().m_7407_(slot, 1);
                sp.m_150109_().m_6596_();
                // -2 addresses the player inventory
                sp.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                        -2, 0, slot,
                        sp.m_150109_().f_35974_.get(slot)));
                return out;
            }
        };
    }

    /**
     * The order matters for the 64-entry cap: equipped card 0 comes first, then inventory slots by
     * index, then stored cards, so a full inventory can keep stored cards off the list. A null
     * player yields an empty list.
     */
    public static List<PetMasterMenu.CareEntry> build(ServerPlayer player) {
        List<PetMasterMenu.CareEntry> out = new ArrayList<>();
        if (player == null) return out;

        ItemStack equipped = readEquippedCard(player, 0);
        if (isCandidate(equipped)) out.add(toEntry(SLOT_EQUIPPED, equipped));

        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!isCandidate(stack)) continue;
            out.add(toEntry(slot, stack));
            // 64 is also the most entries PetMasterMenu accepts when it decodes the list from its
            // buffer.
            if (out.size() >= 64) return out;
        }

        if (!isLevelingLoaded() || out.size() >= 64) return out;

        for (StoredCard sc : LevelingPetCardSourcesCompat.collectStoredCards(player)) {
            if (!isCandidate(sc.stack())) continue;
            out.add(toEntry(sc.sourceId(), sc.slot(), sc.stack()));
            if (out.size() >= 64) return out;
        }

        return out;
    }

    public static PetMasterMenu.CareEntry find(ServerPlayer player, int slot) {
        return find(player, "", slot);
    }

    public static PetMasterMenu.CareEntry find(ServerPlayer player, String sourceId, int slot) {
        // A null sourceId is treated as empty, which matches the inventory and equipped entries
        // made by toEntry(int, ItemStack).
        String id = sourceId == null ? "" : sourceId;
        for (PetMasterMenu.CareEntry entry : build(player)) {
            if (entry.inventorySlot() == slot && entry.sourceId().equals(id)) return entry;
        }
        return null;
    }

    public static ItemStack readStack(ServerPlayer player, String sourceId, int slot) {
        if (sourceId == null || sourceId.isEmpty()) {
            return readStack(player, slot);
        }
        // With a non-empty source id and the leveling mod absent, there is nothing to read, so the
        // empty stack is returned.
        if (player == null || !isLevelingLoaded()) return ItemStack.f_41583_;
        return openReserves(player).get(sourceId, slot);
    }

    public static boolean writeStack(ServerPlayer player, String sourceId, int slot, ItemStack stack) {
        if (sourceId == null || sourceId.isEmpty()) {
            return writeStack(player, slot, stack);
        }
        // Empty stacks are refused here and in the slot-based overload, so neither method can
        // clear a slot.
        if (player == null || stack.m_41619_() || !isLevelingLoaded()) return false;
        return openReserves(player).set(sourceId, slot, stack);
    }

    public static ItemStack readStack(ServerPlayer player, int slot) {
        if (player == null) return ItemStack.f_41583_;
        // Negative slots map to equipped indices: slot -1 reads equipped card 0, and slot -3 reads
        // equipped card 2.
        if (slot <= SLOT_EQUIPPED) return readEquippedCard(player, SLOT_EQUIPPED - slot);
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        if (slot >= items.size()) return ItemStack.f_41583_;
        return items.get(slot);
    }

    public static boolean writeStack(ServerPlayer player, int slot, ItemStack stack) {
        if (player == null || stack.m_41619_()) return false;

        if (slot <= SLOT_EQUIPPED) {
            int index = SLOT_EQUIPPED - slot;
            // The array lets the lambda report success. The result stays false when the capability
            // is absent or has no such slot.
            final boolean[] ok = {false};
            player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent((PlayerPetData data) -> {
                if (data.getSlotCount() <= index) return;
                data.setEquippedPetCard(index, stack);
                data.markDirty();
                ok[0] = true;
            });
            return ok[0];
        }

        if (slot < 0) return false;
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        if (slot >= items.size()) return false;
        items.set(slot, stack);
        // -2 addresses the player inventory
        player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                -2, 0, slot, stack));
        return true;
    }

    private static ItemStack readEquippedCard(ServerPlayer player, int index) {
        // When the config allows no equipped pets, equipped cards are ignored even if the
        // capability still holds them.
        if (PetEquipmentConfigLoader.getMaxEquippedPets() <= 0) return ItemStack.f_41583_;
        return player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
                .resolve()
                .filter(data -> data.getSlotCount() > index)
                .map(data -> data.getEquippedPetCard(index))
                .orElse(ItemStack.f_41583_);
    }

    /**
     * Only pet cards for which PetHealthProvider reports a need for care become entries.
     */
    private static boolean isCandidate(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (!(stack.m_41720_() instanceof PetCardItem)) return false;
        return PetHealthProvider.needsCare(stack);
    }

    private static PetMasterMenu.CareEntry toEntry(int slot, ItemStack stack) {
        return toEntry("", slot, stack);
    }

    private static PetMasterMenu.CareEntry toEntry(String sourceId, int slot, ItemStack stack) {
        boolean dead = PetCardItem.isDead(stack);
        // Dead cards are priced at the flat revive cost; living ones at a heal cost computed from
        // the stack.
        long price = dead ? PetDeathConfigLoader.getReviveCost() : PetDeathConfigLoader.getHealCost(stack);
        return new PetMasterMenu.CareEntry(sourceId, slot, price, dead);
    }

    /**
     * Access to stored cards by source id and slot, implemented by the leveling compat or by the
     * inventory fallback in openReserves.
     */
    public interface CardReserves {
        ItemStack get(String sourceId, int slot);
        boolean set(String sourceId, int slot, ItemStack stack);
        ItemStack removeOne(String sourceId, int slot);
    }

    /**
     * label is carried along but is not used when build turns stored cards into entries.
     */
    public record StoredCard(String sourceId, Component label, int slot, ItemStack stack) {}
}
