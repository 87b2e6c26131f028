// Stand-in for the Paper 1.21 API interface org.bukkit.WorldBorder: only the members this project
// calls.
package org.bukkit;

public interface WorldBorder {
    double getSize();

    Location getCenter();

    boolean isInside(Location location);
}
