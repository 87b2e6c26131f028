// Part of the stand-in server (not Paper API): loads a plug-in's classes from its jar or classes
// folder, its own classes first (so a restart gets fresh classes even when the same classes sit
// on the test class path), the API and libraries from the server's loader.
package dev.standin.server;

import java.net.URL;
import java.net.URLClassLoader;

final class PluginClassLoader extends URLClassLoader {
    private static final String[] SHARED = {
        "java.", "javax.", "jdk.", "sun.", "org.bukkit.", "io.papermc.", "net.kyori.", "net.milkbowl.",
        "me.clip.", "org.yaml.", "dev.standin.", "org.jetbrains.annotations.", "org.junit."
    };

    static {
        registerAsParallelCapable();
    }

    PluginClassLoader(URL url, ClassLoader parent) {
        super(new URL[] {url}, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : SHARED) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                try {
                    loaded = findClass(name);
                } catch (ClassNotFoundException notOurs) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
