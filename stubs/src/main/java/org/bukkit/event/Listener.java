// Stand-in for the Paper 1.21 API interface org.bukkit.event.Listener: a marker for classes with
// @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
