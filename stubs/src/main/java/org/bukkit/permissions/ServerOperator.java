// Stand-in for the Paper 1.21 API interface org.bukkit.permissions.ServerOperator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
