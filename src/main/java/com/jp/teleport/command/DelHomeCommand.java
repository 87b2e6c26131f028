/*
 * Deletes one of the sender's own homes. The home is the one named in the first argument, or the
 * configured default name when no argument is given. The typed name is turned into the stored key
 * first, and that key is both removed and shown in the reply.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelHomeCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public DelHomeCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!plugin.checkModule(player, "homes", "jptp.home.delete", null, null)) return true;
            // With no argument the name comes from homes.default-name, or "home" when that setting
            // is missing.
            String homeName = args.length > 0 ? args[0] : plugin.getConfig().getString("homes.default-name", "home");
            // A null result means no home matches. The not-found reply repeats the name the player
            // typed, while later steps use the stored key.
            String stored = plugin.resolveHomeName(player.getUniqueId(), homeName);
            if (stored == null) {
                player.sendMessage(plugin.getMessage("error.no-home", Map.of("home", homeName)));
                return true;
            }
            plugin.removeHome(player.getUniqueId(), stored);
            player.sendMessage(plugin.getMessage("home.delete-success", Map.of("home", stored)));
            return true;
        }
        sender.sendMessage(plugin.getMessage("error.player-only"));
        return true;
    }
}
