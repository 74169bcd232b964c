// Stand-in for GeckoLib's EntityModelData: the look angles a renderer hands to an entity's animations.
package software.bernie.geckolib.model.data;

public record EntityModelData(float netHeadYaw, float headPitch) {
}
