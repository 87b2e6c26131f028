// Part of the stand-in server (not Paper API): an online player. A new object is made at each
// join; location, persistent data and the main-hand item live in the player's PlayerData.
package dev.standin.server;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;

final class PlayerImpl extends AbstractSender implements Player {
    private final PlayerData data;
    private final boolean playedBefore;
    private final PlayerInventoryImpl inventory;
    private InventoryViewImpl openView;
    private InventoryViewImpl craftingView;

    PlayerImpl(ServerImpl server, PlayerData data, boolean playedBefore) {
        super(server);
        this.data = data;
        this.playedBefore = playedBefore;
        this.inventory = new PlayerInventoryImpl(this, data);
    }

    PlayerData data() {
        return data;
    }

    /** The chest menu the player has open, or null. */
    InventoryViewImpl openMenu() {
        return openView;
    }

    @Override
    public String getName() {
        return data.name;
    }

    @Override
    public UUID getUniqueId() {
        return data.uuid;
    }

    @Override
    public Location getLocation() {
        return data.location.clone();
    }

    @Override
    public World getWorld() {
        return data.location.getWorld();
    }

    void moveTo(Location location) {
        data.location = location.clone();
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location location, PlayerTeleportEvent.TeleportCause cause) {
        return CompletableFuture.completedFuture(server.teleport(this, location, cause));
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data.data;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (!(inventory instanceof InventoryImpl chest)) {
            throw new IllegalArgumentException("Only inventories made by Bukkit.createInventory can be opened here");
        }
        openView = new InventoryViewImpl(chest, this);
        return openView;
    }

    @Override
    public void closeInventory() {
        // Only forgets the menu: no InventoryCloseEvent is fired, unlike Bukkit, which calls that
        // event when a player's inventory is closed.
        openView = null;
    }

    @Override
    public InventoryView getOpenInventory() {
        if (openView != null) {
            return openView;
        }
        if (craftingView == null) {
            craftingView = new InventoryViewImpl(new InventoryImpl(this, 5, Component.text("Crafting")), this);
        }
        return craftingView;
    }

    /** Players this one cannot see (console word `hide`). */
    final java.util.Set<java.util.UUID> hidden = new java.util.HashSet<>();

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The location is not used, and the sound is reported as a printed line instead of being
        // played at that location as in Bukkit; the same holds for the overload below.
        print("sound " + sound.name() + " " + volume + " " + pitch);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        print("sound " + sound + " " + volume + " " + pitch);
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(data.uuid) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isOp() {
        return data.op;
    }

    @Override
    public void setOp(boolean value) {
        data.op = value;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return server.permissions().isSet(data, name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean hasPermission(String name) {
        return server.permissions().has(data, name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Player other && data.uuid.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return data.uuid.hashCode();
    }

    @Override
    public String toString() {
        return "Player{name=" + data.name + "}";
    }
}
