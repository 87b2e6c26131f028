/*
 * Handles delayed teleports, return ("back") locations and player-to-player teleport requests, all
 * held in per-player maps keyed by UUID. teleport() checks the destination and funds and silently
 * replaces any earlier pending teleport. It then either completes at once or starts a one-second
 * tick task stored in pending, and complete() charges, teleports asynchronously and refunds on
 * failure. Event handlers cancel pending teleports on movement or damage, record back locations
 * and clean up on quit. Requests live in incoming, and each has an expiry task that must be
 * cancelled whenever the request is removed.
 */
package com.jp.teleport.service;

import com.jp.teleport.JPTeleport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/** Manages pending teleports, warmups, cancellation rules and requests. */
public final class TeleportService implements Listener {
    private final JPTeleport plugin;
    /**
     * Only the presence of this key in the player's persistent data matters; the stored byte is
     * never read, and unlike the maps it outlives restarts.
     */
    private final NamespacedKey requestsDisabledKey;
    /**
     * At most one entry per player; tick() compares the stored entry by identity to detect that
     * its own task has been superseded.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();
    /**
     * Outer key is the target, inner key the requester. Inner maps are LinkedHashMaps, so
     * iteration follows insertion order and take() can pick the newest request.
     */
    private final Map<UUID, Map<UUID, Request>> incoming = new HashMap<>();
    /**
     * Filled by onTeleport and onDeath, read by getBack; entries are overwritten, never stacked.
     */
    private final Map<UUID, Location> backLocations = new HashMap<>();

    public TeleportService(JPTeleport plugin) {
        this.plugin = plugin;
        this.requestsDisabledKey = new NamespacedKey(plugin, "requests_disabled");
    }

    /**
     * Same as the full overload with no success callback.
     */
    public void teleport(Player player, Location destination, String delayKey, String messageKey,
                         Map<String, String> replacements, double cost, String cooldownKey) {
        teleport(player, destination, delayKey, messageKey, replacements, cost, cooldownKey, null);
    }

    public void teleport(Player player, Location destination, String delayKey, String messageKey,
                         Map<String, String> replacements, double cost, String cooldownKey,
                         Runnable onSuccess) {
        if (destination == null || destination.getWorld() == null) {
            player.sendMessage(plugin.getMessage("error.invalid-destination"));
            return;
        }

        // Funds are only checked here; the money is taken in complete(), which checks again
        // because the balance can change during the warmup.
        if (cost > 0 && !plugin.hasMoney(player, cost)) {
            player.sendMessage(plugin.getMessage("error.insufficient-funds",
                    Map.of("cost", plugin.formatMoney(cost))));
            return;
        }

        // Silent cancel (null message key), so starting a new teleport quietly replaces an older
        // pending one and its tick task.
        cancel(player, null);
        int seconds = plugin.getTeleportDelaySeconds(delayKey);
        String bypass = plugin.getConfig().getString("teleport.bypass-permission", "jptp.bypass.countdown");
        // A null or blank bypass setting disables the bypass, so then only a zero or negative
        // delay skips the countdown.
        if (seconds <= 0 || (bypass != null && !bypass.isBlank() && player.hasPermission(bypass))) {
            complete(player, destination, cost, cooldownKey, onSuccess);
            return;
        }

        // Copied because callers such as accept pass immutable Map.of maps, on which put would
        // throw.
        Map<String, String> placeholders = new HashMap<>(replacements);
        placeholders.put("seconds", Integer.toString(seconds));
        player.sendMessage(plugin.getMessage(messageKey, placeholders));

        // The origin is kept so onMove can compare block positions against where the countdown
        // started.
        Pending pendingTeleport = new Pending(player.getLocation().clone(), destination, cost, cooldownKey, onSuccess);
        pendingTeleport.remaining = seconds;
        // Delay 0 and period 20 ticks. For seconds = 3 the ticks show 3, 2 and 1 at 0 s, 1 s and 2
        // s, and the tick at 3 s completes. The entry is stored right after scheduling, and tick()
        // treats a missing entry as superseded.
        pendingTeleport.task = Bukkit.getScheduler().runTaskTimer(plugin, () -> tick(player, pendingTeleport), 0L, 20L);
        pending.put(player.getUniqueId(), pendingTeleport);
    }

