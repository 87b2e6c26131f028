// Part of the stand-in server (not Paper API): makes item meta for an ItemStack: a SkullMeta for a
// player head, plain meta for other items, none for air and blocks that are no item.
package dev.standin.server;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class ItemMetas {
    private ItemMetas() {
    }

    public static ItemMeta create(Material type) {
        if (type == null || type.isAir() || !type.isItem()) {
            return null;
        }
        return type == Material.PLAYER_HEAD ? new SkullMetaImpl() : new ItemMetaImpl();
    }

    /** A copy of meta fitting the material (its common fields kept), or null when none fits. */
    public static ItemMeta convert(ItemMeta meta, Material type) {
        ItemMeta fresh = create(type);
        if (fresh == null) {
            return null;
        }
        ItemMetaImpl target = (ItemMetaImpl) fresh;
        target.copyFrom((ItemMetaImpl) meta);
        if (meta instanceof SkullMeta skull && fresh instanceof SkullMeta freshSkull) {
            freshSkull.setOwningPlayer(skull.getOwningPlayer());
        }
        return fresh;
    }

    public static boolean isEmpty(ItemMeta meta) {
        return meta instanceof ItemMetaImpl impl && impl.isEmpty();
    }
}
