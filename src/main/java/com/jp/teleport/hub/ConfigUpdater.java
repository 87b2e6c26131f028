/*
 * Upgrades a YAML file in the plugin's data folder when the copy bundled in the jar has a higher
 * config-version. Bundled keys that are missing from the user's file are added, recursing into
 * sections except those named in keep. A fresh configuration is then built with config-version
 * first and all user keys after, the old file is copied to a versioned backup, and the new one is
 * written over it. Returns true only when the file was rewritten.
 */
package com.jp.teleport.hub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigUpdater {

    private ConfigUpdater() { }

    public static boolean update(JavaPlugin plugin, String name, String... keep) {
        File file = new File(plugin.getDataFolder(), name);
        // Returns false when the file is missing, when there is no bundled resource, when either
        // copy cannot be read, or when the bundled version is not positive or not newer.
        if (!file.isFile()) {
            return false;
        }

        YamlConfiguration bundled;
        try (InputStream in = plugin.getResource(name)) {
            if (in == null) {
                return false;
            }
            bundled = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException exception) {
            return false;
        }

        int target = bundled.getInt("config-version", 0);
        YamlConfiguration current = new YamlConfiguration();
        try {
            current.load(file);
        } catch (IOException | InvalidConfigurationException exception) {
            plugin.getLogger().warning(name + " could not be read, so it was not updated: " + exception.getMessage());
            return false;
        }
        int version = current.getInt("config-version", 0);
        if (target <= 0 || version >= target) {
            return false;
        }

        // Fills with dotted paths such as "rtp.attempts" for every key copied in, for the log
        // message.
        List<String> added = new ArrayList<>();
        // Mutates current in place, so added keys appear after the user's existing keys within
        // each section.
        addMissing(bundled, current, "", Set.of(keep), added);

        // Rebuilt rather than saving current so that config-version, with the bundled comments,
        // becomes the first key while the user's values and comments follow in their own order.
        YamlConfiguration updated = new YamlConfiguration();
        updated.options().setHeader(current.options().getHeader());
        updated.set("config-version", target);
        updated.setComments("config-version", bundled.getComments("config-version"));
        for (String key : current.getKeys(false)) {
            if (!key.equals("config-version")) {
                copy(current, updated, key);
            }
        }

        String base = name.endsWith(".yml") ? name.substring(0, name.length() - 4) : name;
        // For config.yml at version 3 this gives config.old-v3.yml next to it; a backup from an
        // earlier run at the same version is overwritten.
        File backup = new File(file.getParentFile(), base + ".old-v" + version + ".yml");
        try {
            // The backup is written before the save, so if saving fails the previous contents
            // still exist in the backup.
            Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            updated.save(file);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not update " + name + ": " + exception.getMessage());
            return false;
        }

        if (added.isEmpty()) {
            plugin.getLogger().info("Marked " + name + " as version " + target
                    + " (no new options). Old file: " + backup.getName());
        } else {
            // Lists at most the first eight paths; with eleven it names eight and ends with ",
            // ...".
            plugin.getLogger().info("Updated " + name + " to version " + target + " with " + added.size()
                    + " new option(s): " + String.join(", ", added.subList(0, Math.min(8, added.size())))
                    + (added.size() > 8 ? ", ..." : "") + ". Your settings were kept; the old file is "
                    + backup.getName() + ".");
        }

        if (name.equals("config.yml")) {
            // Only config.yml is reloaded, because that is the file JavaPlugin caches in memory.
            plugin.reloadConfig();
        }
        return true;
    }

    private static void addMissing(ConfigurationSection from, ConfigurationSection to, String prefix,
                                   Set<String> keep, List<String> added) {
        for (String key : from.getKeys(false)) {
            // Skips only the top-level config-version, since update writes that one itself; a
            // nested key with the same name is still merged.
            if (key.equals("config-version") && prefix.isEmpty()) {
                continue;
            }
            if (!to.contains(key)) {
                copy(from, to, key);
                added.add(prefix + key);
            } else if (from.isConfigurationSection(key) && to.isConfigurationSection(key) && !keep.contains(key)) {
                addMissing(from.getConfigurationSection(key), to.getConfigurationSection(key),
                        prefix + key + ".", keep, added);
            }
        }
    }

    /**
     * Copies a value or a whole section recursively, together with the comments above it and
     * inline comments.
     */
    private static void copy(ConfigurationSection from, ConfigurationSection to, String key) {
        if (from.isConfigurationSection(key)) {
            ConfigurationSection source = from.getConfigurationSection(key);
            ConfigurationSection target = to.createSection(key);
            for (String child : source.getKeys(false)) {
                copy(source, target, child);
            }
        } else {
            to.set(key, from.get(key));
        }
        to.setComments(key, from.getComments(key));
        to.setInlineComments(key, from.getInlineComments(key));
    }
}
