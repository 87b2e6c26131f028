// Part of the stand-in server (not Paper API): item meta: display name, lore, glint override,
// hidden tooltip and item flags.
package dev.standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

class ItemMetaImpl implements ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private Boolean glintOverride;
    private boolean hideTooltip;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    void copyFrom(ItemMetaImpl other) {
        displayName = other.displayName;
        lore = other.lore == null ? null : new ArrayList<>(other.lore);
        glintOverride = other.glintOverride;
        hideTooltip = other.hideTooltip;
        flags = EnumSet.copyOf(other.flags);
    }

    boolean isEmpty() {
        return displayName == null && lore == null && glintOverride == null && !hideTooltip && flags.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchantmentGlintOverride() {
        return glintOverride != null;
    }

    @Override
    public Boolean getEnchantmentGlintOverride() {
        return glintOverride;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        this.glintOverride = override;
    }

    @Override
    public boolean isHideTooltip() {
        return hideTooltip;
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.remove(flag);
        }
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl copy = (ItemMetaImpl) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemMetaImpl other && getClass() == other.getClass()
                && Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(glintOverride, other.glintOverride) && hideTooltip == other.hideTooltip
                && flags.equals(other.flags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, glintOverride, hideTooltip, flags);
    }

    @Override
    public String toString() {
        // Only the display name, as plain text, goes into the string, while Paper's item meta
        // prints every field it has set.
        return "ItemMeta{name=" + (displayName == null ? null : Output.plain(displayName)) + "}";
    }
}
