// Stand-in for Minecraft's Options: the client flags the mod reads and the registered key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {

    /** hideGui (F1). */
    public boolean f_92062_;
    /** renderDebug (F3). */
    public boolean f_92063_;

    private final List<KeyMapping> keyMappings = new ArrayList<>();

    /** Adds a mapping to the controls list (what RegisterKeyMappingsEvent does). */
    public void registerKeyMapping(KeyMapping mapping) {
        if (!keyMappings.contains(mapping)) {
            keyMappings.add(mapping);
        }
    }

    public List<KeyMapping> keyMappings() {
        return List.copyOf(keyMappings);
    }
}
