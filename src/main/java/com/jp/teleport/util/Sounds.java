/*
 * Plays a sound for a player from a configuration string of the form name[:volume[:pitch]]. play()
 * splits the string on colons and rejoins the first two parts when the second is not numeric, so
 * namespaced keys survive the split. It then reads an optional volume and pitch, with 1 as the
 * fallback. Names containing a dot are sent as string identifiers; other names are resolved to a
 * Sound through reflection. Each result, found or not, is stored in a shared concurrent cache.
 */
package com.jp.teleport.util;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Plays configurable sounds given either as a namespaced key or as a
 * {@link Sound} field name.
 * <p>
 * Keys containing a dot (such as {@code minecraft:entity.player.levelup}) are
 * played by identifier; other names (such as {@code ENTITY_PLAYER_LEVELUP}) are
 * resolved through reflection at runtime.
 * </p>
 * Accepted format in configuration: {@code KEY}, {@code KEY:volume} or
 * {@code KEY:volume:pitch} &mdash; for example {@code ENTITY_PLAYER_LEVELUP:1:1} or
 * {@code minecraft:entity.player.levelup:1:1}. An invalid or unknown sound is
 * ignored silently instead of throwing an exception.
 */
public final class Sounds {

    /** Cache of resolved sounds (a {@link Sound} or the missing marker). */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /** Marker for sounds not found in the current version. */
    private static final Object MISSING = new Object();

    private Sounds() {}

    /**
     * Plays a sound described in configuration on the player's current
     * location.
     *
     * @param player Player
     * @param spec Formatted specification
     */
    public static void play(Player player, String spec) {
        // A blank string or "none" disables the sound, and a null player or spec makes the call a
        // no-op.
        if (player == null || spec == null || spec.isBlank() || spec.equalsIgnoreCase("none")) return;

        String[] parts = spec.trim().split(":");
        String name = parts[0];
        int index = 1;

        // If the second part is not a number, it completes a namespaced key
        // (e.g.: minecraft:entity.player.levelup).
        if (parts.length > 1 && !isNumber(parts[1])) {
            // Example: "minecraft:entity.player.levelup:0.5:2" gives name
            // "minecraft:entity.player.levelup", index 2, volume 0.5 and pitch 2.
            name = parts[0] + ":" + parts[1];
            index = 2;
        }

        // An unparsable volume or pitch falls back to 1; for example, "ENTITY_PLAYER_LEVELUP:2:x"
        // plays at volume 2 and pitch 1.
        float volume = parts.length > index ? parseFloat(parts[index], 1F) : 1F;
        float pitch = parts.length > index + 1 ? parseFloat(parts[index + 1], 1F) : 1F;

        // Only a dot selects this branch; the identifier is lower-cased because Minecraft resource
        // keys are lower-case.
        if (name.contains(".")) {
            // Namespaced form: play by identifier, independent of the enum.
            player.playSound(player.getLocation(), name.toLowerCase(Locale.ROOT), volume, pitch);
            return;
        }

        // Field-name form: resolve through reflection, cached per name.
        Object sound = CACHE.computeIfAbsent(name.toUpperCase(Locale.ROOT), Sounds::lookup);
        // A MISSING entry fails this check, so an unknown name stays silent and is never looked up
        // again.
        if (sound instanceof Sound bukkitSound) {
            player.playSound(player.getLocation(), bukkitSound, volume, pitch);
        }
    }

    /**
     * Looks up a Bukkit {@link Sound} field by name.
     *
     * @param name Field name
     * @return The sound, or the missing marker
     */
    private static Object lookup(String name) {
        try {
            // getField sees public fields only; an unknown name throws and is cached as MISSING,
            // as is a field whose value is not a Sound.
            Field field = Sound.class.getField(name);
            Object value = field.get(null);
            return value instanceof Sound ? value : MISSING;
        } catch (ReflectiveOperationException exception) {
            return MISSING;
        }
    }

    /**
     * Checks whether a string is a number.
     *
     * @param value Custom value
     * @return boolean
     */
    private static boolean isNumber(String value) {
        try {
            // Decides whether the second colon part is a volume or the rest of a namespaced key;
            // Float.parseFloat also accepts forms such as "1e2" or "NaN".
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    /**
     * Parses a float with a fallback value.
     *
     * @param value Custom value
     * @param fallback Fallback
     * @return float
     */
    private static float parseFloat(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
