// Stand-in for the Paper 1.21 API interface org.bukkit.inventory.PlayerInventory: only the members
// this project calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    @Override
    HumanEntity getHolder();
}
