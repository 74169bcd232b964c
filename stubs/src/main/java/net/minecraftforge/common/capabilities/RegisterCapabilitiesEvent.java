// Stand-in for Forge's RegisterCapabilitiesEvent: fired on the mod bus so mods declare their capability types.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    private final List<Class<?>> registered = new ArrayList<>();

    public <T> void register(Class<T> type) {
        registered.add(type);
    }

    public List<Class<?>> getRegistered() {
        return Collections.unmodifiableList(registered);
    }
}
