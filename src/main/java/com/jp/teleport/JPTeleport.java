/*
 * The plug-in's main class. onEnable writes and updates config.yml, loads the messages and menus,
 * creates the services, reads data.yml, hooks Vault's economy and PlaceholderAPI when present, and
 * binds every command, listener and the tab completer. The class also holds the stored homes,
 * warps, player warps, spawn and cooldowns, and the shared checks, money and message helpers that
 * the commands, menus and services call. Every change to stored data is written to data.yml at once.
 */
package com.jp.teleport;

import com.jp.teleport.command.AdminTeleportCommands;
import com.jp.teleport.command.BackCommand;
import com.jp.teleport.command.DelHomeCommand;
import com.jp.teleport.command.DelPlayerWarpCommand;
import com.jp.teleport.command.DelWarpCommand;
import com.jp.teleport.command.HomeCommand;
import com.jp.teleport.command.HomesCommand;
import com.jp.teleport.command.IconCommand;
import com.jp.teleport.command.JPTeleportCommand;
import com.jp.teleport.command.JPTeleportTabCompleter;
import com.jp.teleport.command.PlayerWarpCommand;
import com.jp.teleport.command.PlayerWarpsCommand;
import com.jp.teleport.command.RequestCommands;
import com.jp.teleport.command.RtpCommand;
import com.jp.teleport.command.SetHomeCommand;
import com.jp.teleport.command.SetPlayerWarpCommand;
import com.jp.teleport.command.SetSpawnCommand;
import com.jp.teleport.command.SetWarpCommand;
import com.jp.teleport.command.SpawnListener;
import com.jp.teleport.command.WarpCommand;
import com.jp.teleport.command.WarpsCommand;
import com.jp.teleport.gui.GuiManager;
import com.jp.teleport.hook.TeleportExpansion;
import com.jp.teleport.hub.ConfigUpdater;
import com.jp.teleport.model.PlayerWarp;
import com.jp.teleport.model.StoredLocation;
import com.jp.teleport.service.PlayerWarpStats;
import com.jp.teleport.service.RtpService;
import com.jp.teleport.service.TeleportService;
import com.jp.teleport.util.MessageManager;
import com.jp.teleport.util.Sounds;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The single plug-in instance that every command, listener and service built in onEnable receives;
 * the maps below exist only in memory between loadData at enable and each saveData, which rebuilds
 * the whole data.yml from them.
 */
public final class JPTeleport extends JavaPlugin {

    /** Lifts every cooldown, as teleport.bypass-permission lifts the countdown. */
    private static final String COOLDOWN_BYPASS = "jptp.bypass.cooldown";

    /**
     * These five are assigned in onEnable and are null before it runs or if it stops early, which
     * is why onDisable tests two of them before use.
     */
    private MessageManager messageManager;
    private GuiManager guiManager;
    private PlayerWarpStats warpStats;
    private TeleportService teleportService;
    private RtpService rtpService;
    /** Vault's economy, or null when Vault or an economy is missing; then nothing costs money. */
    private Economy economy;

    /**
     * Null when no spawn was ever set or data.yml has no usable spawn section; getSpawn turns it
     * into a live Location on each call.
     */
    private StoredLocation spawn;
    /** Per player: home name in the case it was set with, to its location. */
    private final Map<UUID, Map<String, StoredLocation>> homes = new HashMap<>();
    /** Per player: lower-cased home name to its icon. */
    private final Map<UUID, Map<String, Material>> homeIcons = new HashMap<>();
    /** Lower-case warp names; warpOrder holds each of them once, in display order. */
    private final Map<String, StoredLocation> warps = new LinkedHashMap<>();
    /**
     * Kept in step with warps by addWarp, removeWarp and loadData; swapWarps and moveWarp change
     * only this list, never the map itself.
     */
    private final List<String> warpOrder = new ArrayList<>();
    /**
     * Lower-case warp name to the extra permission a player needs for that warp; a warp absent
     * here needs only jptp.warp.use.
     */
    private final Map<String, String> warpPermissions = new HashMap<>();
    /**
     * Lower-case warp name to its icon; a warp absent here has no icon of its own.
     */
    private final Map<String, Material> warpIcons = new HashMap<>();
    /** Keyed by PlayerWarp.key(). */
    private final Map<String, PlayerWarp> playerWarps = new LinkedHashMap<>();
    /** Per player: cooldown key to the time in milliseconds when it ends. */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when the file does not exist yet, so the updater and
        // the first getConfig call have a file to read.
        saveDefaultConfig();
        ConfigUpdater.update(this, "config.yml");
        messageManager = new MessageManager(this);
        messageManager.reload();
        guiManager = new GuiManager(this);
        guiManager.reload();
        warpStats = new PlayerWarpStats(this);
        teleportService = new TeleportService(this);
        rtpService = new RtpService(this);
        // Has to come after warpStats is built, because loadData ends by handing the file to
        // warpStats.load.
        loadData();

