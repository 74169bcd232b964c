// Stand-in for Minecraft's Enemy: marker for mobs that are hostile to players.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
