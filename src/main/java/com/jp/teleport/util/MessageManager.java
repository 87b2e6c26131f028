/*
 * Holds the active message configuration and turns keys into coloured chat text. reload() chooses
 * the file through Lang, lets StyleUpdater replace an outdated copy, loads it, and layers the
 * bundled defaults beneath it. For files that exist in the jar, it also writes newly added keys
 * back to disk. Lookups go through getRaw, which loads lazily on first use. The get, component and
 * plain variants then substitute {name} placeholders and pass the result through Text for colour
 * conversion.
 */
package com.jp.teleport.util;

import com.jp.teleport.JPTeleport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads messages from the configured YAML file and applies placeholders and
 * colour formatting. See {@link Lang} for the language/fallback rules.
 */
public class MessageManager {

    private final JPTeleport plugin;
    /**
     * Replaced as a whole by each reload(); null until the first one.
     */
    private YamlConfiguration messages;

    public MessageManager(JPTeleport plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the configured message file and the English fallback underneath it.
     */
    public void reload() {
        String file = Lang.file(plugin);
        File messagesFile = new File(plugin.getDataFolder(), file);

        // Bring outdated-style files (messages.yml or a lang/ copy) up to date,
        // backing up the old copy, before they are read.
        StyleUpdater.refresh(plugin, file);

        // loadConfiguration yields an empty configuration when the file is absent or unreadable,
        // so every key then resolves through the defaults.
        messages = YamlConfiguration.loadConfiguration(messagesFile);
        YamlConfiguration defaults = Lang.defaults(plugin, file);
        messages.setDefaults(defaults);

        // Backfill any new keys into a customized file without overriding values.
        if (Lang.bundled(plugin, file) != null) {
            // Only files shipped in the jar are rewritten; a hand-made lang file is left exactly
            // as the user wrote it.
            try {
                // copyDefaults makes save write every default key the file lacks, while keys the
                // user has set keep their values.
                messages.options().copyDefaults(true);
                messages.save(messagesFile);
            } catch (IOException e) {
                // A save failure is only logged; the defaults are still attached in memory, so
                // lookups work for this session.
                plugin.getLogger().warning("Failed to update " + file + " defaults: " + e.getMessage());
            }
        }
    }

    /**
     * Returns a message by key without prefix.
     *
     * @param key Key
     * @return Value
     */
    public String getRaw(String key) {
        // Lazy load for callers that run before reload(); once the field is set, this check does
        // nothing.
        if (messages == null) reload();
        // getString without a default reads through the defaults chain, so the "Missing message"
        // text appears only when no layer, from file through bundled language to English, defines
        // the key.
        String value = messages.getString(key);
        return value != null ? value : "Missing message: " + key;
    }

    /**
     * Returns a prefixed, formatted message.
     *
     * @param key Key
     * @return Value
     */
    public String get(String key) {
        return get(key, Map.of());
    }

    /**
     * Returns a prefixed, placeholder-formatted message.
     *
     * @param key Key
     * @param replacements Replacements
     * @return Value
     */
    public String get(String key, Map<String, String> replacements) {
        // The prefix is itself a message key, so a translation can restyle it; the literal is used
        // only when no layer has general.prefix. The prefix is read before getRaw, so the lazy load
        // happens here too.
        if (messages == null) reload();
        String prefix = messages.getString("general.prefix");
        if (prefix == null) prefix = "&8[&6JPTeleport&8]&7 ";
        // Placeholders are replaced before colouring, so colour codes inside a replacement value
        // are converted too.
        return color(prefix + applyReplacements(getRaw(key), replacements));
    }

    /**
     * Gets an Adventure component parsed from a prefixed message.
     *
     * @param key Key value
     * @param replacements Replaced values
     * @return Component
     */
    public Component component(String key, Map<String, String> replacements) {
        return Text.parse(get(key, replacements));
    }

    /**
     * Gets an Adventure component parsed from a message without prefix.
     *
     * @param key Key value
     * @param replacements Replaced values
     * @return Plain
     */
    public Component plain(String key, Map<String, String> replacements) {
        // Same replace-then-colour steps as get, without the prefix.
        return Text.parse(color(applyReplacements(getRaw(key), replacements)));
    }

    /**
     * Formats a free-form string (e.g. from the UI) into a legacy string.
     *
     * @param value Plain text
     * @param replacements Replaced values
     * @return Formatted
     */
    public String format(String value, Map<String, String> replacements) {
        return color(applyReplacements(value, replacements));
    }

    /**
     * Converts a string into a legacy colour-coded string.
     *
     * @param value Custom value
     * @return Value
     */
    public String color(String value) {
        return Text.toLegacy(value);
    }

    /**
     * Colors a list of strings.
     *
     * @param lines Line of strings
     * @return List
     */
    public List<String> color(List<String> lines) {
        // Builds a new list, so the caller's list is not modified.
        List<String> output = new ArrayList<>();
        for (String line : lines) {
            output.add(color(line));
        }
        return output;
    }

    private String applyReplacements(String value, Map<String, String> replacements) {
        String output = value;
        for (Map.Entry<String, String> replacement : replacements.entrySet()) {
            // Each entry replaces every "{key}" occurrence literally, without regex, in map
            // iteration order. A value that contains another placeholder may be replaced again by
            // a later entry; for example, with a={b} and b=x, "{a}" ends as "x" only if a is
            // processed first.
            output = output.replace("{" + replacement.getKey() + "}", replacement.getValue());
        }
        return output;
    }
}
