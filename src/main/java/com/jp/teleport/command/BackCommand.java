/*
 * Sends a player back to the location the teleport service returns from getBack, after the "back"
 * module check. The trip goes through the service's normal teleport with the "back" cost, and
 * console senders are refused.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BackCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public BackCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            // checkModule sends its own reply when it refuses, so the command just stops with
            // true.
            if (!plugin.checkModule(player, "back", "jptp.back", null, "back")) return true;
            Location back = plugin.getTeleportService().getBack(player);
            // A location whose world is null, for example because that world is not loaded, is
            // treated the same as having no back location at all.
            if (back == null || back.getWorld() == null) {
                player.sendMessage(plugin.getMessage("back.none"));
                return true;
            }
            // A copy of the stored location is passed, not the object the service returned.
            plugin.getTeleportService().teleport(player, back.clone(), "back", "back.teleporting", Map.of(), plugin.getCost("back"), "back");
            return true;
        }
        sender.sendMessage(plugin.getMessage("error.player-only"));
        return true;
    }
}
