/*
 * Runs the admin teleport commands tp, tphere, tpo, tppos and tpall, and chooses the form from the
 * command name and the argument count. Each form checks its arguments, finds online players by
 * name and builds a destination. All real moves go through move, which first calls the teleport
 * service's cancel for the player and then starts an async teleport. Input this class cannot
 * handle, such as selectors or unknown argument shapes, goes to the vanilla minecraft:tp command
 * with the same arguments. Coordinate text is parsed by coordinates and axis, which follow the
 * vanilla "~" relative style.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

public class AdminTeleportCommands implements CommandExecutor {
    private final JPTeleport plugin;

    public AdminTeleportCommands(JPTeleport plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The module check comes before the permission check, so while the module is off everyone
        // gets the disabled message, even players without permission.
        if (!plugin.isModuleEnabled("admin-teleport")) {
            sender.sendMessage(plugin.getMessage("module.disabled", Map.of("module", plugin.moduleDisplayName("admin-teleport"))));
            return true;
        }
        // Either of these two nodes unlocks all five commands, because no per-command permission
        // is checked here.
        if (!sender.hasPermission("jptp.tp.use") && !sender.hasPermission("jptp.admin")) {
            sender.sendMessage(plugin.getMessage("error.no-permission"));
            return true;
        }
        switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "tp" -> tp(sender, args);
            case "tphere" -> tphere(sender, args);
            case "tpo" -> tpo(sender, args);
            case "tppos" -> tppos(sender, args);
            case "tpall" -> tpall(sender, args);
            // Returning false makes Bukkit reply with the command's configured usage text. This
            // only happens when this executor is registered for a name not listed above.
            default -> { return false; }
        }
        return true;
    }

    private void tp(CommandSender sender, String[] args) {
        // A single argument that starts with "@", such as a selector like @a, hands the whole
        // argument list to vanilla without parsing it here.
        for (String arg : args) if (arg.startsWith("@")) { vanilla(sender, args); return; }
        // The argument count chooses the form: 1 moves the sender to a player, 2 moves one player
        // to another, 3 moves the sender to coordinates, and 4 moves a named player to
        // coordinates. With 0 arguments the sender gets usage text, and every other count goes to
        // vanilla.
        switch (args.length) {
            case 1 -> {
                if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getMessage("admin.console-use-tp")); return; }
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) { sender.sendMessage(plugin.getMessage("error.not-found")); return; }
                move(player, target.getLocation());
                sender.sendMessage(plugin.getMessage("admin.teleported-self", Map.of("target", target.getName())));
            }
            case 2 -> {
                Player target = Bukkit.getPlayer(args[0]);
                Player destination = Bukkit.getPlayer(args[1]);
                if (target == null || destination == null) { sender.sendMessage(plugin.getMessage("error.not-found")); return; }
                if (target.equals(destination)) { sender.sendMessage(plugin.getMessage("error.self-teleport")); return; }
                move(target, destination.getLocation());
                sender.sendMessage(plugin.getMessage("admin.teleported-other", Map.of("player", target.getName(), "target", destination.getName())));
                // This is a reference comparison, so a player who teleports themselves with two
                // names gets only the sender message, not a second one.
                if (target != sender) target.sendMessage(plugin.getMessage("admin.you-were-teleported", Map.of("target", destination.getName())));
            }
            case 3 -> {
                if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getMessage("admin.console-use-tp")); return; }
                Location location = coordinates(player.getLocation(), args, 0);
                // If the three arguments are not valid coordinates, the sender is not told here;
                // vanilla gets them and gives its own reply or error.
                if (location == null) { vanilla(sender, args); return; }
                move(player, location);
                sender.sendMessage(plugin.getMessage("admin.teleported-coords", coordinateValues(location)));
            }
            case 4 -> {
                Player target = Bukkit.getPlayer(args[0]);
                // If the first of four arguments is not an online player name, this class does not
                // handle that shape and passes it to vanilla.
                if (target == null) { vanilla(sender, args); return; }
                Location location = coordinates(target.getLocation(), args, 1);
                if (location == null) { vanilla(sender, args); return; }
                move(target, location);
                sender.sendMessage(plugin.getMessage("admin.teleported-coords", coordinateValues(location)));
            }
            default -> {
                if (args.length == 0) sender.sendMessage(plugin.getMessage("usage.tp"));
                else vanilla(sender, args);
            }
        }
    }

    private void tphere(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getMessage("admin.console-use-tp")); return; }
        if (args.length != 1) { sender.sendMessage(plugin.getMessage("usage.tphere")); return; }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { sender.sendMessage(plugin.getMessage("error.not-found")); return; }
        move(target, player.getLocation());
        sender.sendMessage(plugin.getMessage("admin.teleported-here", Map.of("player", target.getName())));
        target.sendMessage(plugin.getMessage("admin.you-were-teleported", Map.of("target", player.getName())));
    }

    private void tpo(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getMessage("admin.console-use-tp")); return; }
        if (args.length != 1) { sender.sendMessage(plugin.getMessage("usage.tpo")); return; }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { sender.sendMessage(plugin.getMessage("error.not-found")); return; }
        move(player, target.getLocation());
        sender.sendMessage(plugin.getMessage("admin.teleported-self", Map.of("target", target.getName())));
    }

    private void tppos(CommandSender sender, String[] args) {
        // Unlike the other forms, console use gets the general player-only error here, not the
        // console-use-tp message.
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getMessage("error.player-only")); return; }
        if (args.length < 3) { sender.sendMessage(plugin.getMessage("usage.tppos")); return; }
        Location location = coordinates(player.getLocation(), args, 0);
        if (location == null) { sender.sendMessage(plugin.getMessage("admin.invalid-coordinates")); return; }
        // The fourth argument only changes the world. Relative values were already resolved
        // against the player's current position, so "~ 80 ~ world_nether" keeps the player's
        // current x and z in the nether.
        if (args.length >= 4) {
            World world = Bukkit.getWorld(args[3]);
            if (world == null) { sender.sendMessage(plugin.getMessage("error.world-not-loaded")); return; }
            location.setWorld(world);
        }
        move(player, location);
        sender.sendMessage(plugin.getMessage("admin.teleported-coords", coordinateValues(location)));
    }

    private void tpall(CommandSender sender, String[] args) {
        if (args.length > 1) { sender.sendMessage(plugin.getMessage("usage.tpall")); return; }
        // With no argument the sender becomes the gathering point. A console sender with no name
        // gets null and then the not-found error.
        Player target = args.length == 1 ? Bukkit.getPlayer(args[0]) : (sender instanceof Player player ? player : null);
        if (target == null) { sender.sendMessage(plugin.getMessage("error.not-found")); return; }
        int count = 0;
        for (Player online : Bukkit.getOnlinePlayers()) {
            // The target is skipped, so count is the number of players moved: with 5 online,
            // including the target, it reports 4.
            if (online.equals(target)) continue;
            move(online, target.getLocation());
            online.sendMessage(plugin.getMessage("admin.you-were-teleported", Map.of("target", target.getName())));
            count++;
        }
        sender.sendMessage(plugin.getMessage("admin.teleported-all", Map.of("count", String.valueOf(count), "target", target.getName())));
    }

    private void move(Player player, Location location) {
        // The service's cancel runs before the move, with a null second argument. The async
        // teleport's result is not awaited, so callers send their success messages right away.
        plugin.getTeleportService().cancel(player, null);
        player.teleportAsync(location, PlayerTeleportEvent.TeleportCause.COMMAND);
    }

    private void vanilla(CommandSender sender, String[] args) {
        // The command runs as the same sender, so vanilla's own permission check, selector parsing
        // and error messages apply.
        Bukkit.dispatchCommand(sender, "minecraft:tp " + String.join(" ", args));
    }

    /**
     * Builds a destination from three arguments starting at index, based on a copy of base so the
     * caller's location is not changed. It returns null when a value is not a number or when fewer
     * than three arguments remain. For example, base (10.3, 64, -7.8) with "5 ~2 -3" gives (5.5,
     * 66, -2.5).
     */
    private static Location coordinates(Location base, String[] args, int index) {
        try {
            Location location = base.clone();
            location.setX(axis(args[index], base.getX()));
            location.setY(axis(args[index + 1], base.getY()));
            location.setZ(axis(args[index + 2], base.getZ()));
            // A whole absolute x or z moves to the middle of its block by adding 0.5; -3 becomes
            // -2.5. Values with a decimal point, relative values and y are left as typed.
            if (!args[index].startsWith("~") && !args[index].contains(".")) location.setX(location.getX() + 0.5);
            if (!args[index + 2].startsWith("~") && !args[index + 2].contains(".")) location.setZ(location.getZ() + 0.5);
            return location;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) { return null; }
    }

    /**
     * "~" alone keeps the current value and "~n" adds n to it. Anything Double.parseDouble rejects
     * throws NumberFormatException, which coordinates catches.
     */
    private static double axis(String value, double current) {
        if (value.startsWith("~")) return current + (value.length() == 1 ? 0 : Double.parseDouble(value.substring(1)));
        return Double.parseDouble(value);
    }

    /**
     * Formats each axis with Locale.US and one decimal, so 5.5 prints as "5.5" whatever the
     * server's locale. It uses "?" when the location has no world.
     */
    private static Map<String, String> coordinateValues(Location location) {
        return Map.of("x", String.format(Locale.US, "%.1f", location.getX()), "y", String.format(Locale.US, "%.1f", location.getY()), "z", String.format(Locale.US, "%.1f", location.getZ()), "world", location.getWorld() == null ? "?" : location.getWorld().getName());
    }
}