    private void tick(Player player, Pending entry) {
        // Stops a task whose player left or whose entry was cancelled or replaced; only the task
        // is cancelled, because the map no longer points at this entry.
        if (!player.isOnline() || pending.get(player.getUniqueId()) != entry) {
            entry.task.cancel();
            return;
        }
        // Countdown finished; the entry is removed before completing so isPending is false during
        // the teleport.
        if (entry.remaining <= 0) {
            entry.task.cancel();
            pending.remove(player.getUniqueId());
            complete(player, entry.destination, entry.cost, entry.cooldownKey, entry.onSuccess);
            return;
        }

        Map<String, String> placeholders = Map.of("seconds", Integer.toString(entry.remaining));
        // Matched case-insensitively; any unrecognised value falls through to the action bar.
        String display = plugin.getConfig().getString("teleport.countdown-display", "ACTIONBAR")
                .toUpperCase(Locale.ROOT);
        switch (display) {
            case "TITLE" -> player.showTitle(Title.title(
                    plugin.getMessageManager().plain("teleport.countdown-title", placeholders),
                    plugin.getMessageManager().plain("teleport.countdown-subtitle", placeholders),
                    Title.Times.times(Duration.ZERO, Duration.ofMillis(1100), Duration.ofMillis(200))));
            case "CHAT" -> player.sendMessage(plugin.getMessage("teleport.countdown-chat", placeholders));
            case "NONE" -> {
                // No visual countdown.
            }
            default -> player.sendActionBar(plugin.getMessageManager().plain("teleport.countdown-actionbar", placeholders));
        }
        plugin.playSound(player, "countdown");
        // Decremented after display, so the last shown number is 1 and the following tick
        // completes.
        entry.remaining--;
    }

    private void complete(Player player, Location destination, double cost, String cooldownKey,
                          Runnable onSuccess) {
        // A failed withdrawal aborts with the funds message and no teleport happens.
        if (cost > 0 && !plugin.withdrawMoney(player, cost)) {
            player.sendMessage(plugin.getMessage("error.insufficient-funds",
                    Map.of("cost", plugin.formatMoney(cost))));
            return;
        }
        // Cooldown, callback, message, sound and particles only run once the asynchronous teleport
        // reports success; on failure the withdrawn cost is paid back.
        player.teleportAsync(destination, PlayerTeleportEvent.TeleportCause.COMMAND).thenAccept(success -> {
            if (!success) {
                if (cost > 0) {
                    plugin.depositMoney(player, cost);
                }
                player.sendMessage(plugin.getMessage("error.invalid-destination"));
                return;
            }
            if (cooldownKey != null) {
                plugin.applyCooldown(player, cooldownKey);
            }
            if (onSuccess != null) {
                onSuccess.run();
            }
            player.sendMessage(plugin.getMessage("teleport.complete"));
            plugin.playSound(player, "teleport");
            if (plugin.getConfig().getBoolean("teleport.effects.particles", true)) {
                player.getWorld().spawnParticle(Particle.PORTAL,
                        player.getLocation().add(0, 1, 0), 40, 0.4, 0.8, 0.4, 0.2);
            }
        });
    }

    /**
     * Returns whether a pending teleport existed. A null message key cancels silently; otherwise
     * the player is told, and the action bar is cleared to remove leftover countdown text.
     */
    public boolean cancel(Player player, String messageKey) {
        Pending entry = pending.remove(player.getUniqueId());
        if (entry == null) {
            return false;
        }
        entry.task.cancel();
        if (messageKey != null) {
            player.sendMessage(plugin.getMessage(messageKey));
            player.sendActionBar(Component.empty());
            plugin.playSound(player, "cancel");
        }
        return true;
    }

    public boolean isPending(Player player) {
        return pending.containsKey(player.getUniqueId());
    }

