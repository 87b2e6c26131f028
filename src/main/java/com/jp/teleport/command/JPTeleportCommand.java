/*
 * Handles the admin-only /jptp command: reload, version, and a listing of modules with their on or
 * off state. With no arguments it prints the version and the list of subcommands.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class JPTeleportCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public JPTeleportCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only jptp.admin is accepted; all subcommands share this one check.
        if (!sender.hasPermission("jptp.admin")) {
            sender.sendMessage(plugin.getMessage("error.no-permission"));
            return true;
        }
        // The version comes from the plugin's metadata, so it always matches what the server
        // loaded.
        String version = plugin.getPluginMeta().getVersion();
        if (args.length == 0) {
            // These fixed lines use "§" color codes directly, while the modules output goes
            // through plugin.color with "&" codes.
            sender.sendMessage("§6JPTeleport v" + version);
            sender.sendMessage("§7Commands: /jptp reload | /jptp version | /jptp modules");
            return true;
        }
        // The subcommand is lowercased with the default locale, so "RELOAD" and "reload" are the
        // same.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                plugin.reloadPlugin();
                sender.sendMessage("§aJPTeleport reloaded successfully.");
            }
            case "version" -> sender.sendMessage("§6JPTeleport v" + version);
            case "modules" -> {
                sender.sendMessage(plugin.color("&6JPTeleport Modules"));
                // The modules list is fixed here, so a module added elsewhere does not show until
                // this list includes it. Each entry shows the display name and the result of
                // isModuleEnabled.
                for (String module : List.of("spawn", "homes", "warps", "player-warps", "teleport-requests", "admin-teleport", "rtp", "guis")) {
                    boolean enabled = plugin.isModuleEnabled(module);
                    sender.sendMessage(plugin.color("&7- &f" + plugin.moduleDisplayName(module) + ": " + (enabled ? "&aenabled" : "&cdisabled")));
                }
            }
            // An unknown subcommand still returns true, so Bukkit does not add its own usage text.
            default -> sender.sendMessage("§cUnknown subcommand. Use /jptp reload or /jptp version");
        }
        return true;
    }
}
