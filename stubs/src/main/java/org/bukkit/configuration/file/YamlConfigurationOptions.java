// Stand-in for the Paper 1.21 API class org.bukkit.configuration.file.YamlConfigurationOptions:
// the options of a YamlConfiguration (adds the indent and line width of saved YAML).
package org.bukkit.configuration.file;

import java.util.List;

public class YamlConfigurationOptions extends FileConfigurationOptions {
    private int indent = 2;
    private int width = 80;

    protected YamlConfigurationOptions(YamlConfiguration configuration) {
        super(configuration);
    }

    @Override
    public YamlConfiguration configuration() {
        return (YamlConfiguration) super.configuration();
    }

    @Override
    public YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions pathSeparator(char value) {
        super.pathSeparator(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions setHeader(List<String> value) {
        super.setHeader(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions parseComments(boolean value) {
        super.parseComments(value);
        return this;
    }

    public int indent() {
        return indent;
    }

    /** Sets the indent of nested keys, from 2 to 9 spaces. */
    public YamlConfigurationOptions indent(int value) {
        if (value < 2 || value > 9) {
            throw new IllegalArgumentException("Indent must be between 2 and 9 characters");
        }
        this.indent = value;
        return this;
    }

    public int width() {
        return width;
    }

    public YamlConfigurationOptions width(int value) {
        this.width = value;
        return this;
    }
}
