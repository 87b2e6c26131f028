// Stand-in for the Paper 1.21 API interface org.bukkit.inventory.Inventory: only the members this
// project calls.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    InventoryHolder getHolder();
}
