// Part of the stand-in server (not Paper API): what a new JavaPlugin instance learns from the
// server that creates it (the server sets it just before calling the main class's constructor).
package dev.standin.server;

import java.io.File;
import java.net.URL;
import java.util.logging.Logger;

public final class PluginContext {
    private static final ThreadLocal<PluginContext> PENDING = new ThreadLocal<>();

    private final ServerImpl server;
    private final PluginDescription meta;
    private final File dataFolder;
    private final File file;
    private final PluginClassLoader classLoader;
    private final Logger logger;
    private volatile boolean enabled;

    PluginContext(ServerImpl server, PluginDescription meta, File dataFolder, File file,
                  PluginClassLoader classLoader, Logger logger) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.file = file;
        this.classLoader = classLoader;
        this.logger = logger;
    }

    static void offer(PluginContext context) {
        PENDING.set(context);
    }

    static void clear() {
        PENDING.remove();
    }

    /** Called by JavaPlugin's constructor. */
    public static PluginContext take() {
        PluginContext context = PENDING.get();
        if (context == null) {
            throw new IllegalStateException("A JavaPlugin can only be created by the (stand-in) server");
        }
        PENDING.remove();
        return context;
    }

    public ServerImpl server() {
        return server;
    }

    public PluginDescription meta() {
        return meta;
    }

    public File dataFolder() {
        return dataFolder;
    }

    public File file() {
        return file;
    }

    public ClassLoader classLoader() {
        return classLoader;
    }

    public Logger logger() {
        return logger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A resource of the plug-in's own jar or folder only. */
    public URL findResource(String name) {
        return classLoader.findResource(name);
    }
}
