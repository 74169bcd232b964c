/*
 * Draws the Snow Elf pet with GeckoLib from its own geo, texture and animation files in the
 * aylelrpgpets namespace. The anonymous GeoModel returns the same resources for every entity. Its
 * setCustomAnimations hook adds a bounded head look on top of the animated pose. The constructor
 * sets f_114477_, a 0.90 scale and a glowmask layer.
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
 * Renderer GeckoLib do Elfo das Neves com geometria própria:
 * {@code geo/snow_elf_pet.geo.json} + textura e animação próprias, e mira de cabeça
 * com pitch e yaw limitados.
 */
public class SnowElfRenderer<T extends Mob & GeoEntity> extends GeoEntityRenderer<T> {

    /**
     * Uniform factor passed to withScale in the constructor.
     */
    private static final float MODEL_SCALE = 0.90F;

    /**
     * The pitch bounds are -MAX_PITCH_UP and MAX_PITCH_DOWN, so each constant moves only its own
     * side; both at 20 keep the range symmetric.
     */
    private static final float MAX_PITCH_UP = 20.0F;
    private static final float MAX_PITCH_DOWN = 20.0F;
    private static final float MAX_YAW = 40.0F;

    public SnowElfRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<T>() {
            private final ResourceLocation geo = rl("geo/snow_elf_pet.geo.json");
            private final ResourceLocation tex = rl("textures/entity/snow_elf_pet.png");
            private final ResourceLocation anim = rl("animations/snow_elf_pet.animation.json");

            @Override public ResourceLocation getModelResource(T a) { return this.geo; }
            @Override public ResourceLocation getTextureResource(T a) { return this.tex; }
            @Override public ResourceLocation getAnimationResource(T a) { return this.anim; }

            @Override
            public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
                // While m_21224_ is true no look offset is added and the head keeps its keyframed
                // rotation.
                if (animatable.m_21224_()) return;
                CoreGeoBone head = this.getAnimationProcessor().getBone("head");
                if (head == null) return;
                EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
                // Without entity model data for this frame there are no angles to apply, so the
                // hook stops.
                if (data == null) return;
                head.setRotX(head.getRotX() + Mth.m_14036_(data.headPitch(), -MAX_PITCH_UP, MAX_PITCH_DOWN) * ((float) Math.PI / 180F));
                // Example: a netHeadYaw of -60 goes to m_14036_ with bounds -40 and 40; a result
                // of -40 adds -40 times π/180, about -0.698 rad, to the animated Y rotation.
                head.setRotY(head.getRotY() + Mth.m_14036_(data.netHeadYaw(), -MAX_YAW, MAX_YAW) * ((float) Math.PI / 180F));
            }
        });
        this.f_114477_ = 0.45F;
        this.withScale(MODEL_SCALE);
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    private static ResourceLocation rl(String path) {
        return new ResourceLocation("aylelrpgpets", path);
    }
}