        PluginManager plugins = getServer().getPluginManager();
        // When Vault is present but no economy has registered, the provider is null and economy
        // stays null, so getCost gives 0 and hasMoney, withdrawMoney and depositMoney all report
        // success.
        if (plugins.getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
            economy = provider == null ? null : provider.getProvider();
        }
        // The same TeleportService and GuiManager instances that commands reach through the
        // getters also receive events here.
        plugins.registerEvents(teleportService, this);
        plugins.registerEvents(guiManager, this);
        plugins.registerEvents(new SpawnListener(this), this);

        // Several command names map to one shared executor instance (icons, requests, admin); the
        // linked map keeps the order below, so warnings for missing commands are logged in this
        // order.
        Map<String, CommandExecutor> executors = new LinkedHashMap<>();
        executors.put("jptp", new JPTeleportCommand(this));
        executors.put("setspawn", new SetSpawnCommand(this));
        executors.put("home", new HomeCommand(this));
        executors.put("homes", new HomesCommand(this));
        executors.put("sethome", new SetHomeCommand(this));
        executors.put("delhome", new DelHomeCommand(this));
        IconCommand icons = new IconCommand(this);
        executors.put("homeicon", icons);
        executors.put("warpicon", icons);
        executors.put("warp", new WarpCommand(this));
        executors.put("warps", new WarpsCommand(this));
        executors.put("setwarp", new SetWarpCommand(this));
        executors.put("delwarp", new DelWarpCommand(this));
        executors.put("playerwarp", new PlayerWarpCommand(this));
        executors.put("playerwarps", new PlayerWarpsCommand(this));
        executors.put("setplayerwarp", new SetPlayerWarpCommand(this));
        executors.put("delplayerwarp", new DelPlayerWarpCommand(this));
        RequestCommands requests = new RequestCommands(this);
        for (String name : List.of("tpa", "tpahere", "tpaccept", "tpadeny", "tpacancel", "tptoggle")) {
            executors.put(name, requests);
        }
        AdminTeleportCommands admin = new AdminTeleportCommands(this);
        for (String name : List.of("tp", "tphere", "tpo", "tppos", "tpall")) {
            executors.put(name, admin);
        }
        executors.put("rtp", new RtpCommand(this));
        executors.put("back", new BackCommand(this));
        JPTeleportTabCompleter completer = new JPTeleportTabCompleter(this);
        for (Map.Entry<String, CommandExecutor> entry : executors.entrySet()) {
            // getCommand gives null for a name that plugin.yml does not declare; that name is
            // logged and skipped so the remaining commands still get bound.
            PluginCommand command = getCommand(entry.getKey());
            if (command == null) {
                getLogger().warning("Command /" + entry.getKey() + " is missing from plugin.yml.");
                continue;
            }
            command.setExecutor(entry.getValue());
            command.setTabCompleter(completer);
        }

