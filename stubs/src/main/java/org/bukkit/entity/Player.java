// Stand-in for the Paper 1.21 API interface org.bukkit.entity.Player: only the members this
// project calls (chat, action bar and titles come from adventure's Audience).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    boolean canSee(Player player);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);
}
