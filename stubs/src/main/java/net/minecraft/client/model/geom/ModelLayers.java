// Stand-in for Minecraft's ModelLayers: the model layer names the mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {

    /** The player model layer. */
    public static final ModelLayerLocation f_171162_ =
            new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");

    private ModelLayers() {
    }
}
