// Stand-in for Minecraft's GameEvent: named world events (nothing listens to them here).
package net.minecraft.world.level.gameevent;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
    public static final GameEvent f_157797_ = new GameEvent("block_place", 16);
    public static final GameEvent f_157794_ = new GameEvent("block_destroy", 16);

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    /** getName. */
    public String m_157821_() {
        return name;
    }

    /** getNotificationRadius. */
    public int m_157827_() {
        return notificationRadius;
    }

    @Override
    public String toString() {
        return "Game Event{ " + name + " , " + notificationRadius + "}";
    }

    public record Context(@Nullable Entity f_223711_, @Nullable BlockState f_223712_) {
        /** of(entity). */
        public static Context m_223717_(@Nullable Entity entity) {
            return new Context(entity, null);
        }

        /** of(state). */
        public static Context m_223722_(BlockState state) {
            return new Context(null, state);
        }

        /** of(entity, state). */
        public static Context m_223719_(@Nullable Entity entity, @Nullable BlockState state) {
            return new Context(entity, state);
        }
    }
}
