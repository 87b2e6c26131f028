// Stand-in for the Paper 1.21 API interface org.bukkit.plugin.PluginManager: only the members this
// project (and the stand-in server) call.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    boolean isPluginEnabled(Plugin plugin);

    void callEvent(Event event);

    void registerEvents(Listener listener, Plugin plugin);
}
