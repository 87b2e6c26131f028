// Stand-in for the Paper 1.21 API interface org.bukkit.OfflinePlayer: only the members this
// project calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    Player getPlayer();

    boolean hasPlayedBefore();
}
