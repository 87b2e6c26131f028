// Stand-in for the Paper 1.21 API class org.bukkit.inventory.ItemStack: a material, an amount and
// item meta; only the members this project calls.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import dev.standin.server.ItemMetas;

/**
 * Keeps a type, an amount and an optional meta, and relies on ItemMetas to build, convert and test
 * that meta for emptiness. getItemMeta and clone hand out copies of the meta, and setType converts
 * any meta to the new material.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.meta = meta == null ? null : ItemMetas.convert(meta, type);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A fresh copy of this item's meta (a SkullMeta for a player head); null for air. */
    public ItemMeta getItemMeta() {
        return meta == null ? ItemMetas.create(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !ItemMetas.isEmpty(meta);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            this.meta = null;
            return true;
        }
        ItemMeta converted = ItemMetas.convert(itemMeta, type);
        if (converted == null) {
            return false;
        }
        this.meta = converted;
        return true;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack other && type == other.type && amount == other.amount
                && Objects.equals(meta, other.meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
