// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 hotbar), 4 armour slots, the off hand, a selected slot.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected. */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < SELECTION_SIZE ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** getContainerSize. */
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    /** getItem over the main, armour and off-hand slots in that order. */
    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                // A negative slot gives the empty stack here, unlike Minecraft, where the list
                // lookup throws an index exception.
                return slot >= 0 ? list.get(slot) : ItemStack.f_41583_;
            }
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    /** setItem. */
    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                // A negative slot is ignored here, while Minecraft's inventory throws on it.
                if (slot >= 0) {
                    list.set(slot, stack);
                }
                return;
            }
            slot -= list.size();
        }
    }

    /** removeItem: splits count items off a slot. */
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.m_41620_(count);
        if (stack.m_41619_()) {
            m_6836_(slot, ItemStack.f_41583_);
        }
        return taken;
    }

    /** getFreeSlot: first empty main slot or -1. */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack existing, ItemStack stack) {
        // Minecraft also caps each slot at the inventory's limit of 64; here only the item's own
        // maximum counts.
        return !existing.m_41619_() && ItemStack.m_150942_(existing, stack) && existing.m_41753_()
                && existing.m_41613_() < existing.m_41741_();
    }

    /** getSlotWithRemainingSpace: selected slot, off hand (40), then main slots; -1 if none. */
    public int m_36050_(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_8020_(f_35977_), stack)) {
            return f_35977_;
        }
        if (hasRemainingSpaceForItem(m_8020_(40), stack)) {
            return 40;
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (hasRemainingSpaceForItem(f_35974_.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    /** add(stack): merges into matching stacks then empty slots; the stack shrinks by what fit. */
    public boolean m_36054_(ItemStack stack) {
        return m_36040_(-1, stack);
    }

    /** add(slot, stack): puts the stack into a given slot (-1: anywhere); true when something was added. */
    public boolean m_36040_(int slot, ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int before = stack.m_41613_();
        while (!stack.m_41619_()) {
            int target = slot;
            if (slot == -1) {
                target = m_36050_(stack);
                if (target == -1) {
                    target = m_36062_();
                }
                if (target == -1) {
                    break;
                }
            }
            ItemStack existing = m_8020_(target);
            // No pop animation time is set on the filled or grown slot; Minecraft gives such a
            // slot 5 ticks.
            if (existing.m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                m_6836_(target, stack.m_255036_(moved));
                stack.m_41774_(moved);
            } else if (hasRemainingSpaceForItem(existing, stack)) {
                int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41769_(moved);
                stack.m_41774_(moved);
            } else {
                break;
            }
            if (slot != -1) {
                break;
            }
        }
        if (!stack.m_41619_() && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        boolean added = stack.m_41613_() < before;
        if (added) {
            m_6596_();
        }
        return added;
    }

    /** placeItemBackInInventory: adds what fits, drops the rest. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) {
            f_35978_.m_36176_(stack, false);
        }
    }

    /** dropAll: throws every stack into the world. */
    public void m_36071_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack held = list.get(i);
                if (!held.m_41619_()) {
                    f_35978_.m_36176_(held, true);
                    list.set(i, ItemStack.f_41583_);
                }
            }
        }
    }

    /** clearContent. */
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    /** setChanged. */
    public void m_6596_() {
        timesChanged++;
    }

    /** replaceWith: copies another inventory's stacks and selection. */
    public void m_36006_(Inventory other) {
        for (int i = 0; i < m_6643_(); i++) {
            m_6836_(i, other.m_8020_(i));
        }
        this.f_35977_ = other.f_35977_;
    }

    /** save: slot 0-35 main, 100-103 armour, 150 off hand. */
    public ListTag m_36026_(ListTag out) {
        for (int i = 0; i < f_35974_.size(); i++) {
            writeSlot(out, i, f_35974_.get(i));
        }
        for (int i = 0; i < f_35975_.size(); i++) {
            writeSlot(out, 100 + i, f_35975_.get(i));
        }
        for (int i = 0; i < f_35976_.size(); i++) {
            writeSlot(out, 150 + i, f_35976_.get(i));
        }
        return out;
    }

    private static void writeSlot(ListTag out, int slot, ItemStack stack) {
        if (!stack.m_41619_()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128344_("Slot", (byte) slot);
            stack.m_41739_(tag);
            out.add(tag);
        }
    }

    /** load. */
    public void m_36035_(ListTag in) {
        m_6211_();
        for (int i = 0; i < in.size(); i++) {
            CompoundTag tag = in.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) {
                continue;
            }
            if (slot < f_35974_.size()) {
                f_35974_.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + f_35975_.size()) {
                f_35975_.set(slot - 100, stack);
            } else if (slot >= 150 && slot < 150 + f_35976_.size()) {
                f_35976_.set(slot - 150, stack);
            }
        }
    }
}
