/*
 * Serves placeholders under the identifier "jptp" by reading counts, limits and warp statistics
 * from the plugin. Requests are lowercased first; those starting with "pwarp_" describe a named
 * player warp and work for offline players too, while every other key needs an online Player.
 */
package com.jp.teleport.hook;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.model.PlayerWarp;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class TeleportExpansion extends PlaceholderExpansion {

    private final JPTeleport plugin;

    public TeleportExpansion(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "jptp";
    }

    @Override
    public String getAuthor() {
        return "Example Author";
    }

    @Override
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offline, String params) {
        // Lowercasing here means both the field and the warp name reach warpValue in lower case,
        // so "PWARP_Visits_Base" asks for field "visits" of warp "base".
        String key = params.toLowerCase(Locale.ROOT);
        if (key.startsWith("pwarp_")) {
            return warpValue(key.substring("pwarp_".length()));
        }
        if (!(offline instanceof Player player)) {
            // An empty string is shown for offline players, while unknown keys return null.
            return "";
        }
        return switch (key) {
            case "homes" -> Integer.toString(plugin.getPlayerHomes(player.getUniqueId()).size());
            case "homes_max" -> limit(plugin.getMaxHomesForPlayer(player));
            case "player_warps" -> Integer.toString(plugin.getSortedPlayerWarps(player.getUniqueId()).size());
            case "player_warps_max" -> limit(plugin.getMaxPlayerWarpsForPlayer(player));
            default -> null;
        };
    }

    private String warpValue(String rest) {
        // Splits at the first underscore only, so field names cannot contain one but warp names
        // can: "visits_my_base" gives field "visits" and warp "my_base".
        int split = rest.indexOf('_');
        if (split < 0) {
            return null;
        }
        String field = rest.substring(0, split);
        PlayerWarp warp = plugin.getPlayerWarp(rest.substring(split + 1));
        if (warp == null) {
            return "";
        }
        return switch (field) {
            case "visits" -> Integer.toString(plugin.getWarpStats().visits(warp.key()));
            // Locale.US keeps a dot as the decimal mark; an average of 4 and 5 prints as "4.5",
            // and a warp with no ratings as "0.0".
            case "rating" -> String.format(Locale.US, "%.1f", plugin.getWarpStats().rating(warp.key()));
            case "owner" -> warp.ownerName();
            default -> null;
        };
    }

    private static String limit(int value) {
        // Integer.MAX_VALUE is treated as "no limit" and shown as an infinity sign.
        return value == Integer.MAX_VALUE ? "∞" : Integer.toString(value);
    }
}
