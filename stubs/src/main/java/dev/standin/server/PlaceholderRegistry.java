// Part of the stand-in server (not Paper API): the registered PlaceholderAPI expansions by
// identifier (case-insensitive); replaces %identifier_params% in a text.
package dev.standin.server;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public final class PlaceholderRegistry {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([A-Za-z0-9-]+)_([^%]*)%");

    private final ServerImpl server;
    private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

    PlaceholderRegistry(ServerImpl server) {
        this.server = server;
    }

    public synchronized boolean register(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier();
        if (identifier == null || identifier.isEmpty()) {
            return false;
        }
        expansions.put(identifier.toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    public synchronized boolean unregister(PlaceholderExpansion expansion) {
        return expansions.values().remove(expansion);
    }

    public synchronized boolean isRegistered(PlaceholderExpansion expansion) {
        return expansions.containsValue(expansion);
    }

    synchronized void unregisterLoadedBy(ClassLoader loader) {
        expansions.values().removeIf(expansion -> expansion.getClass().getClassLoader() == loader);
    }

    /** Unknown identifiers and null answers leave the placeholder's text as it is. */
    public String apply(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion;
            synchronized (this) {
                expansion = expansions.get(matcher.group(1).toLowerCase(Locale.ROOT));
            }
            String value = null;
            if (expansion != null) {
                try {
                    value = expansion.onRequest(player, matcher.group(2));
                } catch (Throwable error) {
                    server.reportError("Expansion " + expansion.getIdentifier() + " failed on "
                            + matcher.group(), error);
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
