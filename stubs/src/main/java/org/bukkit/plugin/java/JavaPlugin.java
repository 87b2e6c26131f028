// Stand-in for the Paper 1.21 API abstract class org.bukkit.plugin.java.JavaPlugin: the base of a
// plugin's main class; only the members this project calls. The stand-in server hands each new
// instance its context (server, metadata, data folder, jar, logger) through PluginContext.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginBase;

import dev.standin.server.PluginContext;

public abstract class JavaPlugin extends PluginBase {
    private final PluginContext context;
    private final File configFile;
    private FileConfiguration newConfig;

    public JavaPlugin() {
        // This stub gets its server, metadata, data folder, jar and logger from
        // PluginContext.take() instead of from its class loader, unlike Paper, whose no-argument
        // constructor throws IllegalStateException unless the class was loaded by the server's
        // plugin class loader.
        this.context = PluginContext.take();
        this.configFile = new File(context.dataFolder(), "config.yml");
    }

    @Override
    public final File getDataFolder() {
        return context.dataFolder();
    }

    @Override
    public final PluginMeta getPluginMeta() {
        return context.meta();
    }

    @Override
    public final Server getServer() {
        return context.server();
    }

    @Override
    public final boolean isEnabled() {
        return context.isEnabled();
    }

    @Override
    public Logger getLogger() {
        return context.logger();
    }

    /** The plugin's jar file (or classes folder). */
    protected File getFile() {
        return context.file();
    }

    protected final ClassLoader getClassLoader() {
        return context.classLoader();
    }

    /** The data folder's config.yml, with the jar's config.yml as its defaults. */
    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }

    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    /**
     * Copies a resource of the jar into the data folder (creating parent folders); an existing
     * file is kept, with a warning, unless replace is true.
     */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath
                    + "' cannot be found in " + context.file());
        }
        File outFile = new File(getDataFolder(), resourcePath);
        try (InputStream input = in) {
            File parent = outFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!outFile.exists() || replace) {
                try (OutputStream out = Files.newOutputStream(outFile.toPath())) {
                    input.transferTo(out);
                }
            } else {
                getLogger().log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile
                        + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    /** A resource of the plugin's own jar (never of the server's), or null. */
    @Override
    public InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        URL url = context.findResource(filename);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    /** A command of this plugin's plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = getServer().getPluginCommand(name.toLowerCase(java.util.Locale.ROOT));
        if (command == null || command.getPlugin() != this) {
            command = getServer().getPluginCommand(getName().toLowerCase(java.util.Locale.ROOT) + ":"
                    + name.toLowerCase(java.util.Locale.ROOT));
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return getPluginMeta().getDisplayName();
    }
}
