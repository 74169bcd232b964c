// Stand-in for GeckoLib's GeoBlockRenderer: layers, block rotation and the render steps of an animated block entity; nothing is drawn.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Quaternionf;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T> {

    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoBlockRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    /** Turns the pose to the block's facing (about the block's centre). */
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        float degrees = switch (facing.name()) {
            case "SOUTH" -> 180f;
            case "WEST" -> 90f;
            case "EAST" -> -90f;
            // UP and DOWN land here and get no turn, while GeckoLib tilts the model 90 degrees
            // about the X axis for those facings.
            default -> 0f;
        };
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(degrees)));
    }

    @Override
    public void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                        int packedLight, int packedOverlay) {
        AnimationState<T> state = new AnimationState<>(blockEntity, partialTick, false);
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0, 0.5);
        // The stand-in keeps no facing lookup for block states: block entities render facing north.
        rotateBlock(Direction.NORTH, poseStack);
        renderAnimatable(poseStack, blockEntity, System.identityHashCode(blockEntity), state, renderLayers,
                bufferSource, partialTick, packedLight, packedOverlay);
        poseStack.m_85849_();
    }
}
