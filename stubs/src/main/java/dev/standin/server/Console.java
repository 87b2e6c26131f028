// Part of the stand-in server (not Paper API): the console. Usage: java -jar
// paper-standin-1.0.0-server.jar PLUGIN.jar; the plug-in's data folder is
// run/plugins/<name> under the working directory, with the economy on. Reads standard input one
// line at a time until "stop" or the end of input.
package dev.standin.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-standin-1.0.0-server.jar PLUGIN.jar");
            System.exit(2);
        }
        Path plugin = Paths.get(args[0]);
        if (!Files.exists(plugin)) {
            System.err.println("no such plug-in: " + plugin);
            System.exit(2);
        }
        String name = PluginDescription.read(plugin).getName();
        StandinServer server = new StandinServer(Paths.get("run", "plugins", name), plugin, true);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            server.run(line);
        }
        server.shutdown();
        System.out.flush();
        System.exit(0);
    }
}
