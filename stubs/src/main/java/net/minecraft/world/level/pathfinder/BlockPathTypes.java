// Stand-in for Minecraft's BlockPathTypes: the kinds of spots a mob may stand on or cross, each with a default path malus.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    WATER(8.0F),
    LAVA(-1.0F),
    LEAVES(-1.0F),
    DANGER_FIRE(8.0F),
    DAMAGE_FIRE(16.0F);

    private final float malus;

    BlockPathTypes(float malus) {
        this.malus = malus;
    }

    // getMalus
    public float m_77124_() {
        return malus;
    }
}
