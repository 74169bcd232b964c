// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape (unused by the plain stand-in).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
