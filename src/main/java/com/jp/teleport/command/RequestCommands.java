/*
 * One executor for the teleport-request commands: tpa, tpahere, tpaccept, tpadeny, tpacancel and
 * tptoggle. It picks the action from the command's registered name, checks the module and
 * per-command permissions, and leaves the bookkeeping of requests to TeleportService. send runs
 * all the checks for a new request, and only when every check passes does it arm the cooldown and
 * hand the request to the service.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.service.TeleportService;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RequestCommands implements CommandExecutor {
    private final JPTeleport plugin;

    public RequestCommands(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("error.player-only"));
            return true;
        }
        if (!plugin.isModuleEnabled("teleport-requests")) {
            player.sendMessage(plugin.getMessage("module.disabled",
                    Map.of("module", plugin.moduleDisplayName("teleport-requests"))));
            return true;
        }
        TeleportService service = plugin.getTeleportService();
        // The registered name is used, so aliases reach the same case. An unknown name falls to
        // default and returns false, which makes Bukkit show the command's usage.
        String name = command.getName().toLowerCase(Locale.ROOT);
        // Only the first argument is used. It is null when none is given, and accept, deny and
        // cancelOutgoing receive that null as is.
        String argument = args.length > 0 ? args[0] : null;
        switch (name) {
            case "tpa", "tpahere" -> send(player, argument, name.equals("tpahere"));
            case "tpaccept" -> {
                if (!player.hasPermission("jptp.teleport.accept")) {
                    player.sendMessage(plugin.getMessage("error.no-permission"));
                } else if (!service.accept(player, argument)) {
                    player.sendMessage(plugin.getMessage("error.no-request"));
                }
            }
            case "tpadeny" -> {
                if (!player.hasPermission("jptp.teleport.deny")) {
                    player.sendMessage(plugin.getMessage("error.no-permission"));
                } else if (!service.deny(player, argument)) {
                    player.sendMessage(plugin.getMessage("error.no-request"));
                }
            }
            case "tpacancel" -> {
                // The returned number is how many outgoing requests were removed. Any value above
                // 0 counts as success.
                int cancelled = service.cancelOutgoing(player, argument);
                player.sendMessage(plugin.getMessage(cancelled > 0 ? "request.cancelled" : "error.no-outgoing-request"));
            }
            case "tptoggle" -> {
                if (!player.hasPermission("jptp.teleport.toggle")) {
                    player.sendMessage(plugin.getMessage("error.no-permission"));
                    return true;
                }
                // toggleRequests returns the new state, true meaning requests are now accepted,
                // and that picks the message.
                boolean enabled = service.toggleRequests(player);
                player.sendMessage(plugin.getMessage(enabled
                        ? "request.toggle-on" : "request.toggle-off"));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * here selects both the permission and the usage message, and it is passed on to sendRequest
     * to mark the request's direction.
     */
    private void send(Player player, String targetName, boolean here) {
        String permission = here ? "jptp.teleport.requesthere" : "jptp.teleport.request";
        if (!player.hasPermission(permission)) {
            player.sendMessage(plugin.getMessage("error.no-permission"));
            return;
        }
        if (targetName == null) {
            player.sendMessage(plugin.getMessage(here ? "usage.tpahere" : "usage.tpa"));
            return;
        }
        Player target = Bukkit.getPlayer(targetName);
        // Hidden players get the same "not found" answer as offline players, so the sender cannot
        // tell that a hidden player is online.
        if (target == null || !player.canSee(target)) {
            player.sendMessage(plugin.getMessage("error.not-found"));
            return;
        }
        if (target.equals(player)) {
            player.sendMessage(plugin.getMessage("error.self-teleport"));
            return;
        }
        TeleportService service = plugin.getTeleportService();
        // The toggle.bypass permission lets a sender reach players who have turned requests off.
        if (service.requestsDisabled(target)
                && !player.hasPermission("jptp.teleport.toggle.bypass")) {
            player.sendMessage(plugin.getMessage("request.target-disabled",
                    Map.of("target", target.getName())));
            return;
        }
        // A request already pending to the same target is refused, so no duplicate is created.
        if (service.hasRequest(player, target)) {
            player.sendMessage(plugin.getMessage("request.already-sent",
                    Map.of("target", target.getName())));
            return;
        }
        // The cooldown is checked and armed only once the request can actually be sent
        if (plugin.hasCooldown(player, "tpa")) {
            player.sendMessage(plugin.getMessage("error.cooldown",
                    Map.of("seconds", String.valueOf(plugin.getRemainingCooldownSeconds(player, "tpa")))));
            return;
        }
        // The cooldown is armed before the request goes to the service.
        plugin.applyCooldown(player, "tpa");
        service.sendRequest(player, target, here);
    }
}
