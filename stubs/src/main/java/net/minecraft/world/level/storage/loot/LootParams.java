// Stand-in for Minecraft's LootParams: the level and the values handed to loot (drops, chest loot).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    public LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = Map.copyOf(params);
        this.luck = luck;
    }

    /** getLevel. */
    public ServerLevel m_287258_() {
        return level;
    }

    /** hasParam. */
    public boolean m_287228_(LootContextParam<?> param) {
        return params.containsKey(param);
    }

    /** getParameter: throws when absent. */
    @SuppressWarnings("unchecked")
    public <T> T m_287261_(LootContextParam<T> param) {
        Object value = params.get(param);
        if (value == null) {
            throw new NoSuchElementException(param.toString());
        }
        return (T) value;
    }

    /** getParamOrNull. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T m_287251_(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    /** getLuck. */
    public float m_287214_() {
        return luck;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        /** getLevel. */
        public ServerLevel m_287258_() {
            return level;
        }

        /** withParameter. */
        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** withOptionalParameter: null leaves it out. */
        public <T> Builder m_287289_(LootContextParam<T> param, @Nullable T value) {
            if (value == null) {
                params.remove(param);
            } else {
                params.put(param, value);
            }
            return this;
        }

        /** getParameter: throws when absent. */
        @SuppressWarnings("unchecked")
        public <T> T m_287159_(LootContextParam<T> param) {
            Object value = params.get(param);
            if (value == null) {
                throw new NoSuchElementException(param.toString());
            }
            return (T) value;
        }

        /** Internal: the finished parameters. */
        public LootParams build() {
            // This build checks no required parameter set, and luck is always 0 because this
            // builder has no luck setter; Minecraft's Builder.create(LootContextParamSet) rejects
            // missing required parameters, and its withLuck sets the luck.
            return new LootParams(level, params, luck);
        }
    }
}
