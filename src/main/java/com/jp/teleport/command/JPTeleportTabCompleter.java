/*
 * Supplies tab completions for every command of the plugin from one method that switches on the
 * command's registered name and on how many arguments have been typed. Each branch builds a list
 * of candidates, such as sub-commands, warp keys, home names, world names or visible online
 * players, and passes it through filter, which keeps only the entries that start with the word
 * being typed. Branches are tried from top to bottom and the first match wins, so their order
 * decides which list a command gets at each position.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.model.PlayerWarp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class JPTeleportTabCompleter implements TabCompleter {
    /**
     * Commands whose arguments are player names. /tp completes up to two arguments and the rest
     * complete only the first (see the final branch).
     */
    private static final Set<String> PLAYER_COMMANDS = Set.of("tp", "tphere", "tpo", "tpa", "tpahere", "tpall");
    private final JPTeleport plugin;

    public JPTeleportTabCompleter(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Bukkit normally passes at least one, possibly empty, argument. This guard keeps
        // args[args.length - 1] below from going out of range.
        if (args.length == 0) return Collections.emptyList();
        // The registered name is used rather than the typed alias, so every alias of a command
        // completes the same way. Locale.ROOT keeps lowercasing independent of the server's
        // language settings.
        String commandName = command.getName().toLowerCase(Locale.ROOT);
        String currentArg = args[args.length - 1];

        if (commandName.equals("jptp") && args.length == 1) {
            return filter(List.of("reload", "version", "modules"), currentArg);
        }
        if (args.length == 1 && commandName.equals("warps") && sender.hasPermission("jptp.warp.set")) {
            return filter(List.of("edit"), currentArg);
        }
        if (args.length == 1 && commandName.equals("playerwarps")) {
            return filter(new ArrayList<>(plugin.getGuiManager().categories().keySet()), currentArg);
        }
        if (args.length == 2 && commandName.equals("setplayerwarp")) {
            return filter(new ArrayList<>(plugin.getGuiManager().categories().keySet()), currentArg);
        }
        // Must come before the one-argument homeicon and warp branches. For an icon command the
        // second argument offers "reset" plus the held item, for example a diamond sword gives
        // "diamond_sword". Empty hands (AIR) and the console get only "reset".
        if (args.length == 2 && (commandName.equals("homeicon") || commandName.equals("warpicon"))) {
            List<String> options = new ArrayList<>(List.of("reset"));
            if (sender instanceof Player player) {
                Material held = player.getInventory().getItemInMainHand().getType();
                if (held != Material.AIR) options.add(held.name().toLowerCase(Locale.ROOT));
            }
            return filter(options, currentArg);
        }
        if (args.length == 1 && commandName.equals("homeicon") && sender instanceof Player player) {
            return filter(new ArrayList<>(plugin.getPlayerHomes(player.getUniqueId()).keySet()), currentArg);
        }
        // warpicon shares this branch with warp and delwarp, so its first argument lists warp
        // names. A warp with a null or blank permission is offered to everyone; any other warp
        // needs that permission.
        if (args.length == 1 && (commandName.equals("warp")
                || commandName.equals("delwarp") || commandName.equals("warpicon"))) {
            List<String> warps = new ArrayList<>();
            for (String warp : plugin.getWarps().keySet()) {
                String permission = plugin.getWarpPermission(warp);
                if (permission == null || permission.isBlank() || sender.hasPermission(permission)) warps.add(warp);
            }
            return filter(warps, currentArg);
        }
        // Player warps: complete warp names (and the sub-commands), or the star
        // values for the "rate" sub-command
        if (args.length == 1 && commandName.equals("playerwarp")) {
            List<String> options = new ArrayList<>(plugin.getPlayerWarps().keySet());
            options.addAll(List.of("rate", "feature", "info", "price"));
            return filter(options, currentArg);
        }
        // Second argument after one of the four sub-commands: warp keys, which are what
        // plugin.getPlayerWarp looks up, rather than display names.
        if (args.length == 2 && commandName.equals("playerwarp")
                && List.of("rate", "feature", "info", "price").contains(args[0].toLowerCase(Locale.ROOT))) {
            List<String> options = new ArrayList<>();
            // Feature and price complete only own warps for regular players
            // (admins get all warps)
            boolean own = (args[0].equalsIgnoreCase("feature") || args[0].equalsIgnoreCase("price"))
                    && sender instanceof Player && !sender.hasPermission("jptp.admin");
            for (PlayerWarp warp : own ? plugin.getSortedPlayerWarps(((Player) sender).getUniqueId())
                    : plugin.getSortedPlayerWarps()) {
                options.add(warp.key());
            }
            return filter(options, currentArg);
        }
        // Third argument of "playerwarp rate": star values, matching the 1-5 range that
        // PlayerWarpCommand accepts.
        if (args.length == 3 && commandName.equals("playerwarp") && args[0].equalsIgnoreCase("rate")) {
            return filter(List.of("1", "2", "3", "4", "5"), currentArg);
        }
        // delplayerwarp completes the caller's own warps; admins get all warps
        if (args.length == 1 && commandName.equals("delplayerwarp") && sender instanceof Player caller) {
            List<String> own = new ArrayList<>();
            for (PlayerWarp warp : caller.hasPermission("jptp.admin")
                    ? plugin.getSortedPlayerWarps() : plugin.getSortedPlayerWarps(caller.getUniqueId())) {
                own.add(warp.key());
            }
            return filter(own, currentArg);
        }
        if (args.length == 1 && (commandName.equals("home") || commandName.equals("delhome"))) {
            if (!(sender instanceof Player player)) return Collections.emptyList();
            return filter(new ArrayList<>(plugin.getPlayerHomes(player.getUniqueId()).keySet()), currentArg);
        }
        if (args.length == 1 && (commandName.equals("tpaccept") || commandName.equals("tpadeny"))
                && sender instanceof Player caller) {
            return filter(plugin.getTeleportService().requesterNames(caller), currentArg);
        }
        if (args.length == 1 && commandName.equals("rtp") && sender.hasPermission("jptp.rtp.world")) {
            List<String> worlds = new ArrayList<>();
            for (World world : Bukkit.getWorlds()) worlds.add(world.getName());
            return filter(worlds, currentArg);
        }
        // The ternary sets the argument limit, 2 for /tp and 1 for the other player commands.
        // tpacancel is listed separately because it takes a single name but is not in
        // PLAYER_COMMANDS.
        if ((PLAYER_COMMANDS.contains(commandName) && args.length <= (commandName.equals("tp") ? 2 : 1))
                || (commandName.equals("tpacancel") && args.length == 1)) {
            List<String> playerNames = new ArrayList<>();
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Players who are hidden from the sender are left out. The console is not a Player
                // and sees every name.
                if (sender instanceof Player self && !self.canSee(online)) continue;
                playerNames.add(online.getName());
            }
            return filter(playerNames, currentArg);
        }
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps each entry's original casing. For example, "Sp"
     * keeps "Spawn" and "spire" but drops "mine".
     */
    private List<String> filter(List<String> source, String partial) {
        if (partial == null || partial.isEmpty()) {
            // With nothing typed yet, the source list is returned as is. That list may be an
            // immutable List.of.
            return source;
        }
        List<String> result = new ArrayList<>();
        String lower = partial.toLowerCase(Locale.ROOT);
        for (String item : source) {
            if (item.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.add(item);
            }
        }
        return result;
    }
}
