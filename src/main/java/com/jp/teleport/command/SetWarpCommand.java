/*
 * Creates or moves a server warp to the calling player's location. An optional second argument
 * names a permission needed to use the warp. After the module and permission gate, the name is
 * lowercased and validated and the overwrite setting is applied. Unlike homes and player warps,
 * server warps have no count limit.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetWarpCommand implements CommandExecutor {

    private final JPTeleport plugin;

    public SetWarpCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("error.player-only"));
            return true;
        }
        if (!plugin.checkModule(player, "warps", "jptp.warp.set", "warp", null)) return true;

        if (args.length == 0) {
            player.sendMessage(plugin.getMessage("usage.setwarp"));
            return true;
        }

        String name = args[0].toLowerCase(Locale.ROOT);
        // The permission argument is trimmed. With no second argument it stays null, and
        // setWarpPermission is still called with that null, also when an existing warp is re-set.
        String permission = args.length > 1 ? args[1].trim() : null;
        int maxNameLength = plugin.getConfig().getInt("warps.max-name-length", 24);
        if (!plugin.isValidName(name, maxNameLength)) {
            player.sendMessage(plugin.getMessage("error.invalid-name", Map.of("limit", String.valueOf(maxNameLength))));
            return true;
        }

        boolean exists = plugin.getWarp(name) != null;
        if (exists && !plugin.getConfig().getBoolean("warps.allow-overwrite", true)) {
            player.sendMessage(plugin.getMessage("error.warp-exists", Map.of("warp", name)));
            return true;
        }

        plugin.addWarp(name, player.getLocation());
        plugin.setWarpPermission(name, permission);
        player.sendMessage(plugin.getMessage(
                exists ? "warp.update-success" : "warp.set-success",
                Map.of(
                        "warp", name,
                        "permission", permission == null || permission.isBlank() ? "none" : permission
                )
        ));
        plugin.playSound(player, "set");
        return true;
    }
}
