/*
 * Shared set-up for the tests: each test starts the stand-in server on a temporary data folder with
 * the plug-in from target/classes, runs console lines and reads what came back.
 */
package com.jp.teleport;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dev.standin.server.StandinServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

abstract class ServerTestBase {

    @TempDir
    Path folder;
    StandinServer server;

    /** Whether Vault's stand-in economy is present. */
    boolean economy() {
        return true;
    }

    @BeforeEach
    void startServer() {
        server = new StandinServer(folder.resolve("plugins").resolve("JPTeleport"), Path.of("target", "classes"), economy(), null);
        server.start();
    }

    @AfterEach
    void stopServer() {
        List<Throwable> errors = server.errors();
        server.shutdown();
        assertTrue(errors.isEmpty(), () -> "server errors: " + errors);
    }

    Path dataFolder() {
        return folder.resolve("plugins").resolve("JPTeleport");
    }

    /** Replaces text in config.yml (pairs of old, new), then reloads. */
    void config(String... pairs) throws IOException {
        Path file = dataFolder().resolve("config.yml");
        String text = Files.readString(file);
        for (int i = 0; i < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(file, text);
        run("/jptp reload");
    }

    /** Runs console lines and returns everything they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.run(line));
        }
        return out;
    }

    /** Asserts that some printed line contains every one of the parts, and returns it. */
    static String expect(List<String> out, String... parts) {
        for (String line : out) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return line;
            }
        }
        return fail("no line with " + List.of(parts) + " in " + out);
    }

    /** Asserts that no printed line contains the text. */
    static void expectNone(List<String> out, String text) {
        for (String line : out) {
            if (line.contains(text)) {
                fail("unexpected '" + text + "' in " + out);
            }
        }
    }
}
