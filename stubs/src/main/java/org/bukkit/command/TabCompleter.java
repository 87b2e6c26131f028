// Stand-in for the Paper 1.21 API interface org.bukkit.command.TabCompleter.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
