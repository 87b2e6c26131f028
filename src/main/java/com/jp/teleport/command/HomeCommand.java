/*
 * Teleports a player to a named home, or to the configured default home, while the homes module is
 * enabled. All lookup and movement is left to plugin.teleportToHome.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HomeCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public HomeCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!plugin.isModuleEnabled("homes")) {
                player.sendMessage(plugin.getMessage("module.disabled", Map.of("module", plugin.moduleDisplayName("homes"))));
                return true;
            }
            // With no argument the name comes from homes.default-name, or "default" when that
            // setting is missing.
            String homeName = args.length > 0 ? args[0] : plugin.getConfig().getString("homes.default-name", "default");
            // The boolean from teleportToHome is returned as is, so false makes Bukkit send the
            // command's usage text.
            return plugin.teleportToHome(player, homeName);
        }
        sender.sendMessage(plugin.getMessage("error.player-only"));
        return true;
    }
}
