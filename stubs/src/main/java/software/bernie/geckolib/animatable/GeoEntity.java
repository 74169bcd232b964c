// Stand-in for GeckoLib's GeoEntity: an animated entity; triggerAnim starts a named clip on its controller.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoEntity extends GeoAnimatable {

    default void triggerAnim(String controllerName, String animName) {
        long id = this instanceof Entity entity ? entity.m_19879_() : 0L;
        getAnimatableInstanceCache().getManagerForId(id).tryTriggerAnimation(controllerName, animName);
    }
}
