/*
 * Sets or clears the GUI icon of a home (command name homeicon) or of a warp (any other registered
 * name). The icon can come from an item name, from the item in the main hand, or from a picker
 * opened when the hand is empty. Homes use the GUI manager's icon rule and warps need
 * jptp.warp.set. Console senders are refused.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.gui.GuiManager;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class IconCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public IconCommand(JPTeleport plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getMessage("error.player-only")); return true; }
        boolean home = command.getName().equalsIgnoreCase("homeicon");
        // The check depends on the command: for homes the GUI manager decides, and for warps a
        // plain permission node is checked.
        if (home ? !plugin.getGuiManager().canPickHomeIcon(player) : !player.hasPermission("jptp.warp.set")) {
            player.sendMessage(plugin.getMessage("error.no-permission")); return true;
        }
        if (args.length == 0) { player.sendMessage(plugin.getMessage(home ? "usage.homeicon" : "usage.warpicon")); return true; }
        String name;
        if (home) {
            name = plugin.resolveHomeName(player.getUniqueId(), args[0]);
            if (name == null) { player.sendMessage(plugin.getMessage("error.no-home", Map.of("home", args[0]))); return true; }
        } else {
            // Warp names are lowercased with Locale.ROOT for the lookup. The not-found reply still
            // shows the argument as typed.
            name = args[0].toLowerCase(Locale.ROOT);
            if (plugin.getWarp(name) == null) { player.sendMessage(plugin.getMessage("error.no-warp", Map.of("warp", args[0]))); return true; }
        }
        // A second argument of "reset", in any case, gives a null icon, which is passed to the
        // setter to clear the icon.
        boolean reset = args.length > 1 && args[1].equalsIgnoreCase("reset");
        Material icon;
        if (reset) icon = null;
        else if (args.length > 1) {
            icon = Material.matchMaterial(args[1]);
            // Names are rejected if matchMaterial does not know them, if they are not items, or if
            // they are AIR, so block-only materials cannot become icons.
            if (icon == null || !icon.isItem() || icon == Material.AIR) { player.sendMessage(plugin.getMessage("icon.invalid", Map.of("icon", args[1]))); return true; }
        } else {
            icon = player.getInventory().getItemInMainHand().getType();
            // An empty main hand opens the picker at page 0 with a key such as "home:base" or
            // "warp:spawn". Nothing is saved until the picker is used.
            if (icon == Material.AIR) { plugin.getGuiManager().openIconPicker(player, home ? "home:" + name : "warp:" + name, 0); return true; }
        }
        if (home) {
            plugin.setHomeIcon(player.getUniqueId(), name, icon);
            // On reset the icon value in the message is an empty string; otherwise it is the
            // material name after prettyMaterial.
            player.sendMessage(plugin.getMessage(reset ? "home.icon-reset" : "home.icon-set", Map.of("home", name, "icon", icon == null ? "" : GuiManager.prettyMaterial(icon.name()))));
        } else {
            plugin.setWarpIcon(name, icon);
            player.sendMessage(plugin.getMessage(reset ? "warp.icon-reset" : "warp.icon-set", Map.of("warp", name, "icon", icon == null ? "" : GuiManager.prettyMaterial(icon.name()))));
        }
        // The "set" sound plays only after a save, never after an error or when the picker opens.
        plugin.playSound(player, "set");
        return true;
    }
}
