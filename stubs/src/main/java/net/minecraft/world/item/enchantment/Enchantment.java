// Stand-in for Minecraft's Enchantment: an enchantment kind known by its id.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;

public class Enchantment {
    private final ResourceLocation id;

    public Enchantment(ResourceLocation id) {
        this.id = id;
    }

    /** Internal: the id written in a stack's Enchantments list. */
    public ResourceLocation id() {
        return id;
    }
}
