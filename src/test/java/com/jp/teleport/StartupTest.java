/*
 * The plug-in enables in the stand-in server, binds every command of plugin.yml and answers /jptp.
 */
package com.jp.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/**
 * These tests check wiring rather than teleport behaviour: the enable log line, the binding of
 * each command declared in plugin.yml and the /jptp admin command.
 */
class StartupTest extends ServerTestBase {

    @Test
    void enablesAndBindsEveryCommand() {
        assertTrue(server.log().stream().anyMatch(line -> line.contains("Enabled JPTeleport v")));
        JavaPlugin plugin = (JavaPlugin) server.plugin();
        YamlConfiguration pluginYml = YamlConfiguration.loadConfiguration(new InputStreamReader(
                plugin.getResource("plugin.yml"), StandardCharsets.UTF_8));
        var commands = pluginYml.getConfigurationSection("commands").getKeys(false);
        // plugin.yml must declare exactly 29 commands, so adding or removing one means changing
        // this count.
        assertEquals(29, commands.size());
        Object completer = null;
        // Each command needs an executor from the com.jp.teleport.command package and a tab
        // completer. The first completer found becomes the reference, and every later one must be
        // equal to it, so all commands share one completer.
        for (String name : commands) {
            PluginCommand command = plugin.getCommand(name);
            assertNotNull(command, name);
            assertEquals("com.jp.teleport.command", command.getExecutor().getClass().getPackageName(), name);
            assertNotNull(command.getTabCompleter(), name);
            completer = completer == null ? command.getTabCompleter() : completer;
            assertEquals(completer, command.getTabCompleter(), name);
        }
    }

    @Test
    void jptpAnswersVersionModulesAndUnknown() {
        // Alex joins as an operator. Bob joins later without op and is refused /jptp version with
        // a permission message.
        List<String> out = run("join Alex op", "Alex /jptp version", "Alex /jptp modules", "Alex /jptp frobnicate");
        expect(out, "[Alex] JPTeleport v1.0.0");
        for (String module : List.of("Spawn", "Homes", "Warps", "Player warps", "Teleport requests", "Admin teleport",
                "Random teleport", "Menus")) {
            expect(out, "- " + module + ": enabled");
        }
        expect(out, "Unknown subcommand");
        expectNone(out, "Missing message:");
        expect(run("join Bob", "Bob /jptp version"), "[Bob]", "permission");
    }
}
