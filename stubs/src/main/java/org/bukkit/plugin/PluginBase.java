// Stand-in for the Paper 1.21 API abstract class org.bukkit.plugin.PluginBase: names a plugin by
// its metadata and compares plugins by name.
package org.bukkit.plugin;

public abstract class PluginBase implements Plugin {
    @Override
    public final String getName() {
        return getPluginMeta().getName();
    }

    @Override
    public final int hashCode() {
        return getName().hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || obj instanceof Plugin other && getName().equals(other.getName());
    }
}
