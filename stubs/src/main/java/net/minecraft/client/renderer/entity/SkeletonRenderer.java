// Stand-in for Minecraft's SkeletonRenderer: the vanilla skeleton renderer with its texture; nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Skeleton;

public class SkeletonRenderer extends MobRenderer<Skeleton, EntityModel<Skeleton>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityModel<>() { }, 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(Skeleton entity) {
        return TEXTURE;
    }
}
