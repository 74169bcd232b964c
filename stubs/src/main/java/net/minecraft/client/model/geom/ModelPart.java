// Stand-in for Minecraft's ModelPart: a baked model part, named after its layer; holds no geometry.
package net.minecraft.client.model.geom;

public class ModelPart {

    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }

    public ModelLayerLocation layer() {
        return layer;
    }
}
