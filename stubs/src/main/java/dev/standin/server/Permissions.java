// Part of the stand-in server (not Paper API): permission checks. A node set for the player (on
// the console) wins, with its plugin.yml children; otherwise the plugin.yml default applies
// (true, false, op, not op), with children; an undeclared node is granted to operators only.
package dev.standin.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Permissions {
    private final Map<String, PluginDescription.PermissionSpec> declared = new LinkedHashMap<>();

    synchronized void declare(Map<String, PluginDescription.PermissionSpec> permissions) {
        declared.putAll(permissions);
    }

    synchronized void clear() {
        declared.clear();
    }

    synchronized boolean has(PlayerData player, String node) {
        Boolean value = effective(player).get(node);
        if (value != null) {
            return value;
        }
        return !declared.containsKey(node) && player.op;
    }

    synchronized boolean isSet(PlayerData player, String node) {
        return effective(player).containsKey(node);
    }

    private Map<String, Boolean> effective(PlayerData player) {
        Map<String, Boolean> result = new HashMap<>();
        for (PluginDescription.PermissionSpec spec : declared.values()) {
            if (grants(spec.def(), player.op)) {
                apply(result, spec.name(), true, 0);
            }
        }
        for (Map.Entry<String, Boolean> entry : player.permissions.entrySet()) {
            apply(result, entry.getKey(), entry.getValue(), 0);
        }
        return result;
    }

    private void apply(Map<String, Boolean> result, String node, boolean value, int depth) {
        result.put(node, value);
        PluginDescription.PermissionSpec spec = declared.get(node);
        if (spec == null || depth > 32) {
            return;
        }
        for (Map.Entry<String, Boolean> child : spec.children().entrySet()) {
            apply(result, child.getKey(), value ? child.getValue() : !child.getValue(), depth + 1);
        }
    }

    /**
     * Accepts fewer spellings than Bukkit's PermissionDefault (no admin forms, no isoperator or
     * notoperator) plus its own non op; an unknown value grants nothing here, where Bukkit rejects
     * the permission while loading plugin.yml.
     */
    private static boolean grants(String def, boolean op) {
        switch (def.toLowerCase(Locale.ROOT).replace('-', ' ').replace('_', ' ').trim()) {
            case "true":
                return true;
            case "op":
            case "isop":
            case "operator":
                return op;
            case "not op":
            case "notop":
            case "!op":
            case "non op":
                return !op;
            default:
                return false;
        }
    }
}