    /**
     * Ignores events other listeners cancelled, and reacts only while a teleport is pending and
     * movement cancelling is enabled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Pending entry = pending.get(event.getPlayer().getUniqueId());
        if (entry == null || !plugin.getConfig().getBoolean("teleport.cancel-on-movement", true)) {
            return;
        }
        Location from = entry.origin;
        Location to = event.getTo();
        // Only block coordinates count, so turning the head or moving inside the start block keeps
        // the countdown. Example: x from 10.2 to 10.9 stays in block 10; reaching 11.0 cancels.
        if (to.getWorld() != from.getWorld() || to.getBlockX() != from.getBlockX()
                || to.getBlockY() != from.getBlockY() || to.getBlockZ() != from.getBlockZ()) {
            cancel(event.getPlayer(), "teleport.cancelled-move");
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        // Any damage event that was not cancelled ends the countdown when damage cancelling is
        // enabled.
        if (event.getEntity() instanceof Player player && pending.containsKey(player.getUniqueId())
                && plugin.getConfig().getBoolean("teleport.cancel-on-damage", true)) {
            cancel(player, "teleport.cancelled-damage");
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        PlayerTeleportEvent.TeleportCause cause = event.getCause();
        // Only command and plugin teleports set a back location; complete() uses COMMAND, so this
        // service's own teleports are included.
        if (cause != PlayerTeleportEvent.TeleportCause.COMMAND
                && cause != PlayerTeleportEvent.TeleportCause.PLUGIN) {
            return;
        }
        Location from = event.getFrom();
        // Records the start point on a world change or a move of at least 2 blocks. Example: a
        // 1.5-block hop gives 2.25 < 4 and is ignored.
        if (from.getWorld() != event.getTo().getWorld() || from.distanceSquared(event.getTo()) >= 4) {
            backLocations.put(event.getPlayer().getUniqueId(), from.clone());
        }
    }

    /**
     * Runs even if cancelled; the death location overwrites any earlier back location when the
     * config and the player's permission allow it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if (!plugin.getConfig().getBoolean("back.on-death", true) || !player.hasPermission("jptp.back.ondeath")) {
            return;
        }
        backLocations.put(player.getUniqueId(), player.getLocation().clone());
        if (player.hasPermission("jptp.back") && plugin.getConfig().getBoolean("back.death-hint", true)) {
            // The hint is sent 20 ticks later and skipped if the player has left by then.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    player.sendMessage(plugin.getMessage("back.death-hint"));
                }
            }, 20L);
        }
    }

    /**
     * Null when nothing is recorded or the entry was dropped on quit.
     */
    public Location getBack(Player player) {
        return backLocations.get(player.getUniqueId());
    }

    public boolean requestsDisabled(Player player) {
        return player.getPersistentDataContainer().has(requestsDisabledKey, PersistentDataType.BYTE);
    }

    /**
     * Flips the flag and returns the new state: true means requests are now allowed again.
     */
    public boolean toggleRequests(Player player) {
        if (requestsDisabled(player)) {
            player.getPersistentDataContainer().remove(requestsDisabledKey);
            return true;
        }
        player.getPersistentDataContainer().set(requestsDisabledKey, PersistentDataType.BYTE, (byte) 1);
        return false;
    }

    public void sendRequest(Player sender, Player target, boolean here) {
        // Re-sending to the same target removes the old request first, cancelling its expiry, so
        // the new one goes to the end of the insertion order.
        Map<UUID, Request> requests = incoming.computeIfAbsent(target.getUniqueId(), id -> new LinkedHashMap<>());
        Request previous = requests.remove(sender.getUniqueId());
        if (previous != null) {
            previous.expiry.cancel();
        }

        // The timeout has a floor of 5 seconds; a configured 2 becomes 5, scheduled as 100 ticks.
        long timeout = Math.max(5, plugin.getConfig().getLong("teleport-requests.timeout-seconds", 60));
        Request request = new Request(sender.getUniqueId(), target.getUniqueId(), here);
        // The task captures this exact request; expire() ignores it if a newer request has
        // replaced it.
        request.expiry = Bukkit.getScheduler().runTaskLater(plugin, () -> expire(request), timeout * 20L);
        requests.put(sender.getUniqueId(), request);

        Map<String, String> placeholders = Map.of(
                "target", target.getName(), "player", sender.getName(), "seconds", Long.toString(timeout));
        sender.sendMessage(plugin.getMessage(here ? "request.sent-here" : "request.sent", placeholders));
        target.sendMessage(plugin.getMessage(here ? "request.receive-here" : "request.receive", placeholders));
        if (plugin.getConfig().getBoolean("teleport-requests.clickable-buttons", true)) {
            target.sendMessage(buttons(sender.getName()));
        }
        plugin.playSound(target, "request");
    }

