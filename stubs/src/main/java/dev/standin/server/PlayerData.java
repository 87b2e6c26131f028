// Part of the stand-in server (not Paper API): what the server keeps about a player across quit,
// rejoin and plug-in restarts: name, location, persistent data, permissions set on the console,
// operator status and the item in the main hand.
package dev.standin.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

final class PlayerData {
    final UUID uuid;
    String name;
    Location location;
    boolean op;
    /** True once the player has joined at least once in this server's life. */
    boolean joined;
    final PersistentDataContainerImpl data = new PersistentDataContainerImpl();
    final Map<String, Boolean> permissions = new LinkedHashMap<>();
    ItemStack mainHand = new ItemStack(Material.AIR);

    PlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }
}
