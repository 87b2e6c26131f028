// Part of the stand-in server (not Paper API): a plug-in that is only present by name (the Vault
// and PlaceholderAPI stand-ins): always enabled, with no files of its own.
package dev.standin.server;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginBase;

/**
 * A plug-in that exists by name only and always reports itself enabled; getConfig builds a new
 * empty YamlConfiguration on every call, so values set on it are lost, unlike JavaPlugin, which
 * keeps one configuration.
 */
final class PluginEntry extends PluginBase {
    private final ServerImpl server;
    private final PluginDescription meta;
    private final Logger logger;

    PluginEntry(ServerImpl server, String name, String version) {
        this.server = server;
        this.meta = new PluginDescription(name, version, PluginEntry.class.getName(), name + " stand-in",
                List.of(), Map.of(), Map.of());
        this.logger = new StandinLogger(name, server);
    }

    @Override
    public File getDataFolder() {
        return new File(server.pluginsFolder(), meta.getName());
    }

    @Override
    public PluginMeta getPluginMeta() {
        return meta;
    }

    @Override
    public FileConfiguration getConfig() {
        return new YamlConfiguration();
    }

    @Override
    public InputStream getResource(String filename) {
        return null;
    }

    @Override
    public void saveConfig() {
    }

    @Override
    public void saveDefaultConfig() {
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        throw new IllegalArgumentException("The stand-in " + meta.getName() + " has no resources");
    }

    @Override
    public void reloadConfig() {
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isEnabled() {
        return true;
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
    public Logger getLogger() {
        return logger;
    }
}
