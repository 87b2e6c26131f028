/*
 * Finds a random safe landing spot in a world for a player, asynchronously. find marks the player
 * as searching and starts a chain of attempts; each attempt picks a point in a ring around a
 * center, retries at once if it lies outside the world border, otherwise loads that chunk
 * asynchronously and checks the column for solid ground with two free blocks above. The future
 * completes with the location, or with null once all attempts are used, and the searching mark is
 * removed when it completes.
 */
package com.jp.teleport.service;

import com.jp.teleport.JPTeleport;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public final class RtpService {

    /**
     * Ground types that are never landed on, even when solid; leaves are rejected separately by
     * name.
     */
    private static final Set<Material> UNSAFE_GROUND = EnumSet.of(
            Material.LAVA,
            Material.WATER,
            Material.MAGMA_BLOCK,
            Material.CACTUS,
            Material.FIRE,
            Material.SOUL_FIRE,
            Material.CAMPFIRE,
            Material.SOUL_CAMPFIRE,
            Material.POWDER_SNOW,
            Material.SWEET_BERRY_BUSH,
            Material.POINTED_DRIPSTONE,
            Material.WITHER_ROSE,
            Material.BUBBLE_COLUMN,
            Material.KELP,
            Material.SEAGRASS,
            Material.TALL_SEAGRASS,
            Material.COBWEB,
            Material.BEDROCK
    );

    private final JPTeleport plugin;
    /**
     * Players with a search in progress; entries are added in find and removed when its future
     * completes.
     */
    private final Set<UUID> searching = new HashSet<>();

    public RtpService(JPTeleport plugin) {
        this.plugin = plugin;
    }

    public boolean isSearching(Player player) {
        return this.searching.contains(player.getUniqueId());
    }

    public CompletableFuture<Location> find(Player player, World world) {
        this.searching.add(player.getUniqueId());
        int attempts = Math.max(1, this.plugin.getConfig().getInt("rtp.attempts", 25));
        CompletableFuture<Location> result = new CompletableFuture<>();
        attempt(world, attempts, result);
        // Returns the future made by whenComplete, so the searching mark is already cleared by the
        // time callers' own stages on it run.
        return result.whenComplete((location, throwable) -> this.searching.remove(player.getUniqueId()));
    }

    private void attempt(World world, int remaining, CompletableFuture<Location> result) {
        // All attempts used up: completing with null signals that no spot was found.
        if (remaining <= 0) {
            result.complete(null);
            return;
        }

        int min = Math.max(0, this.plugin.getConfig().getInt("rtp.min-radius", 250));
        // Kept at least one above min so the random bound below is positive; min 250 and max 100
        // gives a ring from 250 to 251.
        int max = Math.max(min + 1, this.plugin.getConfig().getInt("rtp.max-radius", 2000));
        Location center = world.getSpawnLocation();
        // Both center-x and center-z must be set to replace the world spawn as the center.
        if (this.plugin.getConfig().contains("rtp.center-x") && this.plugin.getConfig().contains("rtp.center-z")) {
            center = new Location(world, this.plugin.getConfig().getInt("rtp.center-x"), 64, this.plugin.getConfig().getInt("rtp.center-z"));
        }

        ThreadLocalRandom random = ThreadLocalRandom.current();
        double angle = random.nextDouble(Math.PI * 2);
        // Uniform in [min, max); with the defaults the point lands between 250 and 2000 blocks
        // from the center.
        double distance = min + random.nextDouble(max - min);
        int x = center.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
        int z = center.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);

        WorldBorder border = world.getWorldBorder();
        if (!border.isInside(new Location(world, x + 0.5, 64, z + 0.5))) {
            // Retried without loading anything, since a point outside the border is rejected
            // before any chunk work.
            attempt(world, remaining - 1, result);
            return;
        }

        // Block to chunk coordinates; the arithmetic shift floors, so x = -17 lands in chunk -2,
        // and the true flag lets the chunk be generated.
        world.getChunkAtAsync(x >> 4, z >> 4, true).whenComplete((chunk, throwable) -> {
            if (throwable != null || chunk == null) {
                // A failed or empty chunk load costs one attempt instead of failing the whole
                // search.
                attempt(world, remaining - 1, result);
                return;
            }

            Location safe = check(world, x, z);
            if (safe != null) {
                result.complete(safe);
            } else {
                attempt(world, remaining - 1, result);
            }
        });
    }

    private Location check(World world, int x, int z) {
        Block ground;
        if (world.getEnvironment() == World.Environment.NETHER) {
            ground = null;
            // Scanning starts no higher than y 120, so a spot on the Nether roof is not chosen.
            int top = Math.min(world.getMaxHeight() - 1, 120);
            // Looks downward for the first solid block with two passable blocks above it, stopping
            // above the world's lowest layers.
            for (int y = top; y > world.getMinHeight() + 1; y--) {
                Block block = world.getBlockAt(x, y, z);
                if (block.getType().isSolid()
                        && block.getRelative(BlockFace.UP).isPassable()
                        && block.getRelative(BlockFace.UP, 2).isPassable()) {
                    ground = block;
                    break;
                }
            }
            if (ground == null) {
                return null;
            }
        } else {
            // Outside the Nether the highest block of the column is taken as ground.
            ground = world.getHighestBlockAt(x, z);
        }

        Block feet = ground.getRelative(BlockFace.UP);
        Block head = feet.getRelative(BlockFace.UP);
        if (!ground.getType().isSolid() || UNSAFE_GROUND.contains(ground.getType()) || ground.getType().name().endsWith("LEAVES")) {
            return null;
        }
        if (!isEmpty(feet) || !isEmpty(head)) {
            return null;
        }
        // Outside the Nether, ground more than one block below sea level is rejected.
        if (world.getEnvironment() != World.Environment.NETHER && ground.getY() < world.getSeaLevel() - 1) {
            return null;
        }

        // Centered on the block, standing in the feet block, with a random yaw and level pitch.
        return new Location(world, x + 0.5, feet.getY(), z + 0.5, ThreadLocalRandom.current().nextFloat() * 360.0F, 0.0F);
    }

    /**
     * Passable is not enough on its own, because water, lava and fire are passable but harmful to
     * stand in.
     */
    private static boolean isEmpty(Block block) {
        Material type = block.getType();
        return block.isPassable() && type != Material.WATER && type != Material.LAVA && type != Material.FIRE && type != Material.SOUL_FIRE;
    }
}
