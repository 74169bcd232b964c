// Stand-in for GeckoLib's CoreGeoBone: a named model bone with a parent and a rotation.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {

    String getName();

    CoreGeoBone getParent();

    float getRotX();

    float getRotY();

    void setRotX(float value);

    void setRotY(float value);
}
