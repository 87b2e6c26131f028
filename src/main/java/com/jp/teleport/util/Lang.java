/*
 * Picks the message file to load from the configured language code and supplies the bundled copies
 * that sit beneath it as defaults. file() first copies every bundled translation into the data
 * folder when absent, then normalises the code and falls back to messages.yml when the code is
 * empty, English, malformed, or has neither a bundled nor an on-disk file. defaults() builds the
 * default chain for the loaded file: the bundled language copy over bundled English. The static
 * WARNED set is shared by all calls, so a bad code is logged once per code.
 */
package com.jp.teleport.util;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Resolves which language file to use and exports the bundled translations.
 *
 * <h3>How translations work</h3>
 * {@link MessageManager} always loads two things:
 * <ol>
 *   <li>A chosen message file &mdash; {@code messages.yml} (English) or a
 *       {@code lang/*.yml} file (another language).</li>
 *   <li>An English <em>fallback</em> &mdash; the bundled {@code messages.yml}
 *       loaded as defaults.</li>
 * </ol>
 * So if a language file is missing or partial, every key it doesn't define is
 * read from English instead of showing "Missing message:".
 *
 * <h3>Adding a new language</h3>
 * <ol>
 *   <li>Build {@code lang/xx.yml} with the same keys as {@code messages.yml}
 *       (start from {@code messages.yml} and translate the values).</li>
 *   <li>Set {@code language} to its code in {@code config.yml}.</li>
 *   <li>Add the code to {@link #BUNDLED} and drop the file in {@code lang/}
 *       inside the plugin jar, so it is exported for users automatically.</li>
 * </ol>
 * Untranslated or missing keys simply fall back to English &mdash; no error.
 */
public final class Lang {

    /** Language codes bundled inside the plugin jar (exported when absent). */
    public static final List<String> BUNDLED = List.of("es", "pt", "fr", "de");

    /** Warn about a missing language file only once per code. */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private Lang() {}

    /**
     * Returns the language file (relative path) to load.
     *
     * @param plugin Plugin
     * @return File relative path
     */
    public static String file(JavaPlugin plugin) {
        // Runs on every call, so a bundled translation the user deleted from the data folder is
        // written back before the presence check below.
        export(plugin);
        // Trimming and lower-casing with Locale.ROOT make " ES " and "es" resolve to the same
        // file; a missing key yields "en".
        String code = plugin.getConfig().getString("language", "en").trim().toLowerCase(Locale.ROOT);
        if (code.isEmpty() || code.equals("en"))
            return "messages.yml";

        String path = "lang/" + code + ".yml";
        // The pattern allows only 1 to 16 letters, digits, underscores or hyphens, so a value such
        // as "../x" never forms a path outside lang/; an invalid code is treated as absent.
        boolean valid = code.matches("[a-z0-9_-]{1,16}");
        // A file counts as present if it is bundled in the jar or was placed in the data folder by
        // hand, so a language added by a user works without being listed in BUNDLED.
        boolean present = valid && (bundled(plugin, path) != null || new File(plugin.getDataFolder(), path).exists());

        if (present)
            return path;
        // add returns false for a code already warned about, so the warning appears once per code
        // even across reloads.
        if (WARNED.add(code))
            plugin.getLogger().warning("language: " + code + " has no file " + path + ", so English (messages.yml) is used.");
        return "messages.yml";
    }

    /**
     * Copies the bundled translation files into the data folder if absent.
     *
     * @param plugin Plugin
     */
    private static void export(JavaPlugin plugin) {
        for (String code : BUNDLED) {
            String path = "lang/" + code + ".yml";
            // Existing files are never overwritten, so a user's edits to an exported translation
            // survive restarts.
            if (bundled(plugin, path) != null && !new File(plugin.getDataFolder(), path).exists()) {
                plugin.saveResource(path, false);
            }
        }
    }

    /**
     * Reads a bundled (in-jar) file. Used as the English fallback and for
     * backfilling new keys into outdated files.
     *
     * @param plugin Plugin
     * @param path   File relative path
     * @return The loaded configuration, or null if the jar has no such file
     */
    public static YamlConfiguration bundled(JavaPlugin plugin, String path) {
        InputStream in = plugin.getResource(path);
        // Returning null rather than an empty configuration lets callers tell "not bundled" apart
        // from "bundled but empty".
        if (in == null) return null;
        return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * The defaults to apply over a loaded message file: the bundled copy of the
     * chosen language (if any), with English underneath it.
     *
     * @param plugin Plugin
     * @param path   File relative path
     * @return Defaults configuration
     */
    public static YamlConfiguration defaults(JavaPlugin plugin, String path) {
        YamlConfiguration english = bundled(plugin, "messages.yml");

        // English needs no extra layer; an empty configuration is returned if the jar lacks
        // messages.yml.
        if (path.equals("messages.yml"))
            return english != null ? english : new YamlConfiguration();

        YamlConfiguration lang = bundled(plugin, path);
        // A hand-added language has no bundled copy, so an empty configuration still carries the
        // English defaults set next.
        if (lang == null) lang = new YamlConfiguration();

        // Lookups then go from the loaded file to the bundled language copy to bundled English;
        // for example, a key missing from an edited lang/es.yml is read from the jar's es.yml,
        // then from messages.yml.
        if (english != null) lang.setDefaults(english);
        return lang;
    }
}
