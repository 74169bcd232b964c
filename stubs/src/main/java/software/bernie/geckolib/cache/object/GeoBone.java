// Stand-in for GeckoLib's GeoBone: a baked bone with a parent, children and a rotation.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {

    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX;
    private float rotY;

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            // The bone joins its parent's child list here, while GeckoLib's constructor leaves
            // that to the model baker.
            parent.children.add(this);
        }
    }

    @Override public String getName() { return name; }
    @Override public GeoBone getParent() { return parent; }
    public List<GeoBone> getChildBones() { return children; }
    @Override public float getRotX() { return rotX; }
    @Override public float getRotY() { return rotY; }
    @Override public void setRotX(float value) { rotX = value; }
    @Override public void setRotY(float value) { rotY = value; }
}
