// Part of the stand-in server (not Paper API): a player's persistent data, kept in memory for the
// server's life.
package dev.standin.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

final class PersistentDataContainerImpl implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public synchronized <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) {
            throw new IllegalArgumentException("key, type and value must not be null");
        }
        // The adapter context is passed as null here and in get, so a data type whose conversion
        // uses it fails, while Paper supplies a working context.
        values.put(key, type.toPrimitive(value, null));
    }

    @Override
    public synchronized <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public synchronized boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public synchronized <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The value stored under " + key + " is a "
                    + value.getClass().getSimpleName() + ", not a " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value), null);
    }

    @Override
    public synchronized void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public synchronized Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public synchronized boolean isEmpty() {
        return values.isEmpty();
    }
}
