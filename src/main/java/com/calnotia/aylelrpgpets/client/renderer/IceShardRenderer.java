/*
 * Draws the ice shard projectile with GeckoLib and turns its "shard" bone on every frame to follow
 * the projectile's facing. Yaw and pitch come from Mth.m_14179_ applied to the frame's partial
 * tick, the fields f_19859_ and f_19860_, and the current m_146908_ and m_146909_ values. The bone
 * therefore follows the rotation between game ticks. The constructor sets f_114477_ to zero, adds
 * a glow layer and makes no withScale call.
 */
package com.calnotia.aylelrpgpets.client.renderer;

import com.calnotia.aylelrpgpets.entity.projectile.IceShardProjectileEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class IceShardRenderer extends GeoEntityRenderer<IceShardProjectileEntity> {

    public IceShardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GeoModel<IceShardProjectileEntity>() {
            private final ResourceLocation geo = rl("geo/ice_shard.geo.json");
            private final ResourceLocation tex = rl("textures/entity/ice_shard.png");
            private final ResourceLocation anim = rl("animations/ice_shard.animation.json");
            @Override public ResourceLocation getModelResource(IceShardProjectileEntity e)     { return geo; }
            @Override public ResourceLocation getTextureResource(IceShardProjectileEntity e)   { return tex; }
            @Override public ResourceLocation getAnimationResource(IceShardProjectileEntity e) { return anim; }

            /** Alinea el SHARD BONE a la rotación del proyectil en tiempo real. */
            @Override
            public void setCustomAnimations(IceShardProjectileEntity animatable, long instanceId,
                                            AnimationState<IceShardProjectileEntity> state) {
                // Without a "shard" bone in the model nothing is rotated. Unlike the pet
                // renderers, there is no m_21224_ check here, so the rotation is always applied
                // when the bone exists.
                CoreGeoBone root = getAnimationProcessor().getBone("shard");
                if (root == null) return;

                float pt = state.getPartialTick();
                // Yaw: rotación horizontal interpolada entre el tick anterior y el actual
                float yaw = Mth.m_14179_(pt, animatable.f_19859_, animatable.m_146908_());
                // Pitch: inclinación de la proyectil hacia arriba/abajo mientras vuela
                float pitch = Mth.m_14179_(pt, animatable.f_19860_, animatable.m_146909_());

                // Y (yaw): gira el eje Y con la rotación del proyectil
                // X (pitch): se aplica invertido
                root.setRotY(yaw * 0.017453292F);
                // Both axes are set outright rather than added, so any keyframed Y or X rotation
                // on the shard bone is overwritten each frame. A pitch of 30 degrees gives rotX ≈
                // −0.5236 radians.
                root.setRotX(-pitch * 0.017453292F);
            }
        });
        // The projectile sets f_114477_ to zero, while the pets use 0.6 and 0.4.
        this.f_114477_ = 0f;
        // The glow layer is the only layer added, and it is drawn with the same model and rotated
        // shard bone.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    /**
     * Paths resolve in the aylelrpgpets namespace, the same as in the two pet renderers.
     */
    private static ResourceLocation rl(String path) {
        return new ResourceLocation("aylelrpgpets", path);
    }
}
