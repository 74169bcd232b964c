// Stand-in for GeckoLib's AnimationProcessor: the model's bones by name (empty until bones are registered).
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {

    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    public CoreGeoBone getBone(String boneName) {
        return bones.get(boneName);
    }

    public void registerBone(CoreGeoBone bone) {
        bones.put(bone.getName(), bone);
    }
}
