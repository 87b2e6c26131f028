// Part of the stand-in server (not Paper API): a flat world whose blocks are computed from y
// alone: the overworld (bedrock, stone, dirt, grass, air) or the nether (bedrock floor,
// netherrack, air, bedrock roof); a square world border centred on 0,0.
package dev.standin.server;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;

final class WorldImpl implements World {
    private final String name;
    private final Environment environment;
    private final int minHeight;
    private final int maxHeight;
    private final int seaLevel;
    private final double spawnX;
    private final double spawnY;
    private final double spawnZ;
    private final WorldBorder border;

    WorldImpl(String name, Environment environment, int minHeight, int maxHeight, int seaLevel,
              double spawnX, double spawnY, double spawnZ, double borderSize) {
        this.name = name;
        this.environment = environment;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.seaLevel = seaLevel;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.spawnZ = spawnZ;
        // The border is fixed: centre 0,0 and the given width, never resized.
        this.border = new WorldBorderImpl(this, 0, 0, borderSize);
    }

    static WorldImpl overworld() {
        // Unlike a vanilla world, both worlds get a 10000-block border, so isInside is false past
        // 5000 blocks from 0,0 on x or z.
        return new WorldImpl("world", Environment.NORMAL, -64, 320, 63, 0.5, 65, 0.5, 10000);
    }

    static WorldImpl nether() {
        return new WorldImpl("world_nether", Environment.NETHER, 0, 128, 32, 0.5, 32, 0.5, 10000);
    }

    /** The block type at a height (the same in every column). */
    Material typeAt(int y) {
        if (y < minHeight || y >= maxHeight) {
            return Material.VOID_AIR;
        }
        if (environment == Environment.NETHER) {
            if (y == minHeight || y == maxHeight - 1) {
                return Material.BEDROCK;
            }
            return y <= 31 ? Material.NETHERRACK : Material.AIR;
        }
        if (y == minHeight) {
            return Material.BEDROCK;
        }
        if (y <= 60) {
            return Material.STONE;
        }
        if (y <= 63) {
            return Material.DIRT;
        }
        return y == 64 ? Material.GRASS_BLOCK : Material.AIR;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, spawnX, spawnY, spawnZ);
    }

    @Override
    public WorldBorder getWorldBorder() {
        return border;
    }

    @Override
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean gen) {
        // The future is already complete when returned, and each call makes a new chunk object;
        // Paper may finish the load later.
        return CompletableFuture.completedFuture(new ChunkImpl(this, x, z));
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockImpl(this, x, y, z);
    }

    /** The highest block that is not air. */
    @Override
    public Block getHighestBlockAt(int x, int z) {
        for (int y = maxHeight - 1; y > minHeight; y--) {
            if (!typeAt(y).isAir()) {
                return new BlockImpl(this, x, y, z);
            }
        }
        return new BlockImpl(this, x, minHeight, z);
    }

    @Override
    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public int getMinHeight() {
        return minHeight;
    }

    @Override
    public int getSeaLevel() {
        return seaLevel;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        // Nobody watches particles on the stand-in.
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }

    private record ChunkImpl(World world, int x, int z) implements Chunk {
        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return world;
        }
    }

    private record WorldBorderImpl(World world, double centerX, double centerZ, double size) implements WorldBorder {
        @Override
        public double getSize() {
            return size;
        }

        @Override
        public Location getCenter() {
            return new Location(world, centerX, 0, centerZ);
        }

        @Override
        public boolean isInside(Location location) {
            double radius = size / 2;
            return location.getWorld() == world && Math.abs(location.getX() - centerX) <= radius
                    && Math.abs(location.getZ() - centerZ) <= radius;
        }
    }
}
