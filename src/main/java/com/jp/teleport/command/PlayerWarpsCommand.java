/*
 * Lists player warps. A player on a server with the player-warps GUI gets the category menu, or
 * one category's page when a known category is named. The console gets the sorted chat list, and
 * so does a player whenever a menu cannot be opened. The module switch and the list permission are
 * checked first for every sender.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.model.PlayerWarp;

import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerWarpsCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public PlayerWarpsCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The module and permission checks come before the Player check, so the console is held to
        // them too.
        if (!plugin.isModuleEnabled("player-warps")) {
            sender.sendMessage(plugin.getMessage("module.disabled",
                    Map.of("module", plugin.moduleDisplayName("player-warps"))));
            return true;
        }
        if (!sender.hasPermission("jptp.playerwarp.list")) {
            sender.sendMessage(plugin.getMessage("error.no-permission"));
            return true;
        }
        // Players get the category menu when GUIs are enabled; console (and GUI-less
        // servers) keep the flat chat list. An optional argument jumps straight
        // into one category.
        if (sender instanceof Player player && plugin.canOpenGuiMenu("player-warps")) {
            if (args.length > 0) {
                // Category keys are compared in lower case. An unknown category answers with the
                // list of valid keys instead of falling back to the chat list.
                String category = args[0].toLowerCase(Locale.ROOT);
                Map<String, String> categories = plugin.getGuiManager().categories();
                if (!categories.containsKey(category)) {
                    player.sendMessage(plugin.getMessage("player-warp.unknown-category",
                            Map.of("category", args[0], "categories", String.join(", ", categories.keySet()))));
                    return true;
                }
                // If a menu fails to open, control continues past this block to the chat list
                // below.
                if (plugin.getGuiManager().openPlayerWarpsMenu(player, 0, category)) {
                    return true;
                }
            } else if (plugin.getGuiManager().openPlayerWarpCategories(player)) {
                return true;
            }
        }
        // The chat list prints only when at least one warp exists. Otherwise a single "none"
        // message is sent.
        if (plugin.getPlayerWarps().isEmpty()) {
            sender.sendMessage(plugin.getMessage("player-warp.none"));
            return true;
        }
        sender.sendMessage(plugin.getMessage("player-warp.list-header"));
        // Each line shows the warp's display name and its owner, in the order getSortedPlayerWarps
        // gives.
        for (PlayerWarp warp : plugin.getSortedPlayerWarps()) {
            sender.sendMessage(plugin.getMessage("player-warp.list-item",
                    Map.of("warp", warp.name(), "owner", warp.ownerName())));
        }
        return true;
    }
}
