// Stand-in for the Paper 1.21 API interface org.bukkit.persistence.PersistentDataAdapterContext:
// named by PersistentDataType's conversions; no members are needed here.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
}
