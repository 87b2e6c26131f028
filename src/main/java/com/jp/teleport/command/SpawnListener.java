/*
 * Sends players to the configured spawn on respawn and on join, with each case controlled by spawn
 * config flags and by the spawn module.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class SpawnListener implements Listener {

    private final JPTeleport plugin;

    public SpawnListener(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        if (!plugin.isModuleEnabled("spawn")) return;
        if (!plugin.getConfig().getBoolean("spawn.respawn-at-spawn", true)) return;
        // With respect-beds on, a bed or respawn-anchor spawn is left alone. With it off, the
        // configured spawn overrides those as well.
        if (plugin.getConfig().getBoolean("spawn.respect-beds", true)
                && (event.isBedSpawn() || event.isAnchorSpawn())) {
            return;
        }

        Location spawn = plugin.getSpawn();
        if (spawn != null) {
            // A clone is handed over, so later changes to the event's location cannot alter the
            // stored spawn.
            event.setRespawnLocation(spawn.clone());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        boolean firstJoin = !player.hasPlayedBefore();
        // hasPlayedBefore is false only on a first join, which picks the first-join flag (default
        // true) over the every-join flag (default false).
        boolean shouldTeleport = firstJoin
                ? plugin.getConfig().getBoolean("spawn.teleport-on-first-join", true)
                : plugin.getConfig().getBoolean("spawn.teleport-on-join", false);
        if (!shouldTeleport || !plugin.isModuleEnabled("spawn")) return;

        Location spawn = plugin.getSpawn();
        if (spawn == null) return;
        // The teleport runs in a scheduled task rather than inside the join handler. The isOnline
        // check skips players who left before the task ran.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline()) {
                player.teleportAsync(spawn.clone());
            }
        });
    }
}
