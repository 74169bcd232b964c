// Stand-in for GeckoLib's GeoRenderer: the render steps GeckoLib renderers share; nothing is drawn.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderer<T extends GeoAnimatable> {

    GeoModel<T> getGeoModel();

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource,
                                     float partialTick) {
        return RenderType.m_110458_(texture);
    }

    default Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    /** One render of an animatable: runs its controllers and the model's custom animations, then walks bones and layers. */
    default void renderAnimatable(PoseStack poseStack, T animatable, long instanceId, AnimationState<T> state,
                                  List<GeoRenderLayer<T>> layers, MultiBufferSource bufferSource,
                                  float partialTick, int packedLight, int packedOverlay) {
        GeoModel<T> model = getGeoModel();
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<?> controller : manager.getControllers()) {
            @SuppressWarnings("unchecked")
            AnimationController<T> typed = (AnimationController<T>) controller;
            typed.process(state);
        }
        model.setCustomAnimations(animatable, instanceId, state);
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        RenderType renderType = getRenderType(animatable, model.getTextureResource(animatable), bufferSource, partialTick);
        Color color = getRenderColor(animatable, partialTick, packedLight);
        float alpha = (color.argbInt() >>> 24) / 255f;
        VertexConsumer buffer = renderType == null ? null : bufferSource.m_6299_(renderType);
        poseStack.m_85836_();
        for (GeoBone bone : baked.topLevelBones()) {
            // Only the render colour's alpha is passed on, with red, green and blue fixed at 1;
            // GeckoLib passes all four channels of the colour.
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, false, partialTick,
                    packedLight, packedOverlay, 1f, 1f, 1f, alpha);
        }
        for (GeoRenderLayer<T> layer : layers) {
            layer.render(poseStack, animatable, baked, renderType, bufferSource, buffer, partialTick,
                    packedLight, packedOverlay);
        }
        poseStack.m_85849_();
    }

    /** Walks the model's bones again with another render type (used by layers). */
    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                          RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                          int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, true, partialTick,
                    packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    /** Visits a bone and its children; nothing is drawn. */
    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                   MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                   float partialTick, int packedLight, int packedOverlay,
                                   float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        // No bone transform is applied and no cube is drawn, and hidden bones and their children
        // are still visited; GeckoLib moves the pose by each bone's pivot, rotation and scale and
        // skips hidden ones.
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }
}
