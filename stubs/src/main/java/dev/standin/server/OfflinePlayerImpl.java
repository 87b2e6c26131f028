// Part of the stand-in server (not Paper API): a player known only by UUID (and, once seen, by
// name) while not online.
package dev.standin.server;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

final class OfflinePlayerImpl implements OfflinePlayer {
    private final ServerImpl server;
    private final UUID uuid;

    OfflinePlayerImpl(ServerImpl server, UUID uuid) {
        this.server = server;
        this.uuid = uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uuid) != null;
    }

    @Override
    public String getName() {
        PlayerData data = server.playerData(uuid);
        return data == null || !data.joined ? null : data.name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean hasPlayedBefore() {
        PlayerData data = server.playerData(uuid);
        return data != null && data.joined;
    }

    @Override
    public boolean isOp() {
        PlayerData data = server.playerData(uuid);
        return data != null && data.op;
    }

    @Override
    public void setOp(boolean value) {
        PlayerData data = server.playerData(uuid);
        // Without data kept for the UUID the call is dropped; Bukkit's offline player adds the
        // profile to, or removes it from, the operator list whether or not it has joined.
        if (data != null) {
            data.op = value;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OfflinePlayer other && uuid.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "OfflinePlayer{" + uuid + "}";
    }
}
