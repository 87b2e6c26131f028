// Stand-in for the Paper 1.21 API interface org.bukkit.entity.Entity: only the members this
// project calls.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends CommandSender, PersistentDataHolder {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    default CompletableFuture<Boolean> teleportAsync(Location location) {
        return teleportAsync(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    CompletableFuture<Boolean> teleportAsync(Location location, PlayerTeleportEvent.TeleportCause cause);
}
