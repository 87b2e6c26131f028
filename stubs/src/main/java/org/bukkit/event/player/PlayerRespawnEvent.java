// Stand-in for the Paper 1.21 API class org.bukkit.event.player.PlayerRespawnEvent: only the
// members this project calls.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Holds the player's respawn location, which setRespawnLocation replaces only when both the
 * location and its world are non-null.
 */
public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawnLocation;
    private final boolean isBedSpawn;
    private final boolean isAnchorSpawn;

    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation, boolean isBedSpawn,
                              boolean isAnchorSpawn) {
        super(respawnPlayer);
        this.respawnLocation = respawnLocation;
        this.isBedSpawn = isBedSpawn;
        this.isAnchorSpawn = isAnchorSpawn;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }

    public void setRespawnLocation(Location respawnLocation) {
        if (respawnLocation == null || respawnLocation.getWorld() == null) {
            throw new IllegalArgumentException("Respawn location and its world can not be null");
        }
        this.respawnLocation = respawnLocation;
    }

    public boolean isBedSpawn() {
        return isBedSpawn;
    }

    public boolean isAnchorSpawn() {
        return isAnchorSpawn;
    }
}
