// Stand-in for Minecraft's ItemParticleOption: item-textured particles for a given stack.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/**
 * Holds the passed stack itself, so later changes to it show through getItem.
 */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }

    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }
}
