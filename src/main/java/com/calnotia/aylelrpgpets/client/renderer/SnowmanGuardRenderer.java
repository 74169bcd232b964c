/*
 * Draws the Snowman Guard pet with GeckoLib from its own geo, texture and animation files in the
 * aylelrpgpets namespace. The anonymous GeoModel gives every entity the same resources and, in
 * setCustomAnimations, adds a bounded pitch and yaw to the "head" bone after the animation has
 * posed it. The constructor sets only f_114477_ and the model scale.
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

/**
 * Renderer GeckoLib do Guarda de Neve com geometria própria:
 * {@code geo/snowman_guard_pet.geo.json} (+ textura e animação próprias). Inclui a
 * trava da mira na cabeça: pitch e yaw limitados.
 */
public class SnowmanGuardRenderer<T extends Mob & GeoEntity> extends GeoEntityRenderer<T> {

    /**
     * Passed to withScale, drawing the model at sixty percent of its geo size.
     */
    private static final float MODEL_SCALE = 0.6F;
    /**
     * In degrees; at the bound, 12 times π/180 adds about 0.209 rad on X.
     */
    private static final float MAX_PITCH = 12.0F;
    private static final float MAX_YAW = 30.0F;

    public SnowmanGuardRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<T>() {
            private final ResourceLocation geo = rl("geo/snowman_guard_pet.geo.json");
            private final ResourceLocation tex = rl("textures/entity/snowman_guard_pet.png");
            private final ResourceLocation anim = rl("animations/snowman_guard_pet.animation.json");

            @Override public ResourceLocation getModelResource(T a) { return this.geo; }
            @Override public ResourceLocation getTextureResource(T a) { return this.tex; }
            @Override public ResourceLocation getAnimationResource(T a) { return this.anim; }

            @Override
            public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
                // Morto: a mira não aplica.
                if (animatable.m_21224_()) return;
                CoreGeoBone head = this.getAnimationProcessor().getBone("head");
                // A geo with no bone named exactly "head" makes the hook skip the look offset.
                if (head == null) return;
                EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
                // Missing entity model data means no angles this frame, so nothing is added.
                if (data == null) return;
                // The offset is added to the rotation the animation already set, so keyframed head
                // motion stays and the look turn rides on it.
                head.setRotX(head.getRotX() + Mth.m_14036_(data.headPitch(), -MAX_PITCH, MAX_PITCH) * ((float) Math.PI / 180F));
                head.setRotY(head.getRotY() + Mth.m_14036_(data.netHeadYaw(), -MAX_YAW, MAX_YAW) * ((float) Math.PI / 180F));
            }
        });
        this.f_114477_ = 0.45F;
        this.withScale(MODEL_SCALE);
    }

    private static ResourceLocation rl(String path) {
        return new ResourceLocation("aylelrpgpets", path);
    }
}
