// Part of the stand-in server (not Paper API): a plug-in's plugin.yml, read with SnakeYAML: name,
// version, main class, commands and permissions.
package dev.standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescription implements PluginMeta {
    /** One entry of plugin.yml's commands section. */
    public record CommandSpec(String name, String description, String usage, List<String> aliases,
                              String permission, String permissionMessage) {
    }

    /** One entry of plugin.yml's permissions section; def is true, false, op or not op. */
    public record PermissionSpec(String name, String def, Map<String, Boolean> children) {
    }

    private final String name;
    private final String version;
    private final String main;
    private final String description;
    private final List<String> authors;
    private final Map<String, CommandSpec> commands;
    private final Map<String, PermissionSpec> permissions;

    public PluginDescription(String name, String version, String main, String description, List<String> authors,
                             Map<String, CommandSpec> commands, Map<String, PermissionSpec> permissions) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.description = description;
        this.authors = authors;
        this.commands = commands;
        this.permissions = permissions;
    }

    /** Reads plugin.yml from a jar or from a classes folder. */
    public static PluginDescription read(Path jarOrDir) throws IOException {
        if (Files.isDirectory(jarOrDir)) {
            Path file = jarOrDir.resolve("plugin.yml");
            if (!Files.isRegularFile(file)) {
                throw new IOException("No plugin.yml in " + jarOrDir);
            }
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                return parse(reader);
            }
        }
        try (ZipFile zip = new ZipFile(jarOrDir.toFile())) {
            ZipEntry entry = zip.getEntry("plugin.yml");
            if (entry == null) {
                throw new IOException("No plugin.yml in " + jarOrDir);
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
    }

    @SuppressWarnings("unchecked")
    static PluginDescription parse(Reader reader) throws IOException {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new IOException("plugin.yml is not a map");
        }
        String name = text(map.get("name"));
        String main = text(map.get("main"));
        // Unlike Bukkit, the name is not checked for allowed characters, and problems surface as
        // IOException rather than InvalidDescriptionException.
        if (name == null || main == null) {
            throw new IOException("plugin.yml lacks name or main");
        }
        String version = text(map.get("version"));
        List<String> authors = new ArrayList<>();
        if (map.get("author") != null) {
            authors.add(text(map.get("author")));
        }
        authors.addAll(list(map.get("authors")));

        Map<String, CommandSpec> commands = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> section) {
            for (Map.Entry<?, ?> entry : section.entrySet()) {
                String command = String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT);
                Map<?, ?> spec = entry.getValue() instanceof Map<?, ?> m ? m : Map.of();
                commands.put(command, new CommandSpec(command, text(spec.get("description")),
                        text(spec.get("usage")), list(spec.get("aliases")), text(spec.get("permission")),
                        text(spec.get("permission-message"))));
            }
        }

        Map<String, PermissionSpec> permissions = new LinkedHashMap<>();
        if (map.get("permissions") instanceof Map<?, ?> section) {
            for (Map.Entry<?, ?> entry : section.entrySet()) {
                String node = String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT);
                Map<?, ?> spec = entry.getValue() instanceof Map<?, ?> m ? m : Map.of();
                String def = spec.get("default") == null ? "op" : String.valueOf(spec.get("default"));
                Map<String, Boolean> children = new LinkedHashMap<>();
                Object rawChildren = spec.get("children");
                if (rawChildren instanceof Map<?, ?> childMap) {
                    for (Map.Entry<?, ?> child : childMap.entrySet()) {
                        // Any value but boolean false counts as true, text such as "false"
                        // included; Bukkit accepts only a boolean or a nested permission map there
                        // and rejects anything else.
                        children.put(String.valueOf(child.getKey()).toLowerCase(Locale.ROOT),
                                !Boolean.FALSE.equals(child.getValue()));
                    }
                } else {
                    for (String child : list(rawChildren)) {
                        children.put(child.toLowerCase(Locale.ROOT), true);
                    }
                }
                permissions.put(node, new PermissionSpec(node, def.toLowerCase(Locale.ROOT).trim(), children));
            }
        }
        // A missing version becomes an empty text, whereas Bukkit refuses a plugin.yml that
        // defines no version.
        return new PluginDescription(name, version == null ? "" : version, main, text(map.get("description")),
                authors, commands, permissions);
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static List<String> list(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof List<?> items) {
            for (Object item : items) {
                out.add(String.valueOf(item));
            }
        } else if (value != null) {
            out.add(String.valueOf(value));
        }
        return out;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMainClass() {
        return main;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getAuthors() {
        return authors;
    }

    public Map<String, CommandSpec> commands() {
        return commands;
    }

    public Map<String, PermissionSpec> permissions() {
        return permissions;
    }
}
