// Stand-in for Minecraft's Registries: keys naming registries that have no ForgeRegistries field.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.IForgeRegistry;

public final class Registries {
    /** Creative mode tabs. */
    public static final ResourceKey<IForgeRegistry<CreativeModeTab>> f_279569_ =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "creative_mode_tab"));

    /** Dimensions: ResourceKey.create(DIMENSION, id) names a level. */
    public static final ResourceKey<IForgeRegistry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension"));

    private Registries() {
    }
}
