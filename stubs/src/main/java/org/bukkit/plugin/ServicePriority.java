// Stand-in for the Paper 1.21 API enum org.bukkit.plugin.ServicePriority.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