        // The expansion is created and registered only when PlaceholderAPI is loaded, so the
        // plug-in also runs without it.
        if (plugins.getPlugin("PlaceholderAPI") != null) {
            new TeleportExpansion(this).register();
        }
    }

    @Override
    public void onDisable() {
        // teleportService.shutdown is skipped when enable failed before the service existed.
        if (teleportService != null) {
            teleportService.shutdown();
        }
        // saveData ends in warpStats.save and would fail without it; if warpStats is null,
        // loadData never ran, so saving would also replace data.yml with empty maps.
        if (warpStats != null) {
            saveData();
        }
    }

    /** Re-reads config.yml, the messages and the menu files. */
    public void reloadPlugin() {
        // Only the configuration, messages and menus are reread; homes, warps and player warps
        // stay as held in memory, so hand edits to data.yml made while the server runs are not
        // picked up and are overwritten by the next saveData.
        reloadConfig();
        ConfigUpdater.update(this, "config.yml");
        messageManager.reload();
        guiManager.reload();
    }

    // ---- Messages ----

    public String getMessage(String key) {
        return messageManager.get(key);
    }

    public String getMessage(String key, Map<String, String> replacements) {
        return messageManager.get(key, replacements);
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public String formatText(String text, Map<String, String> replacements) {
        return messageManager.format(text, replacements);
    }

    public String color(String text) {
        return messageManager.color(text);
    }

    /** The name a module is shown with, from module.names in the messages. */
    public String moduleDisplayName(String module) {
        return messageManager.getRaw("module.names." + module);
    }

    /** Plays the sound configured under sounds.<key>, if any. */
    public void playSound(Player player, String key) {
        Sounds.play(player, getConfig().getString("sounds." + key));
    }

    // ---- Gates ----

    public boolean isModuleEnabled(String module) {
        // A module missing from the modules section counts as enabled.
        return getConfig().getBoolean("modules." + module, true);
    }

    /**
     * Checks the module, then the permission, then the world when worldLabel is given (named by it
     * in the reply), then the cooldown when cooldownKey is given. Sends its own reply on a refusal.
     */
    public boolean checkModule(Player player, String module, String permission, String worldLabel, String cooldownKey) {
        // The order fixes which single refusal a player sees: a disabled module hides every other
        // reason, and a player without permission never hears about a cooldown. teleportToHome,
        // for example, passes a null worldLabel, so only module, permission and the "home"
        // cooldown are checked.
        if (!isModuleEnabled(module)) {
            player.sendMessage(getMessage("module.disabled", Map.of("module", moduleDisplayName(module))));
            return false;
        }
        if (permission != null && !player.hasPermission(permission)) {
            player.sendMessage(getMessage("error.no-permission"));
            return false;
        }
        // The disabled-worlds list is read under the module's own name, while worldLabel only
        // fills the {module} value of the reply.
        if (worldLabel != null && !isWorldAllowed(module, player.getWorld())) {
            player.sendMessage(getMessage("error.world-disabled", Map.of("module", worldLabel)));
            return false;
        }
        if (cooldownKey != null && hasCooldown(player, cooldownKey)) {
            // The seconds shown are rounded up by getRemainingCooldownSeconds, so 1.2 seconds left
            // is shown as 2.
            player.sendMessage(getMessage("error.cooldown",
                    Map.of("seconds", String.valueOf(getRemainingCooldownSeconds(player, cooldownKey)))));
            return false;
        }
        return true;
    }

    /** False when the world is listed, in any case, under <module>.disabled-worlds. */
    public boolean isWorldAllowed(String module, World world) {
        // A missing list reads as empty, so every world is allowed; world names are compared
        // ignoring case.
        for (String name : getConfig().getStringList(module + ".disabled-worlds")) {
            if (name.equalsIgnoreCase(world.getName())) {
                return false;
            }
        }
        return true;
    }

    public boolean canOpenGuiMenu(String menuId) {
        return guiManager.isMenuEnabled(menuId);
    }

    /** Letters, digits, '_' and '-', from 1 to maxLength characters. */
    public boolean isValidName(String name, int maxLength) {
        // A null name gives false instead of throwing. With maxLength 16, "home_1" passes, "my
        // home" fails on the space, a 17-character name fails on length, and the + in the pattern
        // rejects a name with no characters.
        return name != null && name.length() <= maxLength && name.matches("[A-Za-z0-9_-]+");
    }

    // ---- Money ----

    /** costs.<key>, or 0 without an economy. */
    public double getCost(String key) {
        // A missing key gives 0 and a negative value is clamped, so costs.home set to -5 costs
        // nothing.
        return economy == null ? 0 : Math.max(0, getConfig().getDouble("costs." + key, 0));
    }

    public boolean hasMoney(Player player, double amount) {
        // Without an economy or for an amount of 0 or less the answer is true and Vault is never
        // asked, so free actions work on servers without money.
        return economy == null || amount <= 0 || economy.has(player, amount);
    }

    public boolean withdrawMoney(Player player, double amount) {
        // Success follows Vault's transaction response; the same short-circuit as hasMoney means a
        // zero amount never touches the balance.
        return economy == null || amount <= 0 || economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    /**
     * Takes an OfflinePlayer so that a player warp's owner can be paid while not online.
     */
    public boolean depositMoney(OfflinePlayer player, double amount) {
        return economy == null || amount <= 0 || economy.depositPlayer(player, amount).transactionSuccess();
    }

    public String formatMoney(double amount) {
        // Without an economy the amount gets two decimals with a dot whatever the server locale,
        // so 12.5 becomes "12.50".
        return economy != null ? economy.format(amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    /** Paid player warps need an economy and player-warps.paid.enabled. */
    public boolean paidWarpsActive() {
        // The setting defaults to true, but with no economy paid warps are off regardless of it.
        return economy != null && getConfig().getBoolean("player-warps.paid.enabled", true);
    }

    // ---- Timing ----

    /** teleport.countdown-seconds.<key>, else teleport.countdown-seconds.default, else 3. */
    public int getTeleportDelaySeconds(String key) {
        // With countdown-seconds.home absent and default set to 5, a "home" teleport waits 5
        // seconds; with both absent it waits 3.
        return getConfig().getInt("teleport.countdown-seconds." + key,
                getConfig().getInt("teleport.countdown-seconds.default", 3));
    }

    /** Starts the cooldowns.<key> seconds, unless they are 0 or the player bypasses cooldowns. */
    public void applyCooldown(Player player, String key) {
        // A cooldown of 30 seconds stores now plus 30000 milliseconds, replacing any earlier end
        // time for that key. Bypassing players never get an entry. The map is never written by
        // saveData, so a restart clears every cooldown.
        long seconds = getConfig().getLong("cooldowns." + key, 0);
        if (seconds <= 0 || player.hasPermission(COOLDOWN_BYPASS)) {
            return;
        }
        cooldowns.computeIfAbsent(player.getUniqueId(), id -> new HashMap<>())
                .put(key, System.currentTimeMillis() + seconds * 1000L);
    }

    public boolean hasCooldown(Player player, String key) {
        // The bypass permission is checked here as well, so a cooldown started before the player
        // gained the permission no longer blocks them.
        return !player.hasPermission(COOLDOWN_BYPASS) && getRemainingCooldownSeconds(player, key) > 0;
    }

    /** Whole seconds left, rounded up; 0 when none is running. */
    public long getRemainingCooldownSeconds(Player player, String key) {
        Long until = cooldowns.getOrDefault(player.getUniqueId(), Map.of()).get(key);
        long left = until == null ? 0 : until - System.currentTimeMillis();
        // Rounding up through integer division: 1500 ms left gives (1500 + 999) / 1000 = 2, 1000
        // ms gives 1, 1 ms gives 1, and an expired or missing entry gives 0.
        return left <= 0 ? 0 : (left + 999) / 1000;
    }

    // ---- Spawn ----

    /** The spawn set with /setspawn, or null when none is set or its world is not loaded. */
    public Location getSpawn() {
        return spawn == null ? null : spawn.toLocation();
    }

    public void setSpawn(Location location) {
        // The new spawn replaces the old one and is written to data.yml at once.
        spawn = StoredLocation.of(location);
        saveData();
    }

    // ---- Homes ----

    public Map<String, StoredLocation> getPlayerHomes(UUID playerId) {
        // A read-only view over the live map rather than a copy, so later changes show through; a
        // player without homes gets an empty map.
        return Collections.unmodifiableMap(homes.getOrDefault(playerId, Map.of()));
    }

    /** The stored name that matches, ignoring case, or null. */
    public String resolveHomeName(UUID playerId, String name) {
        // A linear scan of one player's homes in insertion order, returning the first name equal
        // ignoring case.
        for (String stored : homes.getOrDefault(playerId, Map.of()).keySet()) {
            if (stored.equalsIgnoreCase(name)) {
                return stored;
            }
        }
        return null;
    }

    public StoredLocation getStoredHome(UUID playerId, String name) {
        String stored = resolveHomeName(playerId, name);
        // homes.get cannot be null here, because resolveHomeName only finds a name inside that
        // player's map.
        return stored == null ? null : homes.get(playerId).get(stored);
    }

    /** Sets or moves a home; a name that matches an old one ignoring case replaces it. */
    public void addHome(UUID playerId, String name, Location location) {
        // The player's map is created first so the put below always has a target.
        Map<String, StoredLocation> playerHomes = homes.computeIfAbsent(playerId, id -> new LinkedHashMap<>());
        String stored = resolveHomeName(playerId, name);
        if (stored != null) {
            // The old entry is removed before the put so the new spelling replaces it: with "Base"
            // stored, addHome of "base" leaves only "base", now last in order. Its icon stays,
            // since icons are keyed by the lower-cased name, which both spellings share.
            playerHomes.remove(stored);
        }
        playerHomes.put(name, StoredLocation.of(location));
        saveData();
    }

    public void removeHome(UUID playerId, String name) {
        String stored = resolveHomeName(playerId, name);
        if (stored == null) {
            return;
        }
        homes.get(playerId).remove(stored);
        // When the player has no icons, a throwaway map stands in so the remove does nothing.
        homeIcons.getOrDefault(playerId, new HashMap<>()).remove(stored.toLowerCase(Locale.ROOT));
        saveData();
    }

    /** A null icon resets the home to the menu's configured item. */
    public void setHomeIcon(UUID playerId, String name, Material icon) {
        // The icon is keyed by the lower-cased name, so it matches whatever case the home was
        // stored in; the home's existence is not checked here.
        String key = name.toLowerCase(Locale.ROOT);
        if (icon == null) {
            homeIcons.getOrDefault(playerId, new HashMap<>()).remove(key);
        } else {
            homeIcons.computeIfAbsent(playerId, id -> new HashMap<>()).put(key, icon);
        }
        saveData();
    }

    public Material getHomeIcon(UUID playerId, String name) {
        return homeIcons.getOrDefault(playerId, Map.of()).get(name.toLowerCase(Locale.ROOT));
    }

    /** homes.max-homes, or Integer.MAX_VALUE with jptp.home.unlimited. */
    public int getMaxHomesForPlayer(Player player) {
        // A missing homes.max-homes gives 3 and a negative value is clamped to 0.
        return player.hasPermission("jptp.home.unlimited") ? Integer.MAX_VALUE
                : Math.max(0, getConfig().getInt("homes.max-homes", 3));
    }

    /** Starts the teleport to a home, found ignoring case; replies itself and returns true. */
    public boolean teleportToHome(Player player, String name) {
        // Every path returns true; refusals have already been answered by checkModule with the
        // "home" cooldown key.
        if (!checkModule(player, "homes", "jptp.home.use", null, "home")) {
            return true;
        }
        String stored = resolveHomeName(player.getUniqueId(), name);
        if (stored == null) {
            player.sendMessage(getMessage("error.no-home", Map.of("home", name)));
            return true;
        }
        // The reply uses the stored spelling, so typing "BASE" for a home stored as "Base" shows
        // "Base"; toLocation gives null when the home's world is not loaded, and that null is
        // passed on as is.
        teleportService.teleport(player, homes.get(player.getUniqueId()).get(stored).toLocation(), "home",
                "home.teleporting", Map.of("home", stored), getCost("home"), "home");
        return true;
    }

    // ---- Warps ----

    public Map<String, StoredLocation> getWarps() {
        return Collections.unmodifiableMap(warps);
    }

    public StoredLocation getWarp(String name) {
        // Warps are stored under lower-cased names, so the lookup ignores case.
        return warps.get(name.toLowerCase(Locale.ROOT));
    }

    public List<String> getOrderedWarps() {
        // A copy, so callers cannot change the display order.
        return new ArrayList<>(warpOrder);
    }

    /** Sets or moves a warp; a new one goes to the end of the order. */
    public void addWarp(String name, Location location) {
        String key = name.toLowerCase(Locale.ROOT);
        // Replacing the location of an existing key keeps its place in warps, and the contains
        // check keeps its place in warpOrder; its permission and icon also stay.
        warps.put(key, StoredLocation.of(location));
        if (!warpOrder.contains(key)) {
            warpOrder.add(key);
        }
        saveData();
    }

    public void removeWarp(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        // All four maps are cleared so that a warp later created under the same name starts
        // without the old permission or icon.
        warps.remove(key);
        warpOrder.remove(key);
        warpPermissions.remove(key);
        warpIcons.remove(key);
        saveData();
    }

    /** A null or blank permission opens the warp to everyone. */
    public void setWarpPermission(String name, String permission) {
        String key = name.toLowerCase(Locale.ROOT);
        // A permission made only of whitespace also clears it.
        if (permission == null || permission.isBlank()) {
            warpPermissions.remove(key);
        } else {
            warpPermissions.put(key, permission);
        }
        saveData();
    }

    public String getWarpPermission(String name) {
        return warpPermissions.get(name.toLowerCase(Locale.ROOT));
    }

    public void setWarpIcon(String name, Material icon) {
        String key = name.toLowerCase(Locale.ROOT);
        if (icon == null) {
            warpIcons.remove(key);
        } else {
            warpIcons.put(key, icon);
        }
        saveData();
    }

    public Material getWarpIcon(String name) {
        return warpIcons.get(name.toLowerCase(Locale.ROOT));
    }

    /** Swaps the places of two warps in the order. */
    public void swapWarps(String first, String second) {
        // When either name is not in the order, nothing changes and nothing is saved; swapping a
        // warp with itself still saves.
        int a = warpOrder.indexOf(first.toLowerCase(Locale.ROOT));
        int b = warpOrder.indexOf(second.toLowerCase(Locale.ROOT));
        if (a < 0 || b < 0) {
            return;
        }
        Collections.swap(warpOrder, a, b);
        saveData();
    }

    /** Moves a warp to a position in the order; a position past the end moves it to the end. */
    public void moveWarp(String name, int position) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!warpOrder.remove(key)) {
            return;
        }
        // The position is a zero-based index into the list after removal, clamped to its ends.
        // With order [a, b, c], moveWarp("a", 10) clamps 10 to 2 and gives [b, c, a];
        // moveWarp("c", -1) puts c first.
        warpOrder.add(Math.max(0, Math.min(position, warpOrder.size())), key);
        saveData();
    }

    /** Starts the teleport to a warp the player may use; replies itself and returns true. */
    public boolean teleportToWarp(Player player, String name) {
        // Same gate as homes, with the "warp" cooldown key and no world check.
        if (!checkModule(player, "warps", "jptp.warp.use", null, "warp")) {
            return true;
        }
        String key = name.toLowerCase(Locale.ROOT);
        StoredLocation warp = warps.get(key);
        if (warp == null) {
            player.sendMessage(getMessage("error.no-warp", Map.of("warp", name)));
            return true;
        }
        // A per-warp permission is required on top of jptp.warp.use.
        String permission = warpPermissions.get(key);
        if (permission != null && !player.hasPermission(permission)) {
            player.sendMessage(getMessage("error.no-permission"));
            return true;
        }
        // The reply's {warp} value is the lower-cased key, not the name as typed.
        teleportService.teleport(player, warp.toLocation(), "warp", "warp.teleporting", Map.of("warp", key),
                getCost("warp"), "warp");
        return true;
    }

    // ---- Player warps ----

    public Map<String, PlayerWarp> getPlayerWarps() {
        return Collections.unmodifiableMap(playerWarps);
    }

    public PlayerWarp getPlayerWarp(String name) {
        // A null name gives null instead of throwing.
        return name == null ? null : playerWarps.get(name.toLowerCase(Locale.ROOT));
    }

    /** Every player warp in the order of getWarpStats().order(). */
    public List<PlayerWarp> getSortedPlayerWarps() {
        // Sorting a copy leaves the stored map's order untouched; the comparator comes from
        // warpStats.
        List<PlayerWarp> sorted = new ArrayList<>(playerWarps.values());
        sorted.sort(warpStats.order());
        return sorted;
    }

    /** One owner's player warps, sorted the same way. */
    public List<PlayerWarp> getSortedPlayerWarps(UUID ownerId) {
        List<PlayerWarp> sorted = getSortedPlayerWarps();
        // The whole list is sorted first and then filtered, so one owner's warps keep the same
        // relative order as in the full list.
        sorted.removeIf(warp -> !warp.ownerId().equals(ownerId));
        return sorted;
    }

    /** Sets or moves a player warp; an existing warp keeps its price. */
    public void addPlayerWarp(String name, UUID ownerId, String ownerName, String description, Location location,
                              String category) {
        // The existing warp is found ignoring case, and only its price is carried over; owner,
        // description, location and category all come from the arguments.
        PlayerWarp existing = getPlayerWarp(name);
        PlayerWarp warp = new PlayerWarp(name, ownerId, ownerName, description, StoredLocation.of(location), category,
                existing == null ? 0 : existing.price());
        playerWarps.put(warp.key(), warp);
        saveData();
    }

    /** Removes the warp and its statistics. */
    public void removePlayerWarp(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        // Statistics are removed under the same lower-cased key.
        playerWarps.remove(key);
        warpStats.remove(key);
        saveData();
    }

    public void setPlayerWarpCategory(String name, String category) {
        // computeIfPresent leaves the map untouched for an unknown name, yet saveData still runs.
        playerWarps.computeIfPresent(name.toLowerCase(Locale.ROOT), (key, warp) -> warp.withCategory(category));
        saveData();
    }

    public void setPlayerWarpPrice(String name, double price) {
        playerWarps.computeIfPresent(name.toLowerCase(Locale.ROOT), (key, warp) -> warp.withPrice(price));
        saveData();
    }

    /** The warp's fee as money while paid warps are active, otherwise the "free" label. */
    public String playerWarpPriceText(PlayerWarp warp) {
        // A stored price still shows as free when paid warps are off or the price is 0 or less.
        return warp.price() > 0 && paidWarpsActive() ? formatMoney(warp.price())
                : messageManager.getRaw("player-warp.free");
    }

    public String defaultPlayerWarpCategory() {
        // Without the setting the category is "misc"; the value is always lower-cased.
        return getConfig().getString("player-warps.default-category", "misc").toLowerCase(Locale.ROOT);
    }

    /** player-warps.max-warps, or Integer.MAX_VALUE with jptp.playerwarp.unlimited. */
    public int getMaxPlayerWarpsForPlayer(Player player) {
        // A missing player-warps.max-warps gives 3 and a negative value is clamped to 0.
        return player.hasPermission("jptp.playerwarp.unlimited") ? Integer.MAX_VALUE
                : Math.max(0, getConfig().getInt("player-warps.max-warps", 3));
    }

    /** A visit without a confirmed fee: a paid warp first shows its price and a confirm button. */
    public boolean teleportToPlayerWarp(Player player, String name) {
        // NaN is the marker for no confirmed fee; NaN equals no double, so it can never pass the
        // fee comparison below.
        return teleportToPlayerWarp(player, name, Double.NaN);
    }

    /**
     * Starts the teleport to a player warp. A visitor of a paid warp must pass the current price as
     * fee (NaN asks for it); the fee is charged with the teleport and paid to the owner on arrival,
     * where the visit is counted.
     */
    public boolean teleportToPlayerWarp(Player player, String name, double fee) {
        if (!checkModule(player, "player-warps", "jptp.playerwarp.use", null, "player-warp")) {
            return true;
        }
        PlayerWarp warp = getPlayerWarp(name);
        if (warp == null) {
            player.sendMessage(getMessage("error.no-player-warp", Map.of("warp", name)));
            return true;
        }
        // A visit is paid only when the warp has a price above 0, paid warps are active and the
        // visitor is not the owner, so owners visit their own warps free.
        boolean paid = warp.price() > 0 && paidWarpsActive() && !warp.ownerId().equals(player.getUniqueId());
        Map<String, String> values = Map.of("warp", warp.name(), "owner", warp.ownerName(),
                "cost", formatMoney(warp.price()));
        if (paid && Double.isNaN(fee)) {
            // The confirm command carries the price that was shown, trimmed by BigDecimal: 25.0
            // becomes "25" and 12.50 becomes "12.5", so a later call can compare it with the price
            // then current.
            String confirm = "/playerwarp confirm " + warp.key() + " "
                    + BigDecimal.valueOf(warp.price()).stripTrailingZeros().toPlainString();
            player.sendMessage(getMessage("player-warp.paid-prompt", values));
            player.sendMessage(messageManager.plain("player-warp.paid-confirm-button", values)
                    .clickEvent(ClickEvent.runCommand(confirm))
                    .hoverEvent(HoverEvent.showText(messageManager.plain("player-warp.paid-confirm-hover", values))));
            return true;
        }
        // If the owner changed the price after the prompt, the carried fee no longer matches:
        // shown 10, now 15, so 10 != 15 and the visit is refused before anything is charged.
        if (paid && fee != warp.price()) {
            player.sendMessage(getMessage("player-warp.price-changed", values));
            return true;
        }
        // An unpaid visit adds nothing to the base cost and pays the owner nothing.
        double price = paid ? warp.price() : 0;
        // The teleport charges the base cost plus the price: costs.player-warp 2 and a price of 10
        // charge 12, but the owner receives only the 10 in the arrival callback.
        teleportService.teleport(player, warp.location().toLocation(), "player-warp", "player-warp.teleporting", values,
                getCost("player-warp") + price, "player-warp", () -> {
                    warpStats.recordVisit(player, warp);
                    if (price > 0) {
                        // The owner is paid as an OfflinePlayer so payment works while they are
                        // away; only an online owner is told.
                        depositMoney(Bukkit.getOfflinePlayer(warp.ownerId()), price);
                        Player owner = Bukkit.getPlayer(warp.ownerId());
                        if (owner != null) {
                            owner.sendMessage(getMessage("player-warp.paid-received", Map.of("player", player.getName(),
                                    "warp", warp.name(), "cost", formatMoney(price))));
                        }
                    }
                    // Saves after recordVisit so the counted visit is written to data.yml.
                    saveData();
                });
        return true;
    }

    public PlayerWarpStats getWarpStats() {
        return warpStats;
    }

    // ---- Parts and data ----

    public TeleportService getTeleportService() {
        return teleportService;
    }

    public RtpService getRtpService() {
        return rtpService;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    /** Writes spawn, homes, warps, player warps and their statistics to data.yml. */
    public void saveData() {
        // A fresh configuration is filled from memory, so the file is rewritten in full and
        // anything in data.yml that is not held in memory is dropped.
        YamlConfiguration data = new YamlConfiguration();
        if (spawn != null) {
            spawn.save(data.createSection("spawn"));
        }
        for (Map.Entry<UUID, Map<String, StoredLocation>> player : homes.entrySet()) {
            for (Map.Entry<String, StoredLocation> home : player.getValue().entrySet()) {
                // Each home is written under homes.<player UUID>.<name as stored>.
                ConfigurationSection section = data.createSection("homes." + player.getKey() + "." + home.getKey());
                home.getValue().save(section);
                Material icon = getHomeIcon(player.getKey(), home.getKey());
                // Setting null removes the key, so a home without an icon has no icon entry.
                section.set("icon", icon == null ? null : icon.name());
            }
        }
        // The order is written as its own list, since warps alone cannot record moves and swaps.
        data.set("warp-order", new ArrayList<>(warpOrder));
        for (Map.Entry<String, StoredLocation> warp : warps.entrySet()) {
            ConfigurationSection section = data.createSection("warps." + warp.getKey());
            warp.getValue().save(section);
            // A null permission or icon removes its key, so open warps and warps without icons
            // store only their location.
            section.set("permission", warpPermissions.get(warp.getKey()));
            Material icon = warpIcons.get(warp.getKey());
            section.set("icon", icon == null ? null : icon.name());
        }
        for (PlayerWarp warp : playerWarps.values()) {
            ConfigurationSection section = data.createSection("player-warps." + warp.key());
            section.set("name", warp.name());
            section.set("owner", warp.ownerId().toString());
            section.set("owner-name", warp.ownerName());
            section.set("description", warp.description());
            section.set("category", warp.category());
            section.set("price", warp.price());
            warp.location().save(section.createSection("location"));
        }
        // Statistics are written after every player warp, into the same file.
        warpStats.save(data, playerWarps.keySet());
        // A failed write is only logged; memory still holds everything and the next saveData tries
        // again.
        try {
            data.save(new File(getDataFolder(), "data.yml"));
        } catch (IOException exception) {
            getLogger().warning("Could not save data.yml: " + exception.getMessage());
        }
    }

    private void loadData() {
        // A missing data.yml loads as an empty configuration, so a first start begins with no
        // spawn, homes or warps.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "data.yml"));
        // load gives null for a missing section or one without a world, leaving the spawn unset.
        spawn = StoredLocation.load(data.getConfigurationSection("spawn"));
        ConfigurationSection homeSection = data.getConfigurationSection("homes");
        if (homeSection != null) {
            for (String uuid : homeSection.getKeys(false)) {
                UUID playerId = UUID.fromString(uuid);
                ConfigurationSection playerSection = homeSection.getConfigurationSection(uuid);
                for (String name : playerSection.getKeys(false)) {
                    StoredLocation location = StoredLocation.load(playerSection.getConfigurationSection(name));
                    // Entries without a world are skipped together with their icon.
                    if (location != null) {
                        homes.computeIfAbsent(playerId, id -> new LinkedHashMap<>()).put(name, location);
                        // A missing or unknown icon name yields no match, and the home keeps no
                        // icon.
                        Material icon = Material.matchMaterial(playerSection.getString(name + ".icon", ""));
                        if (icon != null) {
                            // Icons are keyed by the lower-cased name to match getHomeIcon and
                            // setHomeIcon.
                            homeIcons.computeIfAbsent(playerId, id -> new HashMap<>()).put(name.toLowerCase(Locale.ROOT), icon);
                        }
                    }
                }
            }
        }
        ConfigurationSection warpSection = data.getConfigurationSection("warps");
        if (warpSection != null) {
            for (String key : warpSection.getKeys(false)) {
                StoredLocation location = StoredLocation.load(warpSection.getConfigurationSection(key));
                if (location == null) {
                    continue;
                }
                // Warp keys are taken exactly as written in the file.
                warps.put(key, location);
                String permission = warpSection.getString(key + ".permission");
                if (permission != null) {
                    warpPermissions.put(key, permission);
                }
                Material icon = Material.matchMaterial(warpSection.getString(key + ".icon", ""));
                if (icon != null) {
                    warpIcons.put(key, icon);
                }
            }
        }
        // Two passes rebuild the order: saved names first, skipping any warp that no longer exists
        // and any repeat, then any warp the list lacks, in map order. With warp-order [b, x, a]
        // and warps a, b, c this gives [b, a, c].
        for (String key : data.getStringList("warp-order")) {
            if (warps.containsKey(key) && !warpOrder.contains(key)) {
                warpOrder.add(key);
            }
        }
        for (String key : warps.keySet()) {
            if (!warpOrder.contains(key)) {
                warpOrder.add(key);
            }
        }
        ConfigurationSection playerWarpSection = data.getConfigurationSection("player-warps");
        if (playerWarpSection != null) {
            for (String key : playerWarpSection.getKeys(false)) {
                ConfigurationSection section = playerWarpSection.getConfigurationSection(key);
                // A player warp without a usable location is skipped.
                StoredLocation location = StoredLocation.load(section.getConfigurationSection("location"));
                if (location == null) {
                    continue;
                }
                // Missing fields fall back to the section key as name, "?" as owner name, an empty
                // description and a price of 0; the category is read as stored.
                PlayerWarp warp = new PlayerWarp(section.getString("name", key), UUID.fromString(section.getString("owner")),
                        section.getString("owner-name", "?"), section.getString("description", ""), location,
                        section.getString("category"), section.getDouble("price", 0));
                // Stored under warp.key() rather than the section key from the file.
                playerWarps.put(warp.key(), warp);
            }
        }
        // Statistics are read last, from the same file.
        warpStats.load(data);
    }
}
