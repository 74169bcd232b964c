// Stand-in for Minecraft's StrayRenderer: the vanilla stray renderer with its texture; nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Stray;

public class StrayRenderer extends MobRenderer<Stray, EntityModel<Stray>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/skeleton/stray.png");

    public StrayRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityModel<>() { }, 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(Stray entity) {
        return TEXTURE;
    }
}
