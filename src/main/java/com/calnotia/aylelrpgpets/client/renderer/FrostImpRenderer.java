/*
 * Draws the Frost Imp pet through GeckoLib in the same way as the reindeer. It uses fixed model,
 * texture and animation files, adds a look-direction offset to the head bone each frame, and sets
 * a scale and a glow layer. Unlike the reindeer, pitch uses one symmetric limit and the name tag
 * is drawn unchanged.
 */
package com.calnotia.aylelrpgpets.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renderer para el Imp de Hielo.
 * La rotacion de cabeza es bone-driven (mismo patron que el del reno).
 */
public class FrostImpRenderer<T extends Mob & GeoEntity> extends GeoEntityRenderer<T> {

    private static final float MODEL_SCALE = 0.8F;
    /**
     * One value serves as the limit for both upward and downward pitch, passed as -MAX_PITCH and
     * MAX_PITCH.
     */
    private static final float MAX_PITCH = 15.0F;
    private static final float MAX_YAW = 35.0F;

    public FrostImpRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GeoModel<T>() {
            private final ResourceLocation geo  = rl("geo/frost_imp_pet.geo.json");
            private final ResourceLocation tex  = rl("textures/entity/frost_imp_pet.png");
            private final ResourceLocation anim = rl("animations/frost_imp_pet.animation.json");
            @Override public ResourceLocation getModelResource(T e)     { return geo; }
            @Override public ResourceLocation getTextureResource(T e)   { return tex; }
            @Override public ResourceLocation getAnimationResource(T e) { return anim; }

            @Override
            public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
                // A true m_21224_ leaves the head pose untouched. The missing-bone and
                // missing-data checks that follow also end the method silently.
                if (animatable.m_21224_()) return;
                CoreGeoBone head = this.getAnimationProcessor().getBone("head");
                if (head == null) return;
                EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
                if (data == null) return;

                float pitch = Mth.m_14036_(data.headPitch(), -MAX_PITCH, MAX_PITCH);
                float yaw   = Mth.m_14036_(data.netHeadYaw(), -MAX_YAW, MAX_YAW);
                // The values are added to the animated rotation so keyframes still show. After
                // Mth.m_14036_ with ±35, a yaw of 35 degrees adds 35 × 0.017453292 ≈ 0.6109
                // radians.
                head.setRotX(head.getRotX() + pitch * 0.017453292F);
                head.setRotY(head.getRotY() + yaw   * 0.017453292F);
            }
        });
        // f_114477_ gets a fixed 0.4 that is not derived from MODEL_SCALE (0.8), whereas the
        // reindeer assigns its scale constant to both.
        this.f_114477_ = 0.4F;
        this.withScale(MODEL_SCALE);
        // The glow layer is added after withScale and reuses this renderer's model and textures.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    /**
     * The helper builds ids in the aylelrpgpets namespace from paths relative to the mod's assets.
     */
    private static ResourceLocation rl(String path) {
        return new ResourceLocation("aylelrpgpets", path);
    }
}
