// Stand-in for GeckoLib's GeoModel: names an animatable's geometry, texture and animations; holds its bone processor.
package software.bernie.geckolib.model;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {

    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** The baked model for a geometry file: the stand-in loads no geometry, so it has no bones. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return new BakedGeoModel(new ArrayList<>());
    }
}
