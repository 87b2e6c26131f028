// Stand-in for the Paper 1.21 API class org.bukkit.configuration.MemorySection:
// a ConfigurationSection whose values (and their comments) live in an insertion-ordered map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    /** One key of this section: its value and the comment lines attached to it. */
    private static final class Entry {
        Object value;
        List<String> comments = Collections.emptyList();
        List<String> inlineComments = Collections.emptyList();

        Entry(Object value) {
            this.value = value;
        }
    }

    private final Map<String, Entry> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String name;
    private final String fullPath;

    /** Creates the root section; only a Configuration may call this. */
    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.root = (Configuration) this;
        this.parent = null;
        this.name = "";
        this.fullPath = "";
    }

    /** Creates the child named {@code path} of {@code parent}. */
    protected MemorySection(ConfigurationSection parent, String path) {
        if (parent == null || path == null) {
            throw new IllegalArgumentException("Parent and path may not be null");
        }
        this.parent = parent;
        this.root = parent.getRoot();
        if (root == null) {
            throw new IllegalArgumentException("Path may not be orphaned");
        }
        this.name = path;
        String parentPath = parent.getCurrentPath();
        this.fullPath = parentPath == null || parentPath.isEmpty()
                ? path : parentPath + root.options().pathSeparator() + path;
    }

    // ---- paths -------------------------------------------------------------------------------

    private char separator() {
        return root == null ? '.' : root.options().pathSeparator();
    }

    /** The path of {@code path} from the root, for lookups in the defaults. */
    private String absolute(String path) {
        return fullPath.isEmpty() ? path : fullPath + separator() + path;
    }

    private String lastKey(String path) {
        return path.substring(path.lastIndexOf(separator()) + 1);
    }

    /**
     * The section that holds the last key of {@code path}, looking only at values set here. With
     * {@code create}, missing or non-section intermediate keys become new sections.
     */
    private MemorySection holder(String path, boolean create) {
        char sep = separator();
        MemorySection section = this;
        int start = 0;
        int end;
        while ((end = path.indexOf(sep, start)) != -1) {
            String key = path.substring(start, end);
            Entry entry = section.map.get(key);
            if (entry != null && entry.value instanceof MemorySection child) {
                section = child;
            } else if (create) {
                section = section.child(key);
            } else {
                return null;
            }
            start = end + 1;
        }
        return section;
    }

    /** Puts a new empty child section under {@code key}, keeping the key's comments. */
    private MemorySection child(String key) {
        MemorySection created = new MemorySection(this, key);
        Entry entry = map.get(key);
        if (entry == null) {
            map.put(key, new Entry(created));
        } else {
            entry.value = created;
        }
        return created;
    }

    private Entry entry(String path) {
        MemorySection section = holder(path, false);
        return section == null ? null : section.map.get(lastKey(path));
    }

    private Configuration defaultsRoot() {
        return root == null ? null : root.getDefaults();
    }

    // ---- structure ---------------------------------------------------------------------------

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        // Own keys come first and the defaults' keys after them; Bukkit's MemorySection adds the
        // defaults' keys first, so the order of the set differs there.
        collectKeys(result, "", deep);
        if (root != null && root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) {
                result.addAll(defaults.getKeys(deep));
            }
        }
        return result;
    }

    private void collectKeys(Set<String> into, String prefix, boolean deep) {
        for (Map.Entry<String, Entry> e : map.entrySet()) {
            into.add(prefix + e.getKey());
            if (deep && e.getValue().value instanceof MemorySection child) {
                child.collectKeys(into, prefix + e.getKey() + separator(), true);
            }
        }
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        // Own values are put first and defaults only fill the gaps; Bukkit puts the defaults first
        // and lets own values overwrite them, which gives the same values in another order.
        collectValues(result, "", deep);
        if (root != null && root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) {
                for (Map.Entry<String, Object> e : defaults.getValues(deep).entrySet()) {
                    result.putIfAbsent(e.getKey(), e.getValue());
                }
            }
        }
        return result;
    }

    private void collectValues(Map<String, Object> into, String prefix, boolean deep) {
        for (Map.Entry<String, Entry> e : map.entrySet()) {
            Object value = e.getValue().value;
            into.put(prefix + e.getKey(), value);
            if (deep && value instanceof MemorySection child) {
                child.collectValues(into, prefix + e.getKey() + separator(), true);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public boolean isSet(String path) {
        if (root == null) {
            return false;
        }
        return root.options().copyDefaults() ? contains(path) : get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = defaultsRoot();
        if (defaults != null && defaults.isConfigurationSection(fullPath)) {
            return defaults.getConfigurationSection(fullPath);
        }
        return null;
    }

    // ---- raw values --------------------------------------------------------------------------

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path == null) {
            throw new IllegalArgumentException("Path cannot be null");
        }
        if (path.isEmpty()) {
            return this;
        }
        Entry entry = entry(path);
        return entry == null ? def : entry.value;
    }

    /** The value for {@code path} along the defaults chain, or null. */
    protected Object getDefault(String path) {
        Configuration defaults = defaultsRoot();
        return defaults == null ? null : defaults.get(absolute(path));
    }

    @Override
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Cannot set to an empty path");
        }
        MemorySection section = holder(path, value != null);
        if (section == null) {
            return;
        }
        String key = lastKey(path);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof ConfigurationSection source) {
            // A section from elsewhere (or this very one) is copied, so the tree never shares nodes.
            Map<String, Entry> snapshot = source instanceof MemorySection ms
                    ? new LinkedHashMap<>(ms.map) : null;
            Map<String, Object> values = snapshot == null ? source.getValues(false) : null;
            // Bukkit's MemorySection stores the given section object itself at this key, not a
            // copy.
            MemorySection target = section.child(key);
            if (snapshot != null) {
                for (Map.Entry<String, Entry> e : snapshot.entrySet()) {
                    target.set(e.getKey(), e.getValue().value);
                    Entry copied = target.map.get(e.getKey());
                    if (copied != null) {
                        copied.comments = e.getValue().comments;
                        copied.inlineComments = e.getValue().inlineComments;
                    }
                }
            } else {
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    target.set(e.getKey(), e.getValue());
                }
            }
        } else if (value instanceof Map<?, ?> values) {
            // A Map becomes a section of its entries here; Bukkit's MemorySection stores the Map
            // itself as the value.
            section.createSection(key, values);
        } else {
            Entry entry = section.map.get(key);
            if (entry == null) {
                section.map.put(key, new Entry(value));
            } else {
                entry.value = value;
            }
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Cannot create section at empty path");
        }
        return holder(path, true).child(lastKey(path));
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> nested) {
                section.createSection(key, nested);
            } else {
                section.set(key, e.getValue());
            }
        }
        return section;
    }

    // ---- typed values ------------------------------------------------------------------------
    // getX(path) falls back along the defaults chain, then to the type's zero value;
    // getX(path, def) gives def whenever this configuration has no usable value at path.

    @Override
    public String getString(String path) {
        Configuration defaults = defaultsRoot();
        return getString(path, defaults == null ? null : defaults.getString(absolute(path)));
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, null);
        // A section gives def here; Bukkit returns the section's toString() instead.
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        Configuration defaults = defaultsRoot();
        return getInt(path, defaults == null ? 0 : defaults.getInt(absolute(path)));
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path, null);
        if (value instanceof Number n) {
            return n.intValue();
        }
        // Strings are parsed here, so "5" gives 5 and "2.7" gives 2; Bukkit's getInt(path, def)
        // gives def for any value that is not a Number.
        if (value instanceof String s) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException ignored) {
                // falls through to the decimal form
            }
        }
        Double number = toDouble(value);
        return number == null ? def : number.intValue();
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String path) {
        Configuration defaults = defaultsRoot();
        return getBoolean(path, defaults != null && defaults.getBoolean(absolute(path)));
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, null);
        return value instanceof Boolean b ? b : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public double getDouble(String path) {
        Configuration defaults = defaultsRoot();
        return getDouble(path, defaults == null ? 0 : defaults.getDouble(absolute(path)));
    }

    @Override
    public double getDouble(String path, double def) {
        // A numeric string such as "2.5" gives 2.5 here; Bukkit's getDouble(path, def) gives def
        // for any value that is not a Number.
        Double number = toDouble(get(path, null));
        return number == null ? def : number;
    }

    @Override
    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    @Override
    public long getLong(String path) {
        Configuration defaults = defaultsRoot();
        return getLong(path, defaults == null ? 0L : defaults.getLong(absolute(path)));
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path, null);
        if (value instanceof Number n) {
            return n.longValue();
        }
        // Strings are parsed here as in getInt; Bukkit's getLong(path, def) gives def for any
        // value that is not a Number.
        if (value instanceof String s) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException ignored) {
                // falls through to the decimal form
            }
        }
        Double number = toDouble(value);
        return number == null ? def : number.longValue();
    }

    @Override
    public boolean isLong(String path) {
        return get(path) instanceof Long;
    }

    @Override
    public List<?> getList(String path) {
        Configuration defaults = defaultsRoot();
        return getList(path, defaults == null ? null : defaults.getList(absolute(path)));
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object value = get(path, null);
        return value instanceof List<?> list ? list : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                // Any Number is kept, including the BigInteger that SnakeYAML gives for very large
                // whole numbers; Bukkit keeps only String and the primitive wrapper types.
                if (item instanceof String || item instanceof Number || item instanceof Boolean
                        || item instanceof Character) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<?> list = getList(path);
        List<Integer> result = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof Number n) {
                    result.add(n.intValue());
                } else if (item instanceof Character c) {
                    result.add((int) c);
                } else if (item instanceof String s) {
                    try {
                        result.add(Integer.valueOf(s.trim()));
                    } catch (NumberFormatException ignored) {
                        // not a whole number: left out
                    }
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) {
            return value instanceof ConfigurationSection section ? section : null;
        }
        Configuration defaults = defaultsRoot();
        // With no value here but a section in the defaults, the defaults' own section is returned;
        // Bukkit instead creates an empty section at path in this configuration and returns that.
        return defaults == null ? null : defaults.getConfigurationSection(absolute(path));
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    private static Double toDouble(Object value) {
        if (value instanceof Number n) {
            return n.doubleValue();
        }
        if (value instanceof String s) {
            try {
                return Double.valueOf(s.trim());
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    // ---- comments ----------------------------------------------------------------------------
    // Each list holds one comment line per element, without the leading "# "; a null element
    // stands for a blank line. Comments belong to a key that is set; for an unset path they
    // read as empty and setting them does nothing.

    @Override
    public List<String> getComments(String path) {
        Entry entry = entry(path);
        return entry == null ? Collections.emptyList() : entry.comments;
    }

    @Override
    public List<String> getInlineComments(String path) {
        Entry entry = entry(path);
        return entry == null ? Collections.emptyList() : entry.inlineComments;
    }

    @Override
    public void setComments(String path, List<String> comments) {
        Entry entry = entry(path);
        if (entry != null) {
            entry.comments = copyLines(comments);
        }
    }

    @Override
    public void setInlineComments(String path, List<String> comments) {
        Entry entry = entry(path);
        if (entry != null) {
            entry.inlineComments = copyLines(comments);
        }
    }

    private static List<String> copyLines(List<String> lines) {
        return lines == null || lines.isEmpty()
                ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(lines));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='"
                + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
