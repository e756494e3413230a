// Stand-in for FML's EventBus, written from this project's calls: @SubscribeEvent listeners
// called in priority order. An object registers its public instance listeners, a Class its public
// static ones; a listener for an event class also gets its subclasses; a generic event reaches only
// listeners whose type argument matches; canceled events skip listeners without receiveCanceled.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.common.Loader;

public class EventBus {

    private static final class Listener {
        final Object target;
        final Method method;
        final Class<?> eventType;
        final Type filter;
        final SubscribeEvent info;
        final String owner;

        Listener(Object target, Method method, Class<?> eventType, Type filter, SubscribeEvent info, String owner) {
            this.target = target;
            this.method = method;
            this.eventType = eventType;
            this.filter = filter;
            this.info = info;
            this.owner = owner;
        }
    }

    private final Map<Object, List<Listener>> byTarget = new IdentityHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void register(Object target) {
        if (byTarget.containsKey(target)) return;
        boolean isStatic = target instanceof Class;
        Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
        List<Listener> mine = new ArrayList<>();
        for (Method m : cls.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) != isStatic) continue;
            SubscribeEvent info = findAnnotation(cls, m);
            if (info == null) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
            }
            Type filter = null;
            if (GenericEvent.class.isAssignableFrom(params[0])) {
                Type p = m.getGenericParameterTypes()[0];
                if (p instanceof ParameterizedType) {
                    filter = ((ParameterizedType) p).getActualTypeArguments()[0];
                    if (filter instanceof ParameterizedType) filter = ((ParameterizedType) filter).getRawType();
                }
            }
            m.setAccessible(true);
            mine.add(new Listener(isStatic ? null : target, m, params[0], filter, info, Loader.instance().activeModId()));
        }
        byTarget.put(target, mine);
        listeners.addAll(mine);
    }

    public void unregister(Object target) {
        List<Listener> mine = byTarget.remove(target);
        if (mine != null) listeners.removeAll(mine);
    }

    // Returns true when the event was canceled.
    public boolean post(Event event) {
        List<Listener> hit = new ArrayList<>();
        for (Listener l : listeners) {
            if (!l.eventType.isInstance(event)) continue;
            if (l.filter != null && ((GenericEvent<?>) event).getGenericType() != l.filter) continue;
            hit.add(l);
        }
        // By priority; within one priority, listeners of a superclass event before those of a
        // subclass, then in registration order (the sort is stable).
        Collections.sort(hit, (a, b) -> a.info.priority() != b.info.priority()
                ? a.info.priority().compareTo(b.info.priority())
                : Integer.compare(depth(a.eventType), depth(b.eventType)));
        for (Listener l : hit) {
            if (event.isCanceled() && !l.info.receiveCanceled()) continue;
            String prev = Loader.instance().setActiveModId(l.owner);
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof RuntimeException) throw (RuntimeException) t;
                if (t instanceof Error) throw (Error) t;
                throw new RuntimeException(t);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } finally {
                Loader.instance().setActiveModId(prev);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    // The @SubscribeEvent on the method, or on the method it overrides in a supertype.
    private static SubscribeEvent findAnnotation(Class<?> cls, Method m) {
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            types.add(c);
            Collections.addAll(types, c.getInterfaces());
        }
        for (Class<?> c : types) {
            try {
                SubscribeEvent a = c.getDeclaredMethod(m.getName(), m.getParameterTypes()).getAnnotation(SubscribeEvent.class);
                if (a != null) return a;
            } catch (NoSuchMethodException e) {
                // not declared here
            }
        }
        return null;
    }

    private static int depth(Class<?> c) {
        int d = 0;
        for (; c != null; c = c.getSuperclass()) d++;
        return d;
    }
}
