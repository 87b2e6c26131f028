// Stand-in for PlaceholderAPI's abstract class me.clip.placeholderapi.expansion.PlaceholderExpansion:
// an identifier's placeholders, registered with the stand-in server's registry.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderHook;

import org.bukkit.Bukkit;

import dev.standin.server.ServerImpl;

public abstract class PlaceholderExpansion extends PlaceholderHook {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String getName() {
        return getIdentifier();
    }

    public String getRequiredPlugin() {
        return null;
    }

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return getRequiredPlugin() == null || Bukkit.getPluginManager().getPlugin(getRequiredPlugin()) != null;
    }

    /** Makes %identifier_...% resolvable; replaces an expansion of the same identifier. */
    public boolean register() {
        if (!canRegister() || !(Bukkit.getServer() instanceof ServerImpl server)) {
            return false;
        }
        return server.placeholders().register(this);
    }

    public boolean unregister() {
        return Bukkit.getServer() instanceof ServerImpl server && server.placeholders().unregister(this);
    }

    public boolean isRegistered() {
        return Bukkit.getServer() instanceof ServerImpl server && server.placeholders().isRegistered(this);
    }
}
