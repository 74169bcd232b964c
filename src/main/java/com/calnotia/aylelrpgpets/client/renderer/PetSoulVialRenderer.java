package com.calnotia.aylelrpgpets.client.renderer;

import com.calnotia.aylelrpgpets.block.PetSoulVialBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renderer da Cápsula de Alma — corpo + vidro (GeckoLib) + orbe de alma.
 *
 * <ul>
 *   <li>{@code geo/pet_soul_vial.geo.json} + {@code animations/pet_soul_vial.animation.json}
 *       com textura por espécie em {@code textures/block/soul_vial/<espécie>.png}.</li>
 *   <li>O mesmo geo é desenhado em duas passadas: corpo (bones comuns) e vidro
 *       (bones com prefixo {@code glass}), este último em RenderType translúcido.</li>
 *   <li>bone {@code soul} → nunca pela recursão; o orbe é desenhado como dois billboards
 *       voltados pra câmera (halo + núcleo), em luz cheia, com as texturas
 *       {@code <espécie>_halo.png} e {@code <espécie>_soul.png}.</li>
 * </ul>
 */
public class PetSoulVialRenderer extends GeoBlockRenderer<PetSoulVialBlockEntity> {

    /**
     * Both resources are fixed for every vial. Only the texture varies by species.
     */
    private static final ResourceLocation GEO = rl("geo/pet_soul_vial.geo.json");
    private static final ResourceLocation ANIM = rl("animations/pet_soul_vial.animation.json");

    /**
     * Used whenever getSpeciesId() returns null, so a vial with no species still resolves to a
     * real texture path under this species name.
     */
    private static final String FALLBACK_SPECIES = "zombie";

    /**
     * One entry per species id, built once by computeIfAbsent and never removed. The map grows
     * with the number of distinct ids seen.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new ConcurrentHashMap<>();
    private static final String SOUL_BONE = "soul";

    // ── Bones de vidro (desenhados na passada própria) ──────────────────────
    private static final String GLASS_BONE_PREFIX = "glass";

    // ── Orbe animado (duas camadas) ──────────────────────────────────────────
    private static final Map<String, ResourceLocation> SOUL_TEXTURES = new ConcurrentHashMap<>();
    /**
     * Soul and halo keep their own maps because all three caches use the same species keys with
     * different paths.
     */
    private static final Map<String, ResourceLocation> HALO_TEXTURES = new ConcurrentHashMap<>();

    /**
     * Sizes are half-widths in block units. The nucleus quad is 0.45 wide and the halo 2 × 0.6875
     * = 1.375 wide. SOUL_BOB moves the nucleus centre at most 0.028125 either side of 0.2625.
     */
    private static final float SOUL_HALF = 0.225F;
    private static final double SOUL_CENTER_Y = 0.2625;
    private static final float SOUL_BOB = 0.028125F;
    private static final float SOUL_BOB_SPEED = 0.08F;
    private static final float HALO_HALF = 5.5F * 0.125F;
    private static final double HALO_CENTER_Y = 0.34375;
    private static final float HALO_PULSE_SPEED = 0.045F;
    /**
     * Bounds for the halo intensity. After the truncating cast below they give colour values of
     * 114 (0.45) and 216 (0.85).
     */
    private static final float HALO_MIN = 0.45F;
    private static final float HALO_MAX = 0.85F;

    // ── Passada corrente e matrizes salvas antes da rotação do bloco ─────────
    private enum VialPass { BODY, GLASS }
    /**
     * Read by renderRecursively to pick which bones draw. It must be BODY outside the glass
     * layer's reRender, or the body bones disappear.
     */
    private VialPass currentPass = VialPass.BODY;
    /**
     * Static and overwritten on every rotateBlock call. billboard reads whatever was stored last,
     * so it relies on rotateBlock having run for this same vial earlier in the render.
     */
    private static final org.joml.Matrix4f POSE_BEFORE_FACING = new org.joml.Matrix4f();
    private static final org.joml.Matrix3f NORMAL_BEFORE_FACING = new org.joml.Matrix3f();

