package com.calnotia.aylelrpgpets.client.renderer;

import com.calnotia.aylelrpgpets.entity.builtin.SoulTyrantPetEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renderer GeckoLib do Tirano de Alma: modelo em escala reduzida, name tag ampliada e
 * erguida, mira de cabeça limitada, sem o tombo de morte do GeckoLib e com
 * desvanecimento translúcido durante a morte.
 */
public class SoulTyrantRenderer extends GeoEntityRenderer<SoulTyrantPetEntity> {

    /** Escala aplicada ao modelo no render. */
    private static final float MODEL_SCALE = 0.8F;
    /** Escala e elevação da name tag. */
    private static final float TAG_SCALE = 1.25F;
    /**
     * The lift is applied after the tag scale, so it is scaled too: 0.85 × 1.25 ≈ 1.06.
     */
    private static final float NAME_TAG_LIFT = 0.85F;

    private static final float MAX_PITCH_UP = 20.0F;
    private static final float MAX_PITCH_DOWN = 15.0F;
    private static final float MAX_YAW = 45.0F;

    public SoulTyrantRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<SoulTyrantPetEntity>() {
            private final ResourceLocation geo = rl("geo/soul_tyrant.geo.json");
            private final ResourceLocation tex = rl("textures/entity/soul_tyrant.png");
            private final ResourceLocation anim = rl("animations/soul_tyrant.animation.json");

            @Override public ResourceLocation getModelResource(SoulTyrantPetEntity a) { return this.geo; }
            @Override public ResourceLocation getTextureResource(SoulTyrantPetEntity a) { return this.tex; }
            @Override public ResourceLocation getAnimationResource(SoulTyrantPetEntity a) { return this.anim; }

            @Override
            public void setCustomAnimations(SoulTyrantPetEntity animatable, long instanceId, AnimationState<SoulTyrantPetEntity> state) {
                // While dead, head aim is skipped so the death fade shows the animated head pose
                // unchanged.
                if (animatable.m_21224_()) return;
                CoreGeoBone head = this.getAnimationProcessor().getBone("head");
                if (head == null) return;
                EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
                if (data == null) return;
                // The pitch range is asymmetric: -20° to 15°, i.e. about -0.349 to 0.262 rad.
                head.setRotX(head.getRotX() + Mth.m_14036_(data.headPitch(), -MAX_PITCH_UP, MAX_PITCH_DOWN) * ((float) Math.PI / 180F));
                head.setRotY(head.getRotY() + Mth.m_14036_(data.netHeadYaw(), -MAX_YAW, MAX_YAW) * ((float) Math.PI / 180F));
            }
        });
        this.f_114477_ = 0.9F;
        // Detecta sozinha a textura *_glowmask, se existir.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    private static ResourceLocation rl(String path) {
        return new ResourceLocation("aylelrpgpets", path);
    }

    /** Aplica a escala do modelo em volta do render inteiro. */
    @Override
    public void m_7392_(SoulTyrantPetEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The calls around super must stay paired, or the scale would leak into whatever is drawn
        // next from this stack.
        poseStack.m_85836_();
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    @Override
    protected void m_7649_(SoulTyrantPetEntity entity, net.minecraft.network.chat.Component displayName,
                           PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The tag transform is kept to the tag alone by the same pairing.
        poseStack.m_85836_();
        poseStack.m_85841_(TAG_SCALE, TAG_SCALE, TAG_SCALE);
        poseStack.m_252880_(0.0F, NAME_TAG_LIFT, 0.0F);
        super.m_7649_(entity, displayName, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    /** Sem o tombo de morte do GeckoLib. */
    @Override
    protected float getDeathMaxRotation(SoulTyrantPetEntity animatable) {
        // Zero here disables the tilt entirely. The translucent fade below is the only death
        // visual.
        return 0.0F;
    }

    /** Translúcido, para o alfa do desvanecimento de morte. */
    @Override
    public RenderType getRenderType(SoulTyrantPetEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Used while alive too. The colour there is opaque white, so only the death fade shows any
        // transparency.
        return RenderType.m_110473_(texture);
    }

    /**
     * Desvanecimento de morte: vivo fica {@code WHITE}; morrendo, após 1.4 s o alfa cai
     * de 1 a 0 ao longo de 1.2 s.
     */
    @Override
    public Color getRenderColor(SoulTyrantPetEntity animatable, float partialTick, int packedLight) {
        // Non-positive values give opaque WHITE and skip the fade maths.
        if (animatable.f_20919_ <= 0) return Color.WHITE;
        // Divides by 20 ticks per second. E.g. 40 gives 2.0 s, k = (2.0 − 1.4) / 1.2 = 0.5, alpha
        // = 0.5.
        float seconds = (animatable.f_20919_ + partialTick) / 20.0F;
        // rampa com ease smoothstep
        float k = Mth.m_14036_((seconds - 1.4F) / 1.2F, 0.0F, 1.0F);
        // k is clamped to 0..1, so alpha stays 1 until 1.4 s and reaches 0 at 2.6 s (52 ticks).
        // Both ends ease in and out.
        float alpha = 1.0F - (k * k * (3.0F - 2.0F * k));
        return Color.ofRGBA(1.0F, 1.0F, 1.0F, alpha);
    }
}
