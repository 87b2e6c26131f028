/*
 * Replaces a data-folder file with the jar's bundled copy when its style-version counter is
 * behind, keeping the old copy beside it. refresh() also writes the bundled file when none exists
 * yet. It does nothing for resources the jar lacks, or when auto-update-style is false.
 * MessageManager calls it before loading a message file, so the load sees the replaced copy.
 */
package com.jp.teleport.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Brings generated files that carry a style version up to the version bundled
 * in the plugin jar, backing up the admin's previous copy.
 *
 * <p>These files carry a top-level {@code style-version} counter. When a file on
 * disk has a lower version than the jar's default (a missing counter counts as
 * 0), the old copy is preserved as {@code <name>.old-v<N>.yml} and the new default
 * is written in its place. The admin can then copy their texts back into it.
 * Users who opt out via {@code auto-update-style: false} are never touched.</p>
 */
public final class StyleUpdater {

    private StyleUpdater() {}

    /**
     * Migrates {@code resource} in place if its style is outdated.
     *
     * @param plugin Plugin
     * @param resource File relative path
     */
    public static void refresh(JavaPlugin plugin, String resource) {
        File file = new File(plugin.getDataFolder(), resource);
        // Lang.bundled reads the jar's copy and closes its stream, so no return below leaves it open.
        YamlConfiguration bundled = Lang.bundled(plugin, resource);

        // No bundled default: nothing to manage.
        if (bundled == null)
            return;
        // A first-time export happens even when auto-update-style is off; that setting only
        // governs replacement.
        if (!file.exists()) {
            plugin.saveResource(resource, false);
            return;
        }
        if (!plugin.getConfig().getBoolean("auto-update-style", true))
            return;

        int target = bundled.getInt("style-version", 0);
        // A counter missing on either side reads as 0, so a jar file without style-version never
        // triggers a replacement.
        int current = YamlConfiguration.loadConfiguration(file).getInt("style-version", 0);

        // Already up to date.
        if (current >= target)
            return;

        String name = file.getName();
        // Example: messages.yml at version 2 is moved to messages.old-v2.yml in the same folder.
        String base = name.endsWith(".yml") ? name.substring(0, name.length() - 4) : name;
        File old = new File(file.getParentFile(), base + ".old-v" + current + ".yml");

        try {
            // The move comes before saveResource, so the overwrite never destroys the user's copy;
            // REPLACE_EXISTING lets a later upgrade from the same version overwrite an earlier
            // backup.
            Files.move(file.toPath(), old.toPath(), StandardCopyOption.REPLACE_EXISTING);
            plugin.saveResource(resource, true);
            plugin.getLogger().info("Updated " + resource + " to the new style (v" + target
                    + "). Your previous file was saved as " + old.getName() + ".");
        } catch (IOException e) {
            // If the move fails, saveResource is skipped and the original file stays in place.
            plugin.getLogger().warning("Could not update " + resource + ": " + e.getMessage());
        }
    }
}
