// Stand-in for PlaceholderAPI's abstract class me.clip.placeholderapi.PlaceholderHook: answers one
// placeholder request.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderHook {
    /** By default hands online players to onPlaceholderRequest; null means "not mine". */
    public String onRequest(OfflinePlayer player, String params) {
        if (player != null && player.isOnline()) {
            return onPlaceholderRequest(player.getPlayer(), params);
        }
        return onPlaceholderRequest(null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
