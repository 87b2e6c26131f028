// Stand-in for the Paper 1.21 API interface org.bukkit.permissions.Permissible: only the members
// this project calls.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean isPermissionSet(String name);

    boolean hasPermission(String name);
}