    /**
     * Builds clickable accept and deny texts that run the accept or deny command with the sender's
     * name, each with its own hover text.
     */
    private Component buttons(String senderName) {
        Map<String, String> placeholders = Map.of("player", senderName);
        Component accept = plugin.getMessageManager().plain("request.button-accept", placeholders)
                .clickEvent(ClickEvent.runCommand("/tpaccept " + senderName))
                .hoverEvent(HoverEvent.showText(plugin.getMessageManager().plain("request.button-accept-hover", placeholders)));
        Component deny = plugin.getMessageManager().plain("request.button-deny", placeholders)
                .clickEvent(ClickEvent.runCommand("/tpadeny " + senderName))
                .hoverEvent(HoverEvent.showText(plugin.getMessageManager().plain("request.button-deny-hover", placeholders)));
        return Component.text("  ").append(accept).append(Component.text("  ")).append(deny);
    }

    private void expire(Request request) {
        Map<UUID, Request> requests = incoming.get(request.target);
        // An identity check, so a stale timer from a replaced or already handled request does
        // nothing.
        if (requests == null || requests.get(request.requester) != request) {
            return;
        }
        requests.remove(request.requester);
        Player requester = Bukkit.getPlayer(request.requester);
        Player target = Bukkit.getPlayer(request.target);
        // Either side may be offline; the other side then sees "?" as the name.
        if (requester != null) {
            requester.sendMessage(plugin.getMessage("request.expired-sender",
                    Map.of("target", target == null ? "?" : target.getName())));
        }
        if (target != null) {
            target.sendMessage(plugin.getMessage("request.expired",
                    Map.of("player", requester == null ? "?" : requester.getName())));
        }
    }

    /**
     * Returns false only when no matching request exists; a consumed request with an offline
     * requester still returns true.
     */
    public boolean accept(Player target, String senderName) {
        Request request = take(target, senderName);
        if (request == null) {
            return false;
        }
        Player requester = Bukkit.getPlayer(request.requester);
        if (requester == null) {
            target.sendMessage(plugin.getMessage("request.requester-offline"));
            return true;
        }

        target.sendMessage(plugin.getMessage("request.accepted", Map.of("player", requester.getName())));
        requester.sendMessage(plugin.getMessage("request.accepted-sender", Map.of("target", target.getName())));
        // For a "here" request the target moves to the requester free of charge; otherwise the
        // requester pays the tpa cost. The destination is the other player's location at the
        // moment of accepting.
        if (request.here) {
            teleport(target, requester.getLocation(), "tpa", "request.teleporting",
                    Map.of("target", requester.getName()), 0, null);
        } else {
            teleport(requester, target.getLocation(), "tpa", "request.teleporting",
                    Map.of("target", target.getName()), plugin.getCost("tpa"), null);
        }
        return true;
    }

    /**
     * Removes the request like accept, notifies the requester if online, and returns false only if
     * no matching request was found.
     */
    public boolean deny(Player target, String senderName) {
        Request request = take(target, senderName);
        if (request == null) {
            return false;
        }
        Player requester = Bukkit.getPlayer(request.requester);
        if (requester != null) {
            requester.sendMessage(plugin.getMessage("request.denied-target", Map.of("target", target.getName())));
        }
        target.sendMessage(plugin.getMessage("request.denied"));
        return true;
    }

