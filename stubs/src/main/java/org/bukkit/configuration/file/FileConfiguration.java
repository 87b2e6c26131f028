// Stand-in for the Paper 1.21 API class org.bukkit.configuration.file.FileConfiguration:
// a MemoryConfiguration that is read from and written to text, always as UTF-8.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {
    public FileConfiguration() {
        super();
    }

    public FileConfiguration(Configuration defaults) {
        super(defaults);
    }

    /** Writes {@link #saveToString()} to the file, creating missing parent folders. */
    public void save(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        String data = saveToString();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            writer.write(data);
        }
    }

    public void save(String file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        save(new File(file));
    }

    public abstract String saveToString();

    /** Replaces the contents with those of the file; a missing file throws FileNotFoundException. */
    public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    /** Replaces the contents with the text read from the reader, which is then closed. */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        if (reader == null) {
            throw new IllegalArgumentException("Reader cannot be null");
        }
        StringBuilder text = new StringBuilder();
        try (Reader in = reader) {
            char[] buffer = new char[8192];
            int read;
            // The text is kept exactly as read; Bukkit reads it line by line and ends each line
            // with '\n', so "\r\n" endings and a missing final newline come out differently there.
            while ((read = in.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
        }
        loadFromString(text.toString());
    }

    public void load(String file) throws FileNotFoundException, IOException, InvalidConfigurationException {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }
        load(new File(file));
    }

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    @Override
    public FileConfigurationOptions options() {
        if (options == null) {
            options = new FileConfigurationOptions(this);
        }
        return (FileConfigurationOptions) options;
    }
}
