// Stand-in for GeckoLib's AutoGlowingGeoLayer: the emissive pass over a "_glowmask" texture; nothing is drawn.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {

    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        ResourceLocation texture = renderer.getGeoModel().getTextureResource(animatable);
        String path = texture.m_135815_();
        if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - 4);
        }
        RenderType glowType = RenderType.m_110488_(new ResourceLocation(texture.m_135827_(), path + "_glowmask.png"));
        renderer.reRender(bakedModel, poseStack, bufferSource, animatable, glowType, bufferSource.m_6299_(glowType),
                partialTick, 15728880, packedOverlay, 1f, 1f, 1f, 1f);
    }
}
