/*
 * Starts a random teleport. It picks the target world (the player's own, or a named one with
 * permission), checks the module, the world and whether a search is already running, and confirms
 * the player can afford the cost. It then asks RtpService for a destination asynchronously, and
 * the completion callback hands the result to TeleportService, together with the cost and the
 * "rtp" cooldown key.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RtpCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public RtpCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("error.player-only"));
            return true;
        }
        World world = player.getWorld();
        // A world argument counts only with jptp.rtp.world. Without that permission it is ignored
        // and the player's current world is used.
        if (args.length > 0 && player.hasPermission("jptp.rtp.world")) {
            world = Bukkit.getWorld(args[0]);
            if (world == null) {
                player.sendMessage(plugin.getMessage("error.world-not-loaded"));
                return true;
            }
        }
        // If checkModule returns false, the command stops here without sending a message of its
        // own.
        if (!plugin.checkModule(player, "rtp", "jptp.rtp.use", null, "rtp")) {
            return true;
        }
        if (!plugin.isWorldAllowed("rtp", world)) {
            player.sendMessage(plugin.getMessage("error.world-disabled", Map.of("module", "rtp")));
            return true;
        }
        if (plugin.getRtpService().isSearching(player)) {
            player.sendMessage(plugin.getMessage("rtp.already-searching"));
            return true;
        }
        // Only whether the player can pay is checked here; no money is taken. The cost is passed
        // to teleport below.
        double cost = plugin.getCost("rtp");
        if (cost > 0 && !plugin.hasMoney(player, cost)) {
            player.sendMessage(plugin.getMessage("error.insufficient-funds", Map.of("cost", plugin.formatMoney(cost))));
            return true;
        }
        player.sendMessage(plugin.getMessage("rtp.searching"));
        plugin.getRtpService().find(player, world).whenComplete((destination, throwable) -> {
            // The search may finish after the player has left, so an offline player gets neither a
            // message nor a teleport.
            if (!player.isOnline()) {
                return;
            }
            // A failed search and an empty result get the same "no safe location" message.
            if (throwable != null || destination == null) {
                player.sendMessage(plugin.getMessage("rtp.no-safe-location"));
                return;
            }
            plugin.getTeleportService().teleport(player, destination, "rtp",
                    "rtp.teleporting", Map.of(
                            "x", String.valueOf(destination.getBlockX()),
                            "z", String.valueOf(destination.getBlockZ())
                    ), cost, "rtp");
        });
        return true;
    }
}