    public PetSoulVialRenderer() {
        super(new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(PetSoulVialBlockEntity a) {
                return GEO;
            }

            @Override
            public ResourceLocation getAnimationResource(PetSoulVialBlockEntity a) {
                return ANIM;
            }

            @Override
            public ResourceLocation getTextureResource(PetSoulVialBlockEntity a) {
                return textureOf(a);
            }
        });
        // AutoGlowingGeoLayer: se houver textura *_glowmask no namespace, entra sozinha.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        addRenderLayer(soulLayer());
        addRenderLayer(glassLayer());
    }

    /**
     * Also used by the glass layer, so body and glass always share the species texture.
     */
    private static ResourceLocation textureOf(PetSoulVialBlockEntity vial) {
        String species = vial.getSpeciesId();
        return TEXTURES.computeIfAbsent(species == null ? FALLBACK_SPECIES : species,
                s -> rl("textures/block/soul_vial/" + s + ".png"));
    }

    private static ResourceLocation soulTextureOf(PetSoulVialBlockEntity vial) {
        String species = vial.getSpeciesId();
        return SOUL_TEXTURES.computeIfAbsent(species == null ? FALLBACK_SPECIES : species,
                sp -> rl("textures/block/soul_vial/" + sp + "_soul.png"));
    }

    private static ResourceLocation haloTextureOf(PetSoulVialBlockEntity vial) {
        String species = vial.getSpeciesId();
        return HALO_TEXTURES.computeIfAbsent(species == null ? FALLBACK_SPECIES : species,
                sp -> rl("textures/block/soul_vial/" + sp + "_halo.png"));
    }

    /**
     * Only the body pass uses this type. The glass pass hands its own type to reRender.
     */
    @Override
    public RenderType getRenderType(PetSoulVialBlockEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Passada do corpo; o vidro usa o RenderType próprio da glassLayer().
        return RenderType.m_110458_(texture);
    }

    @Override
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // Saved before the facing rotation so the orb billboards can start from the unrotated
        // pose. The orb then looks the same whatever way the block faces.
        POSE_BEFORE_FACING.set(poseStack.m_85850_().m_252922_());
        NORMAL_BEFORE_FACING.set(poseStack.m_85850_().m_252943_());
        // Direções horizontais são invertidas antes da rotação padrão do bloco.
        Direction facing38 = facing.m_122434_().m_122479_()
                ? facing.m_122424_() : facing;
        // Only the facing passed to super is flipped. The matrices saved above are from before any
        // rotation.
        super.rotateBlock(facing38, poseStack);
    }

    /**
     * Roteia os bones: vidro SÓ na passada de vidro, corpo SÓ na passada de corpo;
     * {@code SOUL_BONE} nunca pela recursão (o orbe é desenhado pela layer do
     * núcleo+halo).
     */
    @Override
    public void renderRecursively(PoseStack poseStack, PetSoulVialBlockEntity animatable,
                                  GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        // The root bone (no parent) passes in both passes so recursion can reach its children. A
        // skipped bone's children are not reached through it, so a glass bone nested under a body
        // bone never draws in the glass pass.
        if (bone.getParent() != null) {
            String name = bone.getName();
            // The soul bone is skipped in both passes. Its children are never drawn either.
            if (SOUL_BONE.equals(name)) return;
            // The prefix match is case-sensitive. Any child bone whose name starts with "glass"
            // moves to the translucent pass.
            VialPass pass = name.startsWith(GLASS_BONE_PREFIX) ? VialPass.GLASS : VialPass.BODY;
            if (pass != currentPass) return;
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Orbe (halo + núcleo) como billboards voltados pra câmera, desenhados a partir da
     * matriz salva antes da rotação do bloco. O halo pulsa de intensidade e o núcleo
     * oscila levemente na vertical.
     */
    private void renderSoulFacingCamera(PetSoulVialBlockEntity vial, float partialTick,
                                        PoseStack poseStack, MultiBufferSource bufferSource) {
        // With no level the time is 0, so the halo and the nucleus stay still at a fixed phase.
        float time = vial.m_58904_() == null ? 0F
                : vial.m_58904_().m_46467_() + partialTick;
        // halo first (under), full brightness: lightmap fixed on top.
        float pulse = 0.5F + 0.5F * Mth.m_14031_(time * HALO_PULSE_SPEED);
        // pulse is expected in 0..1 here, which maps the intensity between HALO_MIN and HALO_MAX.
        float intensity = Mth.m_14179_(pulse, HALO_MIN, HALO_MAX);
        int halo = (int) (255 * intensity);
        billboard(poseStack, bufferSource.m_6299_(RenderType.m_110488_(haloTextureOf(vial))),
                HALO_CENTER_Y, HALO_HALF, halo);
        // nucleus: subtle bob, full brightness.
        double bob = Mth.m_14031_(time * SOUL_BOB_SPEED) * SOUL_BOB;
        billboard(poseStack, bufferSource.m_6299_(RenderType.m_110488_(soulTextureOf(vial))),
                SOUL_CENTER_Y + bob, SOUL_HALF, 255);
    }

    /** Quad fullbright (lightmap cheio, sem overlay, normal +Z) na altura y relativa ao bloco, voltado pra câmera. */
    private static void billboard(PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer buffer,
                                  double centerY, float half, int brightness) {
        // The matrices are overwritten below. They must be restored at the end, or the rotation is
        // lost for anything drawn later from this stack.
        poseStack.m_85836_();
        // volta à matriz salva antes da rotação do bloco
        poseStack.m_85850_().m_252922_().set(POSE_BEFORE_FACING);
        poseStack.m_85850_().m_252943_().set(NORMAL_BEFORE_FACING);
        // The lift is applied in the unrotated block space, so it is always straight up whatever
        // the facing.
        poseStack.m_85837_(0.0, centerY, 0.0);
        // gira o quad para a câmera
        poseStack.m_252781_(Minecraft.m_91087_().f_91063_.m_109153_().m_253121_());
        org.joml.Matrix4f pose = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normal = poseStack.m_85850_().m_252943_();
        // canônico UV: v0 = topo
        vertex(buffer, pose, normal, -half, -half, 1F, 1F, brightness);
        vertex(buffer, pose, normal, -half, half, 1F, 0F, brightness);
        vertex(buffer, pose, normal, half, half, 0F, 0F, brightness);
        vertex(buffer, pose, normal, half, -half, 0F, 1F, brightness);
        poseStack.m_85849_();
    }

    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer buffer,
                               org.joml.Matrix4f pose, org.joml.Matrix3f normal,
                               float x, float y, float u, float v, int c) {
        // 15728880 is the full lightmap value the class doc refers to. Brightness goes only to
        // RGB; alpha stays 255, so the halo dims but never fades out.
        buffer.m_252986_(pose, x, y, 0.0F).m_6122_(c, c, c, 255)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880).m_252939_(normal, 0F, 0F, 1F).m_5752_();
    }

    /** Layer do orbe: quad voltado pra câmera na textura por espécie em LUZ CHEIA. */
    private GeoRenderLayer<PetSoulVialBlockEntity> soulLayer() {
        return new GeoRenderLayer<>(this) {
            @Override
            public void render(PoseStack poseStack, PetSoulVialBlockEntity animatable,
                               BakedGeoModel bakedModel, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer,
                               float partialTick, int packedLight, int packedOverlay) {
                renderSoulFacingCamera(animatable, partialTick, poseStack, bufferSource);
            }
        };
    }

    /**
     * Layer do vidro: segunda passada do MESMO geo renderizando só os bones de vidro
     * (filtrados em {@link #renderRecursively}), em RenderType translúcido com a textura
     * corrente por espécie e cor branca.
     */
    private GeoRenderLayer<PetSoulVialBlockEntity> glassLayer() {
        return new GeoRenderLayer<>(this) {
            @Override
            public void render(PoseStack poseStack, PetSoulVialBlockEntity animatable,
                               BakedGeoModel bakedModel, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer,
                               float partialTick, int packedLight, int packedOverlay) {
                // The glass uses the same species texture as the body; only the RenderType
                // differs.
                RenderType glassType = RenderType.m_110473_(textureOf(animatable));
                // Set just before reRender and reset in finally. An exception inside reRender
                // therefore can't leave GLASS set and hide the body on the next render.
                currentPass = VialPass.GLASS;
                try {
                    this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
                            glassType, bufferSource.m_6299_(glassType),
                            partialTick, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
                } finally {
                    currentPass = VialPass.BODY; // a próxima passada começa no corpo
                }
            }
        };
    }

    /**
     * Every resource in this class lives in this namespace.
     */
    private static ResourceLocation rl(String path) {
        return new ResourceLocation("aylelrpgpets", path);
    }
}
