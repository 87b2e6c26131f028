// Stand-in for the Paper 1.21 API interface org.bukkit.inventory.meta.ItemMeta: only the members
// this project calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;

/**
 * Declares accessors for the display name, lore, glint override, tooltip hiding and item flags,
 * plus a typed clone.
 */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    Component displayName();

    void displayName(Component displayName);

    boolean hasLore();

    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasEnchantmentGlintOverride();

    Boolean getEnchantmentGlintOverride();

    void setEnchantmentGlintOverride(Boolean override);

    boolean isHideTooltip();

    void setHideTooltip(boolean hideTooltip);

    void addItemFlags(ItemFlag... itemFlags);

    void removeItemFlags(ItemFlag... itemFlags);

    Set<ItemFlag> getItemFlags();

    boolean hasItemFlag(ItemFlag flag);

    ItemMeta clone();
}
