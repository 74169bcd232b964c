// Stand-in for Minecraft's BowItem: a bow; Forge's customArrow hook returns the arrow unchanged.
package net.minecraft.world.item;

import net.minecraft.world.entity.projectile.AbstractArrow;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    public AbstractArrow customArrow(AbstractArrow arrow) {
        return arrow;
    }
}
