// Stand-in for the Paper 1.21 API interface org.bukkit.block.Block: only the members this project
// calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    Block getRelative(BlockFace face);

    Block getRelative(BlockFace face, int distance);

    Block getRelative(int modX, int modY, int modZ);

    boolean isPassable();

    boolean isEmpty();

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Location getLocation();
}
