/*
 * Draws the Pilfering Sprite pet with GeckoLib from fixed geo, texture and animation files in the
 * aylelrpgpets namespace. The anonymous GeoModel hands the same three resources to every entity.
 * Its setCustomAnimations hook runs after the animation poses the model and adds a bounded look
 * offset to the "head" bone. The constructor then sets f_114477_, the model scale and a glowmask
 * layer.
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
 * Renderer GeckoLib do pet Pilfering Sprite:
 * {@code geo/pilfering_sprite_pet.geo.json} + tex + anim. A mira de cabeça gira só o
 * bone "head", com pitch e yaw limitados.
 */
public class PilferingSpriteRenderer<T extends Mob & GeoEntity> extends GeoEntityRenderer<T> {

    /**
     * Handed to withScale, so the model is drawn at seventy percent of its geo size in width and
     * height.
     */
    private static final float MODEL_SCALE = 0.70F;
    private static final float MAX_PITCH = 15.0F;
    private static final float MAX_YAW = 35.0F;

    public PilferingSpriteRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<T>() {
            private final ResourceLocation geo = rl("geo/pilfering_sprite_pet.geo.json");
            private final ResourceLocation tex = rl("textures/entity/pilfering_sprite_pet.png");
            private final ResourceLocation anim = rl("animations/pilfering_sprite_pet.animation.json");

            @Override public ResourceLocation getModelResource(T a) { return this.geo; }
            @Override public ResourceLocation getTextureResource(T a) { return this.tex; }
            @Override public ResourceLocation getAnimationResource(T a) { return this.anim; }

            @Override
            public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
                // When m_21224_ is true the hook returns at once, leaving only the keyframed head
                // pose.
                if (animatable.m_21224_()) return;
                CoreGeoBone head = this.getAnimationProcessor().getBone("head");
                // A geo with no bone named exactly "head" makes the hook do nothing instead of
                // failing.
                if (head == null) return;
                EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
                if (data == null) return;
                // Adds to the rotation the animation set this frame instead of replacing it.
                // Example: a headPitch of 40 goes to m_14036_ with bounds -15 and 15; a result of
                // 15 times π/180 adds about 0.262 rad on X.
                head.setRotX(head.getRotX() + Mth.m_14036_(data.headPitch(), -MAX_PITCH, MAX_PITCH) * ((float) Math.PI / 180F));
                head.setRotY(head.getRotY() + Mth.m_14036_(data.netHeadYaw(), -MAX_YAW, MAX_YAW) * ((float) Math.PI / 180F));
            }
        });
        this.f_114477_ = 0.35F;
        this.withScale(MODEL_SCALE);
        // GeckoLib's AutoGlowingGeoLayer draws the matching _glowmask texture when one exists next
        // to the base texture.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    private static ResourceLocation rl(String path) {
        return new ResourceLocation("aylelrpgpets", path);
    }
}
