// Part of the stand-in server (not Paper API): what a player has open: a top inventory over the
// player's own.
package dev.standin.server;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class InventoryViewImpl implements InventoryView {
    private final InventoryImpl top;
    private final PlayerImpl player;

    InventoryViewImpl(InventoryImpl top, PlayerImpl player) {
        this.top = top;
        this.player = player;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public Component title() {
        return top.title();
    }

    @Override
    public void close() {
        if (player.getOpenInventory() == this) {
            player.closeInventory();
        }
    }
}