    /**
     * A null name cancels the sender's requests to every target. With a name, offline targets
     * never match and are skipped. Returns how many were removed.
     */
    public int cancelOutgoing(Player sender, String targetName) {
        int cancelled = 0;
        for (Map.Entry<UUID, Map<UUID, Request>> entry : incoming.entrySet()) {
            Player target = Bukkit.getPlayer(entry.getKey());
            if (targetName != null && (target == null || !target.getName().equalsIgnoreCase(targetName))) {
                continue;
            }
            Request request = entry.getValue().remove(sender.getUniqueId());
            if (request == null) {
                continue;
            }
            request.expiry.cancel();
            cancelled++;
            if (target != null) {
                target.sendMessage(plugin.getMessage("request.cancelled-target", Map.of("player", sender.getName())));
            }
        }
        return cancelled;
    }

    public boolean hasRequest(Player sender, Player target) {
        Map<UUID, Request> requests = incoming.get(target.getUniqueId());
        return requests != null && requests.containsKey(sender.getUniqueId());
    }

    /**
     * Names follow insertion order; offline requesters are left out but their requests stay
     * stored.
     */
    public List<String> requesterNames(Player target) {
        List<String> names = new ArrayList<>();
        Map<UUID, Request> requests = incoming.get(target.getUniqueId());
        if (requests == null) {
            return names;
        }
        for (UUID uuid : requests.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                names.add(player.getName());
            }
        }
        return names;
    }

    /**
     * With no name, the loop ends on the last inserted request, i.e. the newest. A name match is
     * case-insensitive and needs the sender online. The chosen request is removed and its expiry
     * cancelled.
     */
    private Request take(Player target, String senderName) {
        Map<UUID, Request> requests = incoming.get(target.getUniqueId());
        if (requests == null || requests.isEmpty()) {
            return null;
        }
        Request selected = null;
        if (senderName == null) {
            for (Request request : requests.values()) {
                selected = request;
            }
        } else {
            for (Request request : requests.values()) {
                Player sender = Bukkit.getPlayer(request.requester);
                if (sender != null && sender.getName().equalsIgnoreCase(senderName)) {
                    selected = request;
                }
            }
        }
        if (selected != null) {
            requests.remove(selected.requester);
            selected.expiry.cancel();
        }
        return selected;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Silent cancel of any countdown, then removal of requests sent to and by the player, each
        // with its expiry task cancelled.
        cancel(player, null);
        Map<UUID, Request> requests = incoming.remove(player.getUniqueId());
        if (requests != null) {
            requests.values().forEach(request -> request.expiry.cancel());
        }
        for (Map<UUID, Request> values : incoming.values()) {
            Request request = values.remove(player.getUniqueId());
            if (request != null) {
                request.expiry.cancel();
            }
        }
        // Back locations are kept across a quit only when the config enables it.
        if (!plugin.getConfig().getBoolean("back.keep-after-quit", false)) {
            backLocations.remove(player.getUniqueId());
        }
    }

    /**
     * Cancels every countdown and expiry task and empties both maps. Back locations are kept.
     */
    public void shutdown() {
        for (Pending entry : pending.values()) {
            entry.task.cancel();
        }
        pending.clear();
        for (Map<UUID, Request> values : incoming.values()) {
            values.values().forEach(request -> request.expiry.cancel());
        }
        incoming.clear();
    }

    /**
     * Fields fixed at construction describe the teleport; task and remaining are set afterwards by
     * teleport() and changed by tick().
     */
    private static final class Pending {
        private final Location origin;
        private final Location destination;
        private final double cost;
        private final String cooldownKey;
        private final Runnable onSuccess;
        private BukkitTask task;
        private int remaining;

        private Pending(Location origin, Location destination, double cost, String cooldownKey,
                        Runnable onSuccess) {
            this.origin = origin;
            this.destination = destination;
            this.cost = cost;
            this.cooldownKey = cooldownKey;
            this.onSuccess = onSuccess;
        }
    }

    /**
     * One request from requester to target; here means the target is the one who moves. expiry is
     * assigned right after construction.
     */
    private static final class Request {
        private final UUID requester;
        private final UUID target;
        private final boolean here;
        private BukkitTask expiry;

        private Request(UUID requester, UUID target, boolean here) {
            this.requester = requester;
            this.target = target;
            this.here = here;
        }
    }
}
