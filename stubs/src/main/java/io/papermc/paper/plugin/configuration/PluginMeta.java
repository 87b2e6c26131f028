// Stand-in for the Paper 1.21 API interface io.papermc.paper.plugin.configuration.PluginMeta: a
// plugin's plugin.yml values; only the members this project (and the stand-in server) call.
package io.papermc.paper.plugin.configuration;

import java.util.List;

public interface PluginMeta {
    String getName();

    default String getDisplayName() {
        return getName() + " v" + getVersion();
    }

    String getMainClass();

    String getVersion();

    String getDescription();

    List<String> getAuthors();
}
