// Stand-in for Minecraft's DrownedRenderer: the vanilla drowned renderer with its texture; nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Drowned;

public class DrownedRenderer extends MobRenderer<Drowned, EntityModel<Drowned>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/zombie/drowned.png");

    public DrownedRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityModel<>() { }, 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(Drowned entity) {
        return TEXTURE;
    }
}
