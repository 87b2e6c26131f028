// Part of the stand-in server (not Paper API): the plug-ins by name (case-insensitive) and their
// listeners. An event reaches every @EventHandler method whose parameter type it is an instance
// of, in priority order (LOWEST..MONITOR, then registration order), honouring ignoreCancelled.
// As on a real server, an event class with a handler list of its own (PlayerTeleportEvent) does
// not reach handlers of its superclass (PlayerMoveEvent).
package dev.standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Holds plug-ins under lower-cased names and keeps one flat list of reflected handler methods,
 * which callEvent filters and sorts on every call instead of keeping a handler list per event
 * class.
 */
final class PluginManagerImpl implements PluginManager {
    private record Registered(Plugin plugin, Listener listener, Method method, Class<?> eventType,
                              EventPriority priority, boolean ignoreCancelled, long order) {
    }

    /** Event classes that have their own handler list although they extend a listenable event. */
    private static final Set<Class<?>> OWN_HANDLER_LIST = Set.of(PlayerTeleportEvent.class);

    private final ServerImpl server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registered> listeners = new ArrayList<>();
    private long order;

    PluginManagerImpl(ServerImpl server) {
        this.server = server;
    }

    synchronized void add(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
    }

    synchronized void remove(Plugin plugin) {
        plugins.values().removeIf(existing -> existing == plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return name == null ? null : plugins.get(name.replace(' ', '_').toLowerCase(Locale.ROOT));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && getPlugin(plugin.getName()) == plugin && plugin.isEnabled();
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        if (plugin == null || !plugin.isEnabled()) {
            // A disabled plug-in gets IllegalStateException here, where Bukkit's
            // SimplePluginManager throws IllegalPluginAccessException.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>();
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                methods.add(method);
            }
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                server.output().line("[server] ", "WARN " + plugin.getName() + " tried to register an invalid"
                        + " EventHandler method " + method + " in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            listeners.add(new Registered(plugin, listener, method, parameters[0], handler.priority(),
                    handler.ignoreCancelled(), order++));
        }
    }

    synchronized void unregisterAll(Plugin plugin) {
        listeners.removeIf(registered -> registered.plugin() == plugin);
    }

    private static boolean reaches(Class<?> eventClass, Class<?> handlerType) {
        if (!handlerType.isAssignableFrom(eventClass)) {
            return false;
        }
        for (Class<?> type = eventClass; type != null && type != handlerType; type = type.getSuperclass()) {
            if (OWN_HANDLER_LIST.contains(type)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void callEvent(Event event) {
        List<Registered> targets = new ArrayList<>();
        synchronized (this) {
            for (Registered registered : listeners) {
                if (reaches(event.getClass(), registered.eventType())) {
                    targets.add(registered);
                }
            }
        }
        targets.sort(Comparator.comparingInt((Registered registered) -> registered.priority().getSlot())
                .thenComparingLong(Registered::order));
        for (Registered registered : targets) {
            if (registered.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            if (!registered.plugin().isEnabled()) {
                continue;
            }
            try {
                registered.method().invoke(registered.listener(), event);
            } catch (InvocationTargetException error) {
                server.reportError("Could not pass event " + event.getEventName() + " to "
                        + registered.plugin().getName(), error.getCause());
            } catch (IllegalAccessException error) {
                server.reportError("Could not pass event " + event.getEventName() + " to "
                        + registered.plugin().getName(), error);
            }
        }
    }
}
