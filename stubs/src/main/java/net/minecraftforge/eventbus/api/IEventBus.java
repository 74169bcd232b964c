// Stand-in for Forge's IEventBus: register listeners (annotated classes/objects, lambdas) and post events to them.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    /** The event type is read from the lambda or method reference itself. */
    <T extends Event> void addListener(ListenerFunction<T> consumer);

    <T extends Event> void addListener(EventPriority priority, ListenerFunction<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Returns true when the event ended up cancelled. */
    boolean post(Event event);

    /** A listener lambda the bus can inspect for its parameter type. */
    @FunctionalInterface
    interface ListenerFunction<T> extends Consumer<T>, Serializable {
    }
}
