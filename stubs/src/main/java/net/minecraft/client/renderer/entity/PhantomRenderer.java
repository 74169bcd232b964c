// Stand-in for Minecraft's PhantomRenderer: the vanilla phantom renderer with its texture; nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Phantom;

public class PhantomRenderer extends MobRenderer<Phantom, EntityModel<Phantom>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/phantom.png");

    public PhantomRenderer(EntityRendererProvider.Context context) {
        super(context, new EntityModel<>() { }, 0.75f);
    }

    @Override
    public ResourceLocation m_5478_(Phantom entity) {
        return TEXTURE;
    }
}
