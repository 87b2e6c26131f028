// Stand-in for the Paper 1.21 API class org.bukkit.event.inventory.InventoryClickEvent: only the
// members this project calls (the constructor leaves out slot type and action).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The item in the clicked slot of the top inventory, or null. */
    public ItemStack getCurrentItem() {
        if (rawSlot < 0 || rawSlot >= getView().getTopInventory().getSize()) {
            return null;
        }
        return getView().getTopInventory().getItem(rawSlot);
    }
}
