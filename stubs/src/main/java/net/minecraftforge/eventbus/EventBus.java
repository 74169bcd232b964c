// Stand-in for Forge's event bus implementation: keeps listeners and dispatches by type, priority, cancel state and generic type.
package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled,
                            Class<?> genericFilter, Consumer<Event> invoker, long order) {
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registeredTargets = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Class<?>, Listener[]> cache = new ConcurrentHashMap<>();
    private long nextOrder;

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public synchronized void register(Object target) {
        if (!registeredTargets.add(target)) return;
        if (target instanceof Class<?> cls) {
            for (Method m : cls.getDeclaredMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) {
                    addMethod(null, m);
                }
            }
        } else {
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (!Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) {
                        addMethod(target, m);
                    }
                }
            }
        }
    }

    private void addMethod(Object owner, Method m) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event argument");
        }
        SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
        Class<?> filter = null;
        Type generic = m.getGenericParameterTypes()[0];
        if (GenericEvent.class.isAssignableFrom(params[0]) && generic instanceof ParameterizedType pt) {
            filter = rawClass(pt.getActualTypeArguments()[0]);
        }
        m.setAccessible(true);
        Consumer<Event> invoker = event -> {
            try {
                m.invoke(owner, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) throw re;
                if (cause instanceof Error err) throw err;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        };
        add(params[0], ann.priority(), ann.receiveCanceled(), filter, invoker);
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class<?> c) return c;
        if (t instanceof ParameterizedType p) return rawClass(p.getRawType());
        return null;
    }

    @Override
    public <T extends Event> void addListener(ListenerFunction<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, ListenerFunction<T> consumer) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) eventTypeOf(consumer);
        addListener(priority, false, type, consumer);
    }

    @Override
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled,
                                                           Class<T> eventType, Consumer<T> consumer) {
        // Forge's addListener refuses GenericEvent types and points to addGenericListener; this
        // stub accepts them with no filter, so such a listener gets events of every generic type.
        add(eventType, priority, receiveCancelled, null, event -> consumer.accept(eventType.cast(event)));
    }

    private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled,
                                  Class<?> filter, Consumer<Event> invoker) {
        listeners.add(new Listener(type, priority, receiveCanceled, filter, invoker, nextOrder++));
        cache.clear();
    }

    /** Finds the event class a listener lambda or method reference takes. */
    static Class<?> eventTypeOf(Object consumer) {
        Class<?> lambdaClass = consumer.getClass();
        try {
            Method writeReplace = lambdaClass.getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            SerializedLambda sl = (SerializedLambda) writeReplace.invoke(consumer);
            String desc = sl.getInstantiatedMethodType();
            int start = desc.indexOf("(L");
            int end = desc.indexOf(';', start);
            if (start >= 0 && end > start) {
                String cls = desc.substring(start + 2, end).replace('/', '.');
                return Class.forName(cls, false, lambdaClass.getClassLoader());
            }
        } catch (NoSuchMethodException e) {
            // not a lambda: look at the class's own accept method below
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("Cannot resolve the event type of listener " + consumer, e);
        }
        for (Method m : lambdaClass.getMethods()) {
            if (m.getName().equals("accept") && m.getParameterCount() == 1 && !m.isBridge()
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                return m.getParameterTypes()[0];
            }
        }
        throw new IllegalArgumentException("Cannot resolve the event type of listener " + consumer
                + "; use addListener(priority, receiveCancelled, eventClass, consumer)");
    }

    @Override
    public boolean post(Event event) {
        Listener[] targets = cache.computeIfAbsent(event.getClass(), this::collect);
        for (Listener l : targets) {
            if (l.genericFilter() != null) {
                if (!(event instanceof GenericEvent<?> ge) || ge.getGenericType() != l.genericFilter()) continue;
            }
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.invoker().accept(event);
        }
        return event.isCanceled();
    }

    private synchronized Listener[] collect(Class<?> eventClass) {
        List<Listener> out = new ArrayList<>();
        for (Listener l : listeners) {
            if (l.eventType().isAssignableFrom(eventClass)) out.add(l);
        }
        out.sort(Comparator.comparingInt((Listener l) -> l.priority().ordinal()).thenComparingLong(Listener::order));
        return out.toArray(new Listener[0]);
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }
}
