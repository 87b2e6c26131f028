// Stand-in for the Paper 1.21 API class org.bukkit.configuration.file.YamlConfiguration:
// a FileConfiguration stored as YAML through SnakeYAML, keeping the header and key comments.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static final Logger LOGGER = Logger.getLogger(YamlConfiguration.class.getName());

    /** Builds plain Java values (String, Integer, Long, Double, Boolean, List, Map) from nodes. */
    private static final class ValueBuilder extends SafeConstructor {
        ValueBuilder(LoaderOptions options) {
            super(options);
        }

        Object build(Node node) {
            return constructObject(node);
        }

        void mergeKeys(MappingNode node) {
            flattenMapping(node);
        }
    }

    /** Writes sections met inside lists or plain values as mappings. */
    private static final class SectionRepresenter extends Representer {
        SectionRepresenter(DumperOptions options) {
            super(options);
            // Only sections get a mapping form here; Bukkit's representer also writes
            // ConfigurationSerializable objects as mappings that carry a "==" type key.
            this.multiRepresenters.put(ConfigurationSection.class, data -> representMapping(Tag.MAP,
                    ((ConfigurationSection) data).getValues(false), DumperOptions.FlowStyle.BLOCK));
        }
    }

    public YamlConfiguration() {
        super();
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) {
            options = new YamlConfigurationOptions(this);
        }
        return (YamlConfigurationOptions) options;
    }

    // ---- saving ------------------------------------------------------------------------------

    @Override
    public String saveToString() {
        YamlConfigurationOptions opts = options();
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(opts.indent());
        dumper.setWidth(opts.width());
        dumper.setAllowUnicode(true);
        dumper.setProcessComments(opts.parseComments());
        Representer representer = new SectionRepresenter(dumper);
        Yaml yaml = new Yaml(new ValueBuilder(new LoaderOptions()), representer, dumper);

        StringBuilder out = new StringBuilder();
        List<String> header = opts.getHeader();
        if (header.isEmpty() && opts.copyDefaults() && getDefaults() instanceof FileConfiguration file) {
            header = file.options().getHeader();
        }
        for (String line : header) {
            out.append(line == null || line.isEmpty() ? "#" : "# " + line).append('\n');
        }

        MappingNode node = toNode(this, representer);
        // An empty configuration with a header gives only the header lines here; Bukkit serializes
        // the empty mapping too, so "{}" follows the header there.
        if (!node.getValue().isEmpty()) {
            if (!header.isEmpty()) {
                out.append('\n');
            }
            StringWriter writer = new StringWriter();
            yaml.serialize(node, writer);
            out.append(writer);
        }
        return out.toString();
    }

    private static MappingNode toNode(ConfigurationSection section, Representer representer) {
        List<NodeTuple> tuples = new ArrayList<>();
        ConfigurationSection defaults = section.getDefaultSection();
        for (Map.Entry<String, Object> e : section.getValues(false).entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            Node keyNode = representer.represent(key);
            Node valueNode = value instanceof ConfigurationSection child
                    ? toNode(child, representer) : representer.represent(value);

            List<String> comments = section.getComments(key);
            List<String> inline = section.getInlineComments(key);
            // A key written only because defaults are copied brings the default's comments along.
            if (defaults != null && !section.contains(key, true)) {
                comments = defaults.getComments(key);
                inline = defaults.getInlineComments(key);
            }
            keyNode.setBlockComments(commentLines(comments, CommentType.BLOCK));
            (valueNode instanceof ScalarNode ? valueNode : keyNode)
                    .setInLineComments(commentLines(inline, CommentType.IN_LINE));
            tuples.add(new NodeTuple(keyNode, valueNode));
        }
        return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
    }

    private static List<CommentLine> commentLines(List<String> lines, CommentType type) {
        List<CommentLine> result = new ArrayList<>();
        for (String line : lines) {
            if (line == null) {
                if (type == CommentType.BLOCK) {
                    result.add(new CommentLine(null, null, "", CommentType.BLANK_LINE));
                }
            } else {
                result.add(new CommentLine(null, null, line.isEmpty() ? "" : " " + line, type));
            }
        }
        return result;
    }

    // ---- loading -----------------------------------------------------------------------------

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents == null) {
            throw new IllegalArgumentException("Contents cannot be null");
        }
        boolean comments = options().parseComments();
        LoaderOptions loader = new LoaderOptions();
        loader.setProcessComments(comments);
        loader.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loader.setCodePointLimit(Integer.MAX_VALUE);
        ValueBuilder builder = new ValueBuilder(loader);
        DumperOptions dumper = new DumperOptions();
        Yaml yaml = new Yaml(builder, new Representer(dumper), dumper, loader);

        Node root;
        try {
            root = yaml.compose(new StringReader(contents));
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (root != null && !(root instanceof MappingNode)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }

        clear();
        List<String> header = Collections.emptyList();
        if (root != null) {
            MappingNode mapping = (MappingNode) root;
            try {
                builder.mergeKeys(mapping);
                List<NodeTuple> tuples = mapping.getValue();
                if (comments && tuples.isEmpty()) {
                    header = headerOf(texts(mapping.getBlockComments()));
                } else if (comments) {
                    List<String> first = texts(tuples.get(0).getKeyNode().getBlockComments());
                    // The header ends at the first blank line here; Bukkit splits at the last
                    // blank line, so a header of several paragraphs stays whole there but is cut
                    // after its first paragraph here.
                    int blank = first.indexOf(null);
                    if (blank > 0) {
                        header = first.subList(0, blank);
                        tuples.get(0).getKeyNode().setBlockComments(
                                tuples.get(0).getKeyNode().getBlockComments().subList(blank + 1, first.size()));
                    }
                }
                read(mapping, this, builder, comments);
            } catch (YAMLException | ClassCastException e) {
                clear();
                throw new InvalidConfigurationException(e);
            }
        }
        if (comments) {
            options().setHeader(header);
        }
    }

    /** Removes every value set in this configuration (the defaults are kept). */
    private void clear() {
        for (String key : new ArrayList<>(getValues(false).keySet())) {
            set(key, null);
        }
    }

    private static void read(MappingNode mapping, ConfigurationSection section, ValueBuilder builder,
                             boolean comments) {
        builder.mergeKeys(mapping);
        for (NodeTuple tuple : mapping.getValue()) {
            Node keyNode = tuple.getKeyNode();
            Node valueNode = tuple.getValueNode();
            String key = String.valueOf(builder.build(keyNode));
            // Every mapping becomes a section here; Bukkit turns a mapping with a "==" key into a
            // ConfigurationSerializable object instead.
            if (valueNode instanceof MappingNode nested) {
                read(nested, section.createSection(key), builder, comments);
            } else {
                section.set(key, builder.build(valueNode));
            }
            if (comments) {
                section.setComments(key, texts(keyNode.getBlockComments()));
                List<String> inline = new ArrayList<>(texts(keyNode.getInLineComments()));
                inline.addAll(texts(valueNode.getInLineComments()));
                section.setInlineComments(key, inline);
            }
        }
    }

    /** The lines before the first blank line, or all of them when there is none. */
    private static List<String> headerOf(List<String> lines) {
        int blank = lines.indexOf(null);
        return blank < 0 ? lines : lines.subList(0, blank);
    }

    /** Comment text without the "#" and one following space; a blank line becomes null. */
    private static List<String> texts(List<CommentLine> lines) {
        if (lines == null || lines.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (CommentLine line : lines) {
            if (line.getCommentType() == CommentType.BLANK_LINE) {
                result.add(null);
            } else {
                String text = line.getValue();
                result.add(text.startsWith(" ") ? text.substring(1) : text);
            }
        }
        return result;
    }

    // ---- factories ---------------------------------------------------------------------------

    /**
     * Loads the file into a new configuration. Never null: a missing file gives an empty
     * configuration, and an unreadable or invalid one is logged and gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // a missing file is an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            // This logs to a java.util.logging logger named after this class; Bukkit logs through
            // the server's logger.
            LOGGER.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /** Loads the reader's text into a new configuration; never null, errors are logged. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        if (reader == null) {
            throw new IllegalArgumentException("Reader cannot be null");
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
