/*
 * Teleports a player to a named server warp, or opens the warps menu when no name is given.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarpCommand implements CommandExecutor {

    private final JPTeleport plugin;

    public WarpCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("error.player-only"));
            return true;
        }
        if (!plugin.isModuleEnabled("warps")) {
            player.sendMessage(plugin.getMessage("module.disabled", Map.of("module", plugin.moduleDisplayName("warps"))));
            return true;
        }

        if (args.length == 0) {
            // The menu is tried only when it is allowed for warps. If openWarpsMenu returns false,
            // the usage message is sent instead.
            if (plugin.canOpenGuiMenu("warps") && plugin.getGuiManager().openWarpsMenu(player, 0)) {
                return true;
            }
            player.sendMessage(plugin.getMessage("usage.warp"));
            return true;
        }

        String warpName = args[0].toLowerCase();
        // The result of teleportToWarp is returned as is, so a false return makes Bukkit show the
        // command's usage text.
        return plugin.teleportToWarp(player, warpName);
    }
}
