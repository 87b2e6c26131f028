/*
 * Deletes a server warp for a player with jptp.warp.delete while the warps module is enabled. The
 * name is lowercased once, and that one string is used for the lookup, the removal and the reply.
 * Console senders are refused.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelWarpCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public DelWarpCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!plugin.isModuleEnabled("warps")) {
                player.sendMessage(plugin.getMessage("module.disabled", Map.of("module", plugin.moduleDisplayName("warps"))));
                return true;
            }
            if (!player.hasPermission("jptp.warp.delete")) {
                player.sendMessage(plugin.getMessage("error.no-permission"));
                return true;
            }
            if (args.length == 0) {
                player.sendMessage(plugin.getMessage("usage.delwarp"));
                return true;
            }
            // toLowerCase with no argument uses the server's default locale, so "Spawn" becomes
            // "spawn" both for the lookup and for removeWarp.
            String warpName = args[0].toLowerCase();
            // Checking first means that removing a missing name never reaches removeWarp; the
            // player is told it does not exist instead.
            if (plugin.getWarp(warpName) == null) {
                player.sendMessage(plugin.getMessage("error.no-warp", Map.of("warp", warpName)));
                return true;
            }
            plugin.removeWarp(warpName);
            player.sendMessage(plugin.getMessage("warp.delete-success", Map.of("warp", warpName)));
            return true;
        }
        sender.sendMessage(plugin.getMessage("error.player-only"));
        return true;
    }
}
