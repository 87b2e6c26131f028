// Stand-in for PlaceholderAPI's class me.clip.placeholderapi.PlaceholderAPI: replaces
// %identifier_params% through the registered expansions.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

import dev.standin.server.ServerImpl;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    /** Unknown identifiers and null answers leave the placeholder's text as it is. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null || !(Bukkit.getServer() instanceof ServerImpl server)) {
            return text;
        }
        return server.placeholders().apply(player, text);
    }
}
