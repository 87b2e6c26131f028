/*
 * Immutable, world-by-name copy of a location as kept in data.yml. of and toLocation convert to and
 * from a Bukkit Location; save and load write and read one section holding world, x, y, z, yaw and
 * pitch. toLocation gives null while the named world is not loaded.
 */
package com.jp.teleport.model;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

public record StoredLocation(String world, double x, double y, double z, float yaw, float pitch) {

    /** Copies a location; its world is kept by name. */
    public static StoredLocation of(Location location) {
        return new StoredLocation(location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    /** The live location, or null when the world is not loaded. */
    public Location toLocation() {
        World loaded = Bukkit.getWorld(world);
        return loaded == null ? null : new Location(loaded, x, y, z, yaw, pitch);
    }

    /** Short text for chat lists, such as "world 10, 64, -5". */
    public String describe() {
        return String.format(Locale.ROOT, "%s %.0f, %.0f, %.0f", world, x, y, z);
    }

    public void save(ConfigurationSection section) {
        section.set("world", world);
        section.set("x", x);
        section.set("y", y);
        section.set("z", z);
        section.set("yaw", (double) yaw);
        section.set("pitch", (double) pitch);
    }

    /** Null when the section is missing or names no world. */
    public static StoredLocation load(ConfigurationSection section) {
        if (section == null || section.getString("world") == null) {
            return null;
        }
        return new StoredLocation(section.getString("world"), section.getDouble("x"), section.getDouble("y"),
                section.getDouble("z"), (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }
}
