// Stand-in for the Paper 1.21 API interface org.bukkit.configuration.Configuration:
// a root section that may carry a configuration of default values and options.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
