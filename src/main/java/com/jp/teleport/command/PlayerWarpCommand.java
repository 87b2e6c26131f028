/*
 * Handles /playerwarp for players. A bare first word is taken as a warp name to teleport to,
 * "confirm <warp> <fee>" teleports with a given fee, and the rate, feature, price and info
 * sub-commands look up the named warp and hand it to a helper. Before any of this, the module
 * switch and the use permission are checked in that order. The helpers read and change the shared
 * PlayerWarpStats and call plugin.saveData after a successful change. duration turns remaining
 * milliseconds into the short time text used in messages.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.model.PlayerWarp;
import com.jp.teleport.service.PlayerWarpStats;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerWarpCommand implements CommandExecutor {
    private final JPTeleport plugin;

    public PlayerWarpCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch below needs a Player, for ownership, inventory money or teleporting, so the
        // console stops here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("error.player-only"));
            return true;
        }
        if (!plugin.isModuleEnabled("player-warps")) {
            player.sendMessage(plugin.getMessage("module.disabled",
                    Map.of("module", plugin.moduleDisplayName("player-warps"))));
            return true;
        }
        if (!player.hasPermission("jptp.playerwarp.use")) {
            player.sendMessage(plugin.getMessage("error.no-permission"));
            return true;
        }
        if (args.length == 0) {
            // With a GUI management menu enabled, no argument opens it instead of
            // printing the usage line
            if (plugin.canOpenGuiMenu("player-warp-manage")
                    && plugin.getGuiManager().openPlayerWarpManageMenu(player, 0)) {
                return true;
            }
            player.sendMessage(plugin.getMessage("usage.playerwarp"));
            return true;
        }
        // Lowercased once, so sub-command matching is case-insensitive. The same lowercased word
        // is what goes to teleportToPlayerWarp at the end.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // confirm <warp> <fee>: teleport with the given fee
        if (sub.equals("confirm") && args.length == 3) {
            double fee;
            try {
                fee = Double.parseDouble(args[2]);
            } catch (NumberFormatException exception) {
                // A fee that is not a number is passed on as -1 rather than aborting the command.
                fee = -1;
            }
            return plugin.teleportToPlayerWarp(player, args[1], fee);
        }
        // The four sub-commands share the usage check and the warp lookup, so each helper receives
        // a warp that exists.
        if (sub.equals("rate") || sub.equals("feature") || sub.equals("info") || sub.equals("price")) {
            if (args.length < 2) {
                player.sendMessage(plugin.getMessage("usage.playerwarp-" + sub));
                return true;
            }
            PlayerWarp target = plugin.getPlayerWarp(args[1]);
            if (target == null) {
                player.sendMessage(plugin.getMessage("error.no-player-warp", Map.of("warp", args[1])));
                return true;
            }
            switch (sub) {
                case "rate" -> {
                    // Without a star argument, the rating stars open as GUI
                    if (args.length < 3) {
                        plugin.getGuiManager().openRatingMenu(player, target.key());
                        return true;
                    }
                    int stars;
                    try {
                        stars = Integer.parseInt(args[2]);
                    } catch (NumberFormatException exception) {
                        // A star value that is not a number becomes 0, which fails the range check
                        // below. For example, "abc" and "6" both get the usage message.
                        stars = 0;
                    }
                    if (stars < 1 || stars > 5) {
                        player.sendMessage(plugin.getMessage("usage.playerwarp-rate"));
                        return true;
                    }
                    rate(plugin, player, target, stars);
                }
                case "feature" -> feature(plugin, player, target);
                case "price" -> price(plugin, player, target, args);
                default -> info(plugin, player, target);
            }
            return true;
        }
        // Any word that is not a sub-command is treated as a warp name.
        return plugin.teleportToPlayerWarp(player, sub);
    }

    /**
     * Rates a warp for a player with 1-5 stars.
     */
    public static void rate(JPTeleport plugin, Player player, PlayerWarp warp, int stars) {
        // The permission is checked inside this public method, so every caller, not only
        // onCommand, is held to it.
        if (!player.hasPermission("jptp.playerwarp.rate")) {
            player.sendMessage(plugin.getMessage("error.no-permission"));
            return;
        }
        PlayerWarpStats stats = plugin.getWarpStats();
        // The outcome comes from PlayerWarpStats.rate. Only OK saves data and plays the sound; the
        // other results only send their own message.
        switch (stats.rate(player, warp, stars)) {
            case OK -> {
                plugin.saveData();
                player.sendMessage(plugin.getMessage("player-warp.rated", Map.of(
                        "warp", warp.name(),
                        "stars", Integer.toString(stars),
                        "rating", String.format(Locale.US, "%.1f", stats.rating(warp.key())))));
                plugin.playSound(player, "set");
            }
            case OWN_WARP -> player.sendMessage(plugin.getMessage("player-warp.rate-own"));
            case NOT_VISITED -> player.sendMessage(
                    plugin.getMessage("player-warp.rate-visit-first", Map.of("warp", warp.name())));
            case DISABLED -> player.sendMessage(plugin.getMessage("player-warp.feature-off"));
        }
    }

    /**
     * Checks run in a fixed order: the feature switch, then ownership (which admins bypass), then
     * the permission, then slot capacity. The fee is taken only after all of them pass.
     */
    private static void feature(JPTeleport plugin, Player player, PlayerWarp warp) {
        if (!plugin.getConfig().getBoolean("player-warps.featured.enabled", true)) {
            player.sendMessage(plugin.getMessage("player-warp.feature-off"));
            return;
        }
        if (!warp.ownerId().equals(player.getUniqueId()) && !player.hasPermission("jptp.admin")) {
            player.sendMessage(plugin.getMessage("player-warp.feature-not-owner"));
            return;
        }
        if (!player.hasPermission("jptp.playerwarp.feature")) {
            player.sendMessage(plugin.getMessage("error.no-permission"));
            return;
        }
        PlayerWarpStats stats = plugin.getWarpStats();
        // At least one slot is always configured, even if the config gives 0 or a negative number.
        int slots = Math.max(1, plugin.getConfig().getInt("player-warps.featured.slots", 3));
        boolean extending = stats.isFeatured(warp.key());
        // Only a NEW slot competes for capacity — extending reuses an owned one
        if (!extending && stats.featuredCount() >= slots) {
            player.sendMessage(plugin.getMessage("player-warp.feature-full", Map.of(
                    "slots", Integer.toString(slots),
                    "time", duration(stats.nextFreeSlotIn()))));
            return;
        }
        // A price below 0 is treated as 0, which means free, and the duration is at least one
        // hour.
        double price = Math.max(0, plugin.getConfig().getDouble("player-warps.featured.price", 5000));
        long hours = Math.max(1, plugin.getConfig().getLong("player-warps.featured.hours", 24));
        // Money is withdrawn before the feature is recorded, so a failed payment leaves the stats
        // unchanged.
        if (price > 0 && !plugin.withdrawMoney(player, price)) {
            player.sendMessage(plugin.getMessage("player-warp.feature-no-money",
                    Map.of("cost", plugin.formatMoney(price))));
            return;
        }
        // Hours converted to milliseconds. For example, 24 hours gives 86,400,000 ms.
        stats.feature(warp.key(), hours * 3_600_000L);
        plugin.saveData();
        // Built after stats.feature, so "time" shows the new expiry. When extending, that expiry
        // includes whatever time was already left, if PlayerWarpStats adds to it.
        Map<String, String> values = Map.of(
                "warp", warp.name(),
                "hours", Long.toString(hours),
                "cost", plugin.formatMoney(price),
                "player", player.getName(),
                "time", duration(stats.featuredUntil(warp.key()) - System.currentTimeMillis()));
        player.sendMessage(plugin.getMessage(
                extending ? "player-warp.feature-extended" : "player-warp.feature-success", values));
        plugin.playSound(player, "set");
        // Only a NEW feature announces itself — extending reports to the owner alone
        if (!extending && plugin.getConfig().getBoolean("player-warps.featured.broadcast", true)) {
            // The message text uses section-sign colour codes. It is turned into a Component
            // before being broadcast to the whole server.
            Bukkit.broadcast(LegacyComponentSerializer.legacySection()
                    .deserialize(plugin.getMessage("player-warp.feature-broadcast", values)));
        }
    }

    /**
     * Sets the fee other players pay to use this warp. The checks run in order: paid warps active,
     * permission, ownership or admin, and an argument present.
     */
    private static void price(JPTeleport plugin, Player player, PlayerWarp warp, String[] args) {
        if (!plugin.paidWarpsActive()) {
            player.sendMessage(plugin.getMessage("player-warp.feature-off"));
            return;
        }
        if (!player.hasPermission("jptp.playerwarp.price")) {
            player.sendMessage(plugin.getMessage("error.no-permission"));
            return;
        }
        if (!warp.ownerId().equals(player.getUniqueId()) && !player.hasPermission("jptp.admin")) {
            player.sendMessage(plugin.getMessage("player-warp.price-not-owner"));
            return;
        }
        if (args.length < 3) {
            player.sendMessage(plugin.getMessage("usage.playerwarp-price"));
            return;
        }
        // A negative configured maximum is raised to 0, which then allows only free warps.
        double max = Math.max(0, plugin.getConfig().getDouble("player-warps.paid.max-price", 1_000_000));
        double price;
        try {
            // "free" is the same as a price of 0
            price = args[2].equalsIgnoreCase("free") ? 0 : Double.parseDouble(args[2]);
        } catch (NumberFormatException exception) {
            price = -1;
        }
        // Truncate to two decimals
        price = Double.isFinite(price)
                ? BigDecimal.valueOf(price).setScale(2, RoundingMode.DOWN).doubleValue() : -1;
        if (!Double.isFinite(price) || price < 0 || price > max) {
            player.sendMessage(plugin.getMessage("player-warp.price-invalid", Map.of("max", plugin.formatMoney(max))));
            return;
        }
        // A price of 0 is stored as well, and it selects the "price-free" message instead of
        // "price-set".
        plugin.setPlayerWarpPrice(warp.key(), price);
        player.sendMessage(plugin.getMessage(price > 0 ? "player-warp.price-set" : "player-warp.price-free",
                Map.of("warp", warp.name(), "cost", plugin.formatMoney(price))));
        plugin.playSound(player, "set");
    }

    /**
     * Read-only summary with no permission or ownership check beyond the module and use checks in
     * onCommand. "featured" shows the remaining time, or "-" when the warp is not featured.
     */
    private static void info(JPTeleport plugin, Player player, PlayerWarp warp) {
        PlayerWarpStats stats = plugin.getWarpStats();
        player.sendMessage(plugin.getMessage("player-warp.info", Map.of(
                "warp", warp.name(),
                "owner", warp.ownerName(),
                "category", plugin.getGuiManager().categoryName(warp.category()),
                "visits", Integer.toString(stats.visits(warp.key())),
                "stars", stats.stars(warp.key()),
                "rating", String.format(Locale.US, "%.1f", stats.rating(warp.key())),
                "ratings", Integer.toString(stats.ratingCount(warp.key())),
                "price", plugin.playerWarpPriceText(warp),
                "featured", stats.isFeatured(warp.key())
                        ? duration(stats.featuredUntil(warp.key()) - System.currentTimeMillis()) : "-")));
    }

    /**
     * Readable remaining time: "45m", "7h 20m" or "3d 5h".
     */
    static String duration(long millis) {
        // Whole minutes, rounded down, with a floor of 1. That means anything under a minute,
        // including a time already past, prints "1m".
        long minutes = Math.max(1, millis / 60_000);
        if (minutes < 60) {
            return minutes + "m";
        }
        long hours = minutes / 60;
        // Up to 47 hours are shown as hours and minutes; for example, 26,400,000 ms is 440
        // minutes, which prints "7h 20m". From 48 hours on the format switches to days and hours,
        // so 77 hours prints "3d 5h".
        if (hours < 48) {
            return hours + "h " + (minutes % 60) + "m";
        }
        return (hours / 24) + "d " + (hours % 24) + "h";
    }
}
