// Stand-in for the Paper 1.21 API interface org.bukkit.inventory.meta.SkullMeta: only the members
// this project calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean hasOwner();

    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(OfflinePlayer owner);

    @Override
    SkullMeta clone();
}
