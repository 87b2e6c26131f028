/*
 * Shows a player their homes. It opens the homes GUI when it is allowed and opens. Otherwise, or
 * if the GUI does not open, it prints a chat list with one line per home. Console senders are
 * refused.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.model.StoredLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HomesCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public HomesCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!plugin.checkModule(player, "homes", "jptp.home.list", null, null)) return true;
            // canOpenGuiMenu runs first, and only a true result from openHomesMenu on page 0 ends
            // the command, so a GUI that fails to open falls back to the chat list.
            if (plugin.canOpenGuiMenu("homes") && plugin.getGuiManager().openHomesMenu(player, 0)) return true;
            Map<String, StoredLocation> homes = plugin.getPlayerHomes(player.getUniqueId());
            if (homes.isEmpty()) {
                player.sendMessage(plugin.getMessage("home.none"));
                return true;
            }
            player.sendMessage(plugin.getMessage("home.list-header"));
            // The keys are copied to a list and sorted without regard to case, so "Base", "attic"
            // and "Zoo" are listed as attic, Base, Zoo.
            List<String> sortedHomes = new ArrayList<>(homes.keySet());
            sortedHomes.sort(String.CASE_INSENSITIVE_ORDER);
            for (String homeName : sortedHomes) {
                // Each name comes from the map's own key set, so get returns its entry. describe
                // supplies the location text for the line.
                StoredLocation stored = homes.get(homeName);
                player.sendMessage(plugin.getMessage("home.list-item", Map.of("home", homeName, "location", stored.describe())));
            }
            return true;
        }
        sender.sendMessage(plugin.getMessage("error.player-only"));
        return true;
    }
}
