/*
 * Draws the Aurora Reindeer pet with GeckoLib, using the same model, texture and animation files
 * from the aylelrpgpets namespace for every entity. On each frame, after the animation has posed
 * the bones, setCustomAnimations adds the entity's look direction to the head bone. It passes
 * pitch through Mth.m_14036_ with ±15 degrees and yaw with ±35 degrees before adding them. The
 * constructor scales the model and adds a glow layer, and the m_7649_ override raises the drawn
 * name.
 */
package com.calnotia.aylelrpgpets.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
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
 * Renderer del Reno Aurora. Inyecta rotación de cabeza reactiva y la posición del nametag.
 */
public class AuroraReindeerRenderer<T extends Mob & GeoEntity> extends GeoEntityRenderer<T> {

    /**
     * MODEL_SCALE is used twice: it goes to withScale and is also assigned to f_114477_, so
     * changing it affects both.
     */
    private static final float MODEL_SCALE  = 0.6F;
    /**
     * These limits are in degrees and are converted to radians only after Mth.m_14036_ has been
     * applied.
     */
    private static final float MAX_PITCH_UP = 15.0F;
    private static final float MAX_PITCH_DOWN = 15.0F;
    private static final float MAX_YAW      = 35.0F;
    private static final float NAME_TAG_LIFT = 0.7F;

    public AuroraReindeerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GeoModel<T>() {
            private final ResourceLocation geo  = rl("geo/aurora_reindeer_pet.geo.json");
            private final ResourceLocation tex  = rl("textures/entity/aurora_reindeer_pet.png");
            private final ResourceLocation anim = rl("animations/aurora_reindeer_pet.animation.json");
            @Override public ResourceLocation getModelResource(T e)     { return geo; }
            @Override public ResourceLocation getTextureResource(T e)   { return tex; }
            @Override public ResourceLocation getAnimationResource(T e) { return anim; }

            @Override
            public void setCustomAnimations(T entity, long instanceId, AnimationState<T> state) {
                // When m_21224_ is true the method returns early, so the head keeps exactly the
                // pose the animation gave it.
                if (entity.m_21224_()) return;

                // If the model file has no bone named "head", no look rotation is applied and
                // nothing fails.
                CoreGeoBone head = this.getAnimationProcessor().getBone("head");
                if (head == null) return;

                EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
                if (data == null) return;

                float pitch = Mth.m_14036_(data.headPitch(),  -MAX_PITCH_DOWN, MAX_PITCH_UP);
                float yaw   = Mth.m_14036_(data.netHeadYaw(), -MAX_YAW, MAX_YAW);
                // The offset is added to the bone's current rotation rather than replacing it, so
                // keyframed head motion is kept. 0.017453292 is π/180, so a pitch of 15 degrees
                // adds about 0.2618 radians.
                head.setRotX(head.getRotX() + pitch * 0.017453292F);
                head.setRotY(head.getRotY() + yaw   * 0.017453292F);
            }
        });
        this.f_114477_ = MODEL_SCALE;
        this.withScale(MODEL_SCALE);
        // Capa emisiva sobre las partes brillantes del modelo.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    protected void m_7649_(T entity, Component name, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // The name is raised by NAME_TAG_LIFT (0.7) on the second axis before super.m_7649_ draws
        // it. The m_85836_ and m_85849_ calls stay paired around this offset and the super call.
        poseStack.m_252880_(0.0F, NAME_TAG_LIFT, 0.0F);
        super.m_7649_(entity, name, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /**
     * Every resource id uses the aylelrpgpets namespace, so the given paths are relative to that
     * mod's assets.
     */
    private static ResourceLocation rl(String path) {
        return new ResourceLocation("aylelrpgpets", path);
    }
}
