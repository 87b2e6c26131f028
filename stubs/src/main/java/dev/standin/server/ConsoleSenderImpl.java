// Part of the stand-in server (not Paper API): the console sender, named CONSOLE, holding every
// permission.
package dev.standin.server;

import org.bukkit.command.ConsoleCommandSender;

final class ConsoleSenderImpl extends AbstractSender implements ConsoleCommandSender {
    ConsoleSenderImpl(ServerImpl server) {
        super(server);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isPermissionSet(String name) {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of the server console");
    }
}
