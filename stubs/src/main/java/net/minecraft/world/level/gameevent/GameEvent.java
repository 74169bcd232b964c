// Stand-in for Minecraft's GameEvent: named world events (nothing listens to them here).
package net.minecraft.world.level.gameevent;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
    /**
     * This is a plain instance that is not entered in any registry, unlike Minecraft's registered
     * game events.
     */
    public static final GameEvent f_157797_ = new GameEvent("block_place", 16);

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    @Override
    public String toString() {
        return "Game Event{ " + name + " , " + notificationRadius + "}";
    }

    public record Context(@Nullable Entity f_223711_, @Nullable BlockState f_223712_) {

        /** of(entity, state). */
        public static Context m_223719_(@Nullable Entity entity, @Nullable BlockState state) {
            return new Context(entity, state);
        }
    }
}
