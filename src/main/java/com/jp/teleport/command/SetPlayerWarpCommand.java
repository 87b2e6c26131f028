/*
 * Creates or updates a public warp owned by the calling player at their current location. The
 * checks run as module, permission, argument, name, reserved word, world, ownership, overwrite and
 * limit, and each refusal replies and returns true. An existing warp keeps its category and
 * description, though a category argument can replace the category. A new warp takes the default
 * category and a description built from the configured template.
 */
package com.jp.teleport.command;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.model.PlayerWarp;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetPlayerWarpCommand implements CommandExecutor {

    private final JPTeleport plugin;

    public SetPlayerWarpCommand(JPTeleport plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("error.player-only"));
            return true;
        }
        if (!plugin.isModuleEnabled("player-warps")) {
            player.sendMessage(plugin.getMessage("module.disabled", Map.of("module", plugin.moduleDisplayName("player-warps"))));
            return true;
        }
        if (!player.hasPermission("jptp.playerwarp.set")) {
            player.sendMessage(plugin.getMessage("error.no-permission"));
            return true;
        }
        if (args.length == 0) {
            player.sendMessage(plugin.getMessage("usage.setplayerwarp"));
            return true;
        }

        // Warp names are lowercased before anything else, so the reserved-word, lookup and
        // ownership checks below all compare against the lowercase form.
        String name = args[0].toLowerCase();
        int maxNameLength = plugin.getConfig().getInt("player-warps.max-name-length", 24);
        if (!plugin.isValidName(name, maxNameLength)) {
            player.sendMessage(plugin.getMessage("error.invalid-name", Map.of("limit", String.valueOf(maxNameLength))));
            return true;
        }
        // Names equal to any of these words are refused. The match is exact, so a name such as
        // rates is allowed.
        if (List.of("rate", "feature", "info", "edit", "price", "confirm").contains(name)) {
            player.sendMessage(plugin.getMessage("player-warp.reserved-name", Map.of("warp", name)));
            return true;
        }
        if (!plugin.isWorldAllowed("player-warps", player.getWorld())) {
            player.sendMessage(plugin.getMessage("error.world-disabled", Map.of("module", "player warps")));
            return true;
        }

        PlayerWarp existing = plugin.getPlayerWarp(name);
        // Only a holder of jptp.admin can replace a warp owned by someone else. An owner's own
        // warp passes straight on to the overwrite setting.
        if (existing != null && !existing.ownerId().equals(player.getUniqueId()) && !player.hasPermission("jptp.admin")) {
            player.sendMessage(plugin.getMessage("error.player-warp-owned", Map.of(
                "warp", existing.name(),
                "owner", existing.ownerName()
            )));
            return true;
        }
        if (existing != null && !plugin.getConfig().getBoolean("player-warps.allow-overwrite", true)) {
            player.sendMessage(plugin.getMessage("error.player-warp-exists", Map.of("warp", name)));
            return true;
        }

        int maxWarps = plugin.getMaxPlayerWarpsForPlayer(player);
        // Only a new warp counts against the limit, which is compared with the size of this
        // player's own warp list. Integer.MAX_VALUE means no limit.
        if (existing == null && maxWarps != Integer.MAX_VALUE && plugin.getSortedPlayerWarps(player.getUniqueId()).size() >= maxWarps) {
            player.sendMessage(plugin.getMessage("player-warp.limit-reached", Map.of("limit", String.valueOf(maxWarps))));
            return true;
        }

        Map<String, String> categories = plugin.getGuiManager().categories();
        String category = existing != null ? existing.category() : plugin.defaultPlayerWarpCategory();
        if (args.length > 1) {
            category = args[1].toLowerCase(Locale.ROOT);
            // When no categories are configured the map is empty, and any category string is
            // accepted as given.
            if (!categories.isEmpty() && !categories.containsKey(category)) {
                player.sendMessage(plugin.getMessage("player-warp.unknown-category", Map.of(
                    "category", args[1],
                    "categories", String.join(", ", categories.keySet())
                )));
                return true;
            }
        }

        String defaultDescription = plugin.getConfig().getString("player-warps.default-description", "&7Public warp by &f{player}");
        // The template's {player} and {warp} placeholders are filled only for a new warp. An
        // update keeps whatever description the warp already had.
        String description = existing != null ? existing.description() : plugin.formatText(defaultDescription,
            Map.of("player", player.getName(), "warp", name));
        plugin.addPlayerWarp(name, player.getUniqueId(), player.getName(), description, player.getLocation(), category);
        // The reply fills only {warp}, and its key depends on whether the warp existed before the
        // write.
        player.sendMessage(plugin.getMessage(existing == null ? "player-warp.set-success" : "player-warp.update-success",
            Map.of("warp", name)
        ));
        plugin.playSound(player, "set");
        return true;
    }
}
