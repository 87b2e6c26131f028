/*
 * /jptp reload, languages, the style and config updaters, and the configured sounds.
 */
package com.jp.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ConfigLanguageTest extends ServerTestBase {

    /**
     * Asserts that the original text is present before replacing it, so a changed default file
     * fails the test instead of leaving it unedited; callers reload on their own.
     */
    void edit(String file, String from, String to) throws IOException {
        var path = dataFolder().resolve(file);
        String text = Files.readString(path);
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    /**
     * Replaces the whole file, so any key not written is absent from it.
     */
    void write(String file, String text) throws IOException {
        Files.writeString(dataFolder().resolve(file), text);
    }

    YamlConfiguration yaml(String file) {
        return YamlConfiguration.loadConfiguration(dataFolder().resolve(file).toFile());
    }

    @Test
    void reloadRereadsConfigMessagesAndMenus() throws IOException {
        run("join Alex op");
        // All three files are edited before a single "/jptp reload", and the lines after it show
        // that each file was read again.
        edit("config.yml", "  rtp: true", "  rtp: false");
        edit("messages.yml", "There is no warp named", "No such warp:");
        edit("guis/homes.yml", "Your homes", "My homes");
        List<String> out = run("Alex /jptp reload", "Alex /warp nope", "Alex /jptp modules", "Alex /rtp", "Alex /homes", "inv Alex");
        expect(out, "[Alex] JPTeleport reloaded successfully.");
        expect(out, "No such warp: nope");
        expect(out, "- Random teleport: disabled");
        // The rtp module is now off, so /rtp is refused instead of teleporting.
        expect(out, "Random teleport", "module is disabled");
        // The inventory dump shows the menu title taken from the edited guis/homes.yml.
        expect(out, "title: My homes");
    }

    @Test
    void languagesSwitchOnReloadAndFallBackToEnglish() throws IOException {
        // The bundled translations must be written into the data folder's lang directory.
        for (String code : List.of("es", "pt", "fr", "de")) {
            assertTrue(Files.exists(dataFolder().resolve("lang/" + code + ".yml")), code);
        }
        run("join Alex op");
        edit("config.yml", "language: en", "language: es");
        expect(run("Alex /jptp reload", "Alex /warp nope"), "[Alex] [JPTeleport] No existe ningún warp llamado nope.");
        edit("config.yml", "language: es", "language: Klingon");
        // Reloading twice with an unknown language must still log the lower-cased warning only
        // once, and the messages fall back to English.
        List<String> out = run("Alex /jptp reload", "Alex /jptp reload", "Alex /warp nope");
        expect(out, "There is no warp named nope.");
        assertEquals(1, server.log().stream().filter(l -> l.contains("WARN language: klingon")).count());
        // This language file defines only error.no-warp; every other key, such as the home error,
        // falls back to English one key at a time without a "Missing message:" line.
        write("lang/xx.yml", "error:\n  no-warp: \"Kein {warp}\"\n");
        edit("config.yml", "language: Klingon", "language: xx");
        out = run("Alex /jptp reload", "Alex /warp nope", "Alex /home nope");
        expect(out, "[Alex] [JPTeleport] Kein nope");
        expect(out, "[Alex] [JPTeleport] You have no home named nope.");
        expectNone(out, "Missing message:");
    }

    @Test
    void aPrefixedMessageLoadsTheFileBeforeAnyReload() throws ReflectiveOperationException {
        Object plugin = server.plugin();
        // The manager is built through the plugin's own class loader and queried before any
        // reload, to show that the first prefixed lookup loads the file itself.
        Object messages = plugin.getClass().getClassLoader().loadClass("com.jp.teleport.util.MessageManager")
                .getConstructor(plugin.getClass()).newInstance(plugin);
        Object text = messages.getClass().getMethod("get", String.class, Map.class)
                .invoke(messages, "error.no-warp", Map.of("warp", "nope"));
        assertTrue(text.toString().contains("JPTeleport") && text.toString().contains("nope"), text.toString());
    }

    @Test
    void outdatedStyleFilesAreReplacedAndKept() throws IOException {
        // A messages.yml at style-version 0 is moved aside to messages.old-v0.yml and replaced
        // with the bundled version 1 text, so the old "Old {warp}" wording is no longer used.
        write("messages.yml", "style-version: 0\nerror:\n  no-warp: \"Old {warp}\"\n");
        // Menu files follow the same rule: warps.yml is backed up as warps.old-v0.yml and
        // replaced.
        edit("guis/warps.yml", "style-version: 1", "style-version: 0");
        List<String> out = run("join Alex op", "Alex /jptp reload", "Alex /warp nope");
        expect(out, "There is no warp named nope.");
        assertEquals("Old {warp}", yaml("messages.old-v0.yml").getString("error.no-warp"));
        assertEquals(1, yaml("messages.yml").getInt("style-version"));
        assertEquals(0, yaml("guis/warps.old-v0.yml").getInt("style-version"));
        assertEquals(1, yaml("guis/warps.yml").getInt("style-version"));
    }

    @Test
    void outdatedConfigGainsMissingKeysAndKeepsValues() throws IOException {
        // A version-0 config that sets only max-homes 7 must, after a restart, keep 7, gain
        // defaults such as max-name-length 16 and the click sound, and leave a config.old-v0.yml
        // backup.
        write("config.yml", "config-version: 0\nhomes:\n  max-homes: 7\n");
        run("restart");
        YamlConfiguration config = yaml("config.yml");
        assertEquals(1, config.getInt("config-version"));
        assertEquals(7, config.getInt("homes.max-homes"));
        assertEquals(16, config.getInt("homes.max-name-length"));
        assertEquals("UI_BUTTON_CLICK:0.6:1", config.getString("sounds.click"));
        assertEquals(0, yaml("config.old-v0.yml").getInt("config-version"));
        // The kept value is used: the first home reports (1/7).
        expect(run("join Bob", "Bob /sethome"), "(1/7)");
    }

    @Test
    void soundsPlayByFieldNameAndNamespacedKey() throws IOException {
        // This script sets homes, teleports, sends a request and clicks a menu, so each configured
        // sound is played at least once.
        List<String> out = run("join Alex", "join Bob", "Bob /sethome", "Bob /home", "wait 4", "Bob /tpa Alex",
                "Alex /sethome", "Alex /home", "move Alex 40 70 40", "Bob /homes", "click Bob 10 right");
        expect(out, "[Bob] sound ENTITY_PLAYER_LEVELUP 1.0 1.0");
        expect(out, "[Bob] sound BLOCK_NOTE_BLOCK_HAT");
        expect(out, "[Bob] sound minecraft:entity.enderman.teleport 1.0 1.0");
        expect(out, "[Alex] sound BLOCK_NOTE_BLOCK_PLING");
        expect(out, "[Alex] sound ENTITY_VILLAGER_NO");
        // "UI_BUTTON_CLICK:0.6:1" is split on colons into volume 0.6 and pitch 1.0.
        expect(out, "[Bob] sound UI_BUTTON_CLICK 0.6 1.0");
        // A namespaced key with only a volume, "minecraft:block.note_block.bell:0.5", plays at 0.5
        // with pitch defaulting to 1.0.
        edit("config.yml", "set: ENTITY_PLAYER_LEVELUP:1:1", "set: minecraft:block.note_block.bell:0.5");
        // "none" turns the countdown sound off, so BLOCK_NOTE_BLOCK_HAT must not be played after
        // the reload.
        edit("config.yml", "countdown: BLOCK_NOTE_BLOCK_HAT:1:1", "countdown: none");
        out = run("/jptp reload", "join Carl", "Carl /sethome", "Carl /home");
        expect(out, "[Carl] sound minecraft:block.note_block.bell 0.5 1.0");
        expectNone(out, "BLOCK_NOTE_BLOCK_HAT");
    }
}
