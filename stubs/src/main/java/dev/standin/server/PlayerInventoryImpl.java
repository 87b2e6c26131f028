// Part of the stand-in server (not Paper API): a player's inventory; only the main hand (slot 0)
// holds anything, kept with the player's data.
package dev.standin.server;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class PlayerInventoryImpl implements PlayerInventory {
    private final PlayerImpl player;
    private final PlayerData data;

    PlayerInventoryImpl(PlayerImpl player, PlayerData data) {
        this.player = player;
        this.data = data;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return data.mainHand == null ? new ItemStack(Material.AIR) : data.mainHand.clone();
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        data.mainHand = item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public int getSize() {
        return 41;
    }

    @Override
    public ItemStack getItem(int index) {
        if (index == 0) {
            return data.mainHand == null || data.mainHand.getType().isAir() ? null : data.mainHand;
        }
        return null;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Other indexes are ignored and slot 0 always stands for the main hand; Bukkit stores all
        // 41 slots, and its main hand is whichever hotbar slot is held.
        if (index == 0) {
            setItemInMainHand(item);
        }
    }

    @Override
    public HumanEntity getHolder() {
        return player;
    }
}
