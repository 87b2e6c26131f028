/*
 * Stores the calling player's current location as a named home, taking the name from the first
 * argument or from the configured default. The checks run in a fixed order: player only, module
 * and permission, name, overwrite, then the home limit. Each refusal replies and returns true, so
 * Bukkit never prints a usage line. The home is written only after every check passes.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetHomeCommand implements CommandExecutor {

    private final JPTeleport plugin;

    public SetHomeCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("error.player-only"));
            return true;
        }

        if (!plugin.checkModule(player, "homes", "jptp.home.set", "home", null)) return true;
        String name;
        if (args.length > 0) {
            name = args[0];
        } else {
            name = plugin.getConfig().getString("homes.default-name", "home");
        }

        int maxNameLength = plugin.getConfig().getInt("homes.max-name-length", 16);
        if (!plugin.isValidName(name, maxNameLength)) {
            player.sendMessage(plugin.getMessage("error.invalid-name", Map.of("limit", String.valueOf(maxNameLength))));
            return true;
        }

        boolean exists = plugin.getStoredHome(player.getUniqueId(), name) != null;
        if (exists && !plugin.getConfig().getBoolean("homes.allow-overwrite", true)) {
            player.sendMessage(plugin.getMessage("error.home-exists", Map.of("home", name)));
            return true;
        }

        int maxHomes = plugin.getMaxHomesForPlayer(player);
        // The limit applies only to new names, and Integer.MAX_VALUE means unlimited. With a limit
        // of 3 and 3 homes saved, a fourth name is refused, but re-setting an existing name goes
        // through.
        if (!exists && maxHomes != Integer.MAX_VALUE && plugin.getPlayerHomes(player.getUniqueId()).size() >= maxHomes) {
            player.sendMessage(plugin.getMessage("home.limit-reached", Map.of("limit", String.valueOf(maxHomes))));
            return true;
        }

        plugin.addHome(player.getUniqueId(), name, player.getLocation());
        // The count is read after addHome, so a player going from 2 to 3 homes sees 3. The limit
        // shows as ∞ when it is unlimited.
        player.sendMessage(plugin.getMessage(exists ? "home.update-success" : "home.set-success",
                Map.of(
                    "home", name,
                    "count", String.valueOf(plugin.getPlayerHomes(player.getUniqueId()).size()),
                    "limit", maxHomes == Integer.MAX_VALUE ? "∞" : String.valueOf(maxHomes)
                )));
        plugin.playSound(player, "set");
        return true;
    }
}
