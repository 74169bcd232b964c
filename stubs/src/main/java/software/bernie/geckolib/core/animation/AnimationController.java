// Stand-in for GeckoLib's AnimationController: keeps the animation its handler asks for and its triggered clips; nothing is animated.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {

    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    private String triggeredAnimation;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public String getName() {
        return name;
    }

    /** Starts a registered triggerable clip; false when no clip has that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredAnimation = animName;
        currentAnimation = animation;
        return true;
    }

    /** Asks the handler which animation to play now; a triggered clip stays current until it is replaced. */
    public PlayState process(AnimationState<T> state) {
        state.withController(this);
        PlayState result = stateHandler.handle(state);
        if (result == PlayState.STOP && triggeredAnimation == null) {
            currentAnimation = null;
        }
        return result;
    }

    void setAnimation(RawAnimation animation) {
        if (triggeredAnimation == null) {
            currentAnimation = animation;
        }
    }

    public RawAnimation getCurrentAnimation() {
        return currentAnimation;
    }

    public String getTriggeredAnimation() {
        return triggeredAnimation;
    }

    /** Decides which animation the controller plays this frame. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
