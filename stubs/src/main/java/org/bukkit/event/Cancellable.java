// Stand-in for the Paper 1.21 API interface org.bukkit.event.Cancellable.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
