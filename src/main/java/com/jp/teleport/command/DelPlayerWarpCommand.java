/*
 * Deletes a player warp by name. This works for the warp's owner, or for anyone with jptp.admin.
 * The module must be enabled and the sender needs jptp.playerwarp.delete first; console senders
 * are refused.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.model.PlayerWarp;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelPlayerWarpCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public DelPlayerWarpCommand(JPTeleport plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!plugin.isModuleEnabled("player-warps")) {
                player.sendMessage(plugin.getMessage("module.disabled", Map.of("module", plugin.moduleDisplayName("player-warps"))));
                return true;
            }
            if (!player.hasPermission("jptp.playerwarp.delete")) {
                player.sendMessage(plugin.getMessage("error.no-permission"));
                return true;
            }
            if (args.length == 0) { player.sendMessage(plugin.getMessage("usage.delplayerwarp")); return true; }
            // The lookup takes the raw argument, but the not-found reply shows it lowercased with
            // the default locale.
            PlayerWarp warp = plugin.getPlayerWarp(args[0]);
            if (warp == null) {
                player.sendMessage(plugin.getMessage("error.no-player-warp", Map.of("warp", args[0].toLowerCase())));
                return true;
            }
            // Ownership is compared by UUID, so the owner can still delete the warp after a name
            // change. The refusal message shows the owner name stored with the warp.
            if (!warp.ownerId().equals(player.getUniqueId()) && !player.hasPermission("jptp.admin")) {
                player.sendMessage(plugin.getMessage("error.player-warp-owned", Map.of("warp", warp.name(), "owner", warp.ownerName())));
                return true;
            }
            // Removal uses the warp record's own name, not the typed argument, so a different case
            // in the typed text has no effect.
            plugin.removePlayerWarp(warp.name());
            player.sendMessage(plugin.getMessage("player-warp.delete-success", Map.of("warp", warp.name())));
            return true;
        }
        sender.sendMessage(plugin.getMessage("error.player-only"));
        return true;
    }
}
