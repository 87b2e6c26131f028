// Stand-in for the Paper 1.21 API interface org.bukkit.inventory.InventoryView (an interface since
// 1.21): only the members this project calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    Component title();

    void close();
}
