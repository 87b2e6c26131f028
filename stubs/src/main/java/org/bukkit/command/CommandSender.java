// Stand-in for the Paper 1.21 API interface org.bukkit.command.CommandSender: an adventure
// Audience with permissions; only the members this project calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
    void sendMessage(String message);

    void sendMessage(String... messages);

    Server getServer();

    String getName();
}
