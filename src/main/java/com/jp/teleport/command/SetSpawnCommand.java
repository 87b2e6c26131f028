/*
 * Sets the server spawn to the calling player's current location, after checking that the sender
 * is a player, that the spawn module is on and that they hold jptp.spawn.set.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetSpawnCommand implements CommandExecutor {

    private final JPTeleport plugin;

    public SetSpawnCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("error.player-only"));
            return true;
        }
        // The module check comes before the permission check, so with the module off even
        // permitted players get the disabled message.
        if (!plugin.isModuleEnabled("spawn")) {
            player.sendMessage(plugin.getMessage("module.disabled", Map.of("module", plugin.moduleDisplayName("spawn"))));
            return true;
        }

        if (!player.hasPermission("jptp.spawn.set")) {
            player.sendMessage(plugin.getMessage("error.no-permission"));
            return true;
        }

        plugin.setSpawn(player.getLocation());
        player.sendMessage(plugin.getMessage("spawn.set-success"));
        return true;
    }
}
