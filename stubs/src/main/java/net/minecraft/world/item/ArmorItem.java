// Stand-in for Minecraft's ArmorItem: an item worn in one armour slot (head, chest, legs or feet).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;

    public ArmorItem(EquipmentSlot slot, Item.Properties properties) {
        super(properties);
        this.slot = slot;
    }

    /** The armour slot this item is worn in. */
    public EquipmentSlot getSlot() {
        return slot;
    }
}
