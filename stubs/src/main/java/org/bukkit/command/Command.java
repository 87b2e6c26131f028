// Stand-in for the Paper 1.21 API abstract class org.bukkit.command.Command: a named command with
// usage, aliases and an optional permission; only the members this project calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    protected String description;
    protected String usageMessage;
    private List<String> aliases;
    private String permission;

    protected Command(String name) {
        this(name, "", "/" + name, new ArrayList<>());
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.description = description == null ? "" : description;
        this.usageMessage = usageMessage == null ? "/" + name : usageMessage;
        this.aliases = new ArrayList<>(aliases == null ? List.of() : aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Offers nothing here; Paper's default offers the names of visible online players that
        // match the last argument.
        return new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Command setDescription(String description) {
        this.description = description == null ? "" : description;
        return this;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /** True when the sender may use this command; does not tell the sender anything. */
    public boolean testPermissionSilent(CommandSender target) {
        // Tests the whole string as one permission; Paper splits it on semicolons and passes if
        // the sender has any part.
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }

    @Override
    public String toString() {
        return getClass().getName() + "(" + name + ")";
    }
}
