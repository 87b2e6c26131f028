// Part of the stand-in server (not Paper API): a player head's meta, which adds the owning player.
package dev.standin.server;

import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The very object passed to setOwningPlayer is returned; Paper stores a profile and rebuilds the
 * player from it.
 */
final class SkullMetaImpl extends ItemMetaImpl implements SkullMeta {
    private OfflinePlayer owner;

    @Override
    boolean isEmpty() {
        return super.isEmpty() && owner == null;
    }

    @Override
    public boolean hasOwner() {
        return owner != null;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public SkullMetaImpl clone() {
        return (SkullMetaImpl) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(owner, ((SkullMetaImpl) obj).owner);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(owner);
    }
}
