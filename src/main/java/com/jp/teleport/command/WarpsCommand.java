/*
 * Lists server warps, as the warps menu for players or as chat lines for any sender, and opens the
 * warp editor for the edit subcommand.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarpsCommand implements CommandExecutor {

    private final JPTeleport plugin;

    public WarpsCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!plugin.isModuleEnabled("warps")) {
            sender.sendMessage(plugin.getMessage("module.disabled", Map.of("module", plugin.moduleDisplayName("warps"))));
            return true;
        }

        // Every path needs jptp.warp.list, so editing needs it as well as jptp.warp.set.
        if (!sender.hasPermission("jptp.warp.list")) {
            sender.sendMessage(plugin.getMessage("error.no-permission"));
            return true;
        }

        // edit matches case-insensitively and always ends the command, whether the editor opened
        // or an error was sent.
        if (args.length > 0 && args[0].equalsIgnoreCase("edit")) {
            if (sender instanceof Player player) {
                if (!player.hasPermission("jptp.warp.set")) {
                    player.sendMessage(plugin.getMessage("error.no-permission"));
                } else {
                    plugin.getGuiManager().openWarpsEditor(player, 0, "");
                }
            } else {
                sender.sendMessage(plugin.getMessage("error.player-only"));
            }
            return true;
        }

        // Console senders skip the menu. Players fall through to the chat list when the menu is
        // not allowed or fails to open.
        if (sender instanceof Player player && plugin.canOpenGuiMenu("warps") && plugin.getGuiManager().openWarpsMenu(player, 0)) {
            return true;
        }

        if (plugin.getWarps().isEmpty()) {
            sender.sendMessage(plugin.getMessage("warp.none"));
            return true;
        }

        sender.sendMessage(plugin.getMessage("warp.list-header"));

        // The entries come from getOrderedWarps rather than getWarps, so the emptiness check and
        // the printed order use different calls.
        for (String warpName : plugin.getOrderedWarps()) {
            sender.sendMessage(plugin.getMessage("warp.list-item", Map.of("warp", warpName)));
        }

        return true;
    }
}
