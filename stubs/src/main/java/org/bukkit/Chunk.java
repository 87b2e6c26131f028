// Stand-in for the Paper 1.21 API interface org.bukkit.Chunk: only the members this project calls.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();
}
