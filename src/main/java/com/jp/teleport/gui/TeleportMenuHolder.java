/*
 * Holds the state of one open teleport menu as the holder of its Bukkit inventory: a menu id, the
 * page and last page, a context string, and two per-slot maps, one from slot to a string key and
 * one from slot to an int position. Click handling can read these back from the inventory's holder
 * to learn which entry a slot stood for.
 */
package com.jp.teleport.gui;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class TeleportMenuHolder implements InventoryHolder {

    private final String menuId;
    private final int page;
    private final int maxPage;
    /**
     * Never null: the four-argument constructor turns a null context into an empty string, and the
     * three-argument one passes an empty string.
     */
    private final String context;
    private final Map<Integer, String> entryKeys = new HashMap<>();
    private final Map<Integer, Integer> positions = new HashMap<>();
    /**
     * Not final because the inventory is normally created with this holder already passed in, so
     * it can only be attached afterwards through setInventory; until then getInventory returns
     * null.
     */
    private Inventory inventory;

    public TeleportMenuHolder(String menuId, int page, int maxPage) {
        this(menuId, page, maxPage, "");
    }

    public TeleportMenuHolder(String menuId, int page, int maxPage, String context) {
        this.menuId = menuId;
        this.page = page;
        this.maxPage = maxPage;
        this.context = context == null ? "" : context;
    }

    public String getMenuId() {
        return menuId;
    }

    public int getPage() {
        return page;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public String getContext() {
        return context;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Putting a key for a slot that already has one replaces it, and getEntry returns null for a
     * slot that was never filled.
     */
    public void putEntry(int slot, String key) {
        entryKeys.put(slot, key);
    }

    public String getEntry(int slot) {
        return entryKeys.get(slot);
    }

    public void putPosition(int slot, int position) {
        positions.put(slot, position);
    }

    /**
     * Boxed so that a slot with no stored position gives null rather than a valid-looking 0.
     */
    public Integer getPosition(int slot) {
        return positions.get(slot);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
