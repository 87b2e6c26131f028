// Part of the stand-in server (not Paper API): one block of a stand-in world.
package dev.standin.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

record BlockImpl(WorldImpl world, int x, int y, int z) implements Block {
    @Override
    public Material getType() {
        // The block type depends only on the height here, so every column is alike. A real world
        // stores each block separately.
        return world.typeAt(y);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    @Override
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new BlockImpl(world, x + modX, y + modY, z + modZ);
    }

    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
