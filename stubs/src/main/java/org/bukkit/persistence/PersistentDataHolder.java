// Stand-in for the Paper 1.21 API interface org.bukkit.persistence.PersistentDataHolder.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
