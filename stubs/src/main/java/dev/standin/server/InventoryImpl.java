// Part of the stand-in server (not Paper API): a chest inventory (or a player's crafting grid)
// with its holder and title.
package dev.standin.server;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

class InventoryImpl implements Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    InventoryImpl(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    Component title() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    /** Stores a copy, as a real inventory does; null or air empties the slot. */
    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
