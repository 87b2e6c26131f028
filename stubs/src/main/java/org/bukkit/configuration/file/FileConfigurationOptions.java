// Stand-in for the Paper 1.21 API class org.bukkit.configuration.file.FileConfigurationOptions:
// the options of a FileConfiguration (header lines, whether comments are read and written).
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bukkit.configuration.MemoryConfigurationOptions;

public class FileConfigurationOptions extends MemoryConfigurationOptions {
    private List<String> header = Collections.emptyList();
    private boolean parseComments = true;

    protected FileConfigurationOptions(FileConfiguration configuration) {
        super(configuration);
    }

    @Override
    public FileConfiguration configuration() {
        return (FileConfiguration) super.configuration();
    }

    @Override
    public FileConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    @Override
    public FileConfigurationOptions pathSeparator(char value) {
        super.pathSeparator(value);
        return this;
    }

    /** The header lines, without "# "; empty when there is none. Never null. */
    public List<String> getHeader() {
        return header;
    }

    /** Sets the header lines (without "# "); null or an empty list removes the header. */
    public FileConfigurationOptions setHeader(List<String> value) {
        this.header = value == null || value.isEmpty()
                ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(value));
        return this;
    }

    public boolean parseComments() {
        return parseComments;
    }

    public FileConfigurationOptions parseComments(boolean value) {
        this.parseComments = value;
        return this;
    }
}
