// Stand-in for the Paper 1.21 API interface org.bukkit.World: only the members this project
// calls.
package org.bukkit;

import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Block;

public interface World {
    String getName();

    Environment getEnvironment();

    Location getSpawnLocation();

    WorldBorder getWorldBorder();

    CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean gen);

    Block getBlockAt(int x, int y, int z);

    Block getHighestBlockAt(int x, int z);

    int getMaxHeight();

    int getMinHeight();

    int getSeaLevel();

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                       double offsetZ, double extra);

    enum Environment {
        NORMAL,
        NETHER,
        THE_END,
        CUSTOM
    }
}
