// Part of the stand-in server (not Paper API): the org.bukkit.Server the plug-in talks to: two
// flat worlds, players, the plug-in's commands, permissions, the scheduler, events, services
// and the output every sender prints to.
package dev.standin.server;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import net.milkbowl.vault.economy.Economy;

/**
 * Builds the worlds, the name-only plug-ins and, if asked, a Vault Economy service in the
 * constructor; loadPlugin then loads the plug-in's jar in its own class loader, registers its
 * commands from plugin.yml and enables it, while disablePlugin undoes all of that. Players,
 * commands and events go through the other parts held here, and errors are recorded for later
 * inspection through errors().
 */
public final class ServerImpl implements Server {
    static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";
    static final String NO_PERMISSION = "You do not have permission to use this command.";
    static final String COMMAND_ERROR = "An internal error occurred while running this command.";

    private final Output output;
    private final SchedulerImpl scheduler = new SchedulerImpl(this);
    private final PluginManagerImpl pluginManager = new PluginManagerImpl(this);
    private final ServicesManagerImpl services = new ServicesManagerImpl();
    private final PlaceholderRegistry placeholders = new PlaceholderRegistry(this);
    private final Permissions permissions = new Permissions();
    private final ConsoleSenderImpl console = new ConsoleSenderImpl(this);
    private final Map<String, WorldImpl> worlds = new LinkedHashMap<>();
    private final Map<UUID, PlayerImpl> online = new LinkedHashMap<>();
    private final Map<UUID, PlayerData> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Throwable> errors = new ArrayList<>();
    private final File dataFolder;
    private final Path pluginPath;
    private final EconomyImpl economy;

    private PluginDescription description;
    private PluginContext context;
    private PluginClassLoader loader;
    private JavaPlugin plugin;

    ServerImpl(Path dataFolder, Path pluginPath, boolean withEconomy, PrintStream out) {
        this.output = new Output(out);
        this.dataFolder = dataFolder.toAbsolutePath().toFile();
        this.pluginPath = pluginPath.toAbsolutePath();
        WorldImpl overworld = WorldImpl.overworld();
        WorldImpl nether = WorldImpl.nether();
        worlds.put(overworld.getName(), overworld);
        worlds.put(nether.getName(), nether);
        pluginManager.add(new PluginEntry(this, "PlaceholderAPI", "2.11.6"));
        if (withEconomy) {
            PluginEntry vault = new PluginEntry(this, "Vault", "1.7.3");
            pluginManager.add(vault);
            economy = new EconomyImpl();
            services.register(Economy.class, economy, vault, ServicePriority.Normal);
        } else {
            economy = null;
        }
    }

    // ---- Parts ----

    public Output output() {
        return output;
    }

    public PlaceholderRegistry placeholders() {
        return placeholders;
    }

    Permissions permissions() {
        return permissions;
    }

    SchedulerImpl scheduler() {
        return scheduler;
    }

    EconomyImpl economy() {
        return economy;
    }

    File pluginsFolder() {
        File parent = dataFolder.getParentFile();
        return parent == null ? dataFolder : parent;
    }

    JavaPlugin plugin() {
        return plugin;
    }

    synchronized List<Throwable> errors() {
        return new ArrayList<>(errors);
    }

    synchronized void recordError(Throwable error) {
        errors.add(error);
    }

    /** Logs an error of the server (not of the plug-in's logger) and keeps it for tests. */
    void reportError(String message, Throwable error) {
        recordError(error);
        output.line("[server] ", "ERROR " + message + ": " + error);
        error.printStackTrace(System.err);
    }

    void info(String message) {
        output.line("[server] ", message);
    }

    // ---- The plug-in ----

    /** Reads plugin.yml, loads the main class in a new class loader and enables it. */
    void loadPlugin() throws Exception {
        description = PluginDescription.read(pluginPath);
        Files.createDirectories(dataFolder.toPath());
        URL url = pluginPath.toUri().toURL();
        loader = new PluginClassLoader(url, ServerImpl.class.getClassLoader());
        StandinLogger logger = new StandinLogger(description.getName(), this);
        context = new PluginContext(this, description, dataFolder, pluginPath.toFile(), loader, logger);
        permissions.declare(description.permissions());

        Class<?> main = Class.forName(description.getMainClass(), true, loader);
        if (!JavaPlugin.class.isAssignableFrom(main)) {
            throw new IllegalStateException("main class " + main.getName() + " does not extend JavaPlugin");
        }
        PluginContext.offer(context);
        try {
            plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } finally {
            PluginContext.clear();
        }
        pluginManager.add(plugin);
        registerCommands();
        try {
            plugin.onLoad();
            context.setEnabled(true);
            plugin.onEnable();
        } catch (Throwable error) {
            reportError("Error occurred while enabling " + description.getDisplayName()
                    + " (Is it up to date?)", error);
            disablePlugin();
            return;
        }
        logger.info("Enabled " + description.getName() + " v" + description.getVersion());
    }

    /** onDisable, then the plug-in's tasks, listeners, services, commands and expansions go. */
    void disablePlugin() {
        if (plugin == null) {
            return;
        }
        if (context.isEnabled()) {
            context.setEnabled(false);
            try {
                plugin.onDisable();
            } catch (Throwable error) {
                reportError("Error occurred while disabling " + description.getDisplayName(), error);
            }
            context.logger().info("Disabled " + description.getName() + " v" + description.getVersion());
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
        services.unregisterAll(plugin);
        placeholders.unregisterLoadedBy(loader);
        pluginManager.remove(plugin);
        synchronized (this) {
            commands.clear();
            for (PlayerImpl player : online.values()) {
                player.closeInventory();
            }
        }
        permissions.clear();
        plugin = null;
        try {
            loader.close();
        } catch (IOException ignored) {
            // Nothing is left to load from it.
        }
    }

    private void registerCommands() throws ReflectiveOperationException {
        Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        constructor.setAccessible(true);
        String prefix = description.getName().toLowerCase(Locale.ROOT) + ":";
        List<PluginCommand> made = new ArrayList<>();
        synchronized (this) {
            for (PluginDescription.CommandSpec spec : description.commands().values()) {
                PluginCommand command = constructor.newInstance(spec.name(), plugin);
                if (spec.description() != null) {
                    command.setDescription(spec.description());
                }
                if (spec.usage() != null) {
                    command.setUsage(spec.usage());
                }
                command.setAliases(spec.aliases());
                command.setPermission(spec.permission());
                commands.put(spec.name(), command);
                commands.put(prefix + spec.name(), command);
                made.add(command);
            }
            for (PluginCommand command : made) {
                for (String alias : command.getAliases()) {
                    String key = alias.toLowerCase(Locale.ROOT);
                    commands.putIfAbsent(key, command);
                    commands.putIfAbsent(prefix + key, command);
                }
            }
        }
    }

    // ---- Commands ----

    @Override
    public synchronized PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        String label = parts.length == 0 ? "" : parts[0].toLowerCase(Locale.ENGLISH);
        PluginCommand command = getPluginCommand(label);
        if (label.isEmpty() || command == null) {
            sender.sendMessage(UNKNOWN_COMMAND);
            return false;
        }
        // The permission is tested silently and the fixed NO_PERMISSION text is sent, so a
        // permission message set on the command is never shown, unlike Bukkit's
        // Command.testPermission, which sends it.
        if (!command.testPermissionSilent(sender)) {
            sender.sendMessage(NO_PERMISSION);
            return true;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable error) {
            sender.sendMessage(COMMAND_ERROR);
            reportError("Unhandled exception executing command '" + line + "' in plugin "
                    + command.getPlugin().getName(), error);
        }
        return true;
    }

    /** Completions for a typed command line (without or with its slash); a trailing space means an empty last argument. */
    List<String> tabComplete(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        if (space < 0) {
            String typed = line.toLowerCase(Locale.ROOT);
            TreeSet<String> labels = new TreeSet<>();
            synchronized (this) {
                for (Map.Entry<String, PluginCommand> entry : commands.entrySet()) {
                    if (entry.getKey().startsWith(typed) && entry.getValue().testPermissionSilent(sender)) {
                        labels.add("/" + entry.getKey());
                    }
                }
            }
            return new ArrayList<>(labels);
        }
        String label = line.substring(0, space).toLowerCase(Locale.ENGLISH);
        PluginCommand command = getPluginCommand(label);
        if (command == null || !command.testPermissionSilent(sender)) {
            return new ArrayList<>();
        }
        String[] args = line.substring(space + 1).split(" ", -1);
        try {
            List<String> result = command.tabComplete(sender, label, args);
            return result == null ? new ArrayList<>() : new ArrayList<>(result);
        } catch (Throwable error) {
            reportError("Unhandled exception during tab completion for command '/" + line + "' in plugin "
                    + command.getPlugin().getName(), error);
            return new ArrayList<>();
        }
    }

    // ---- Players ----

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    synchronized PlayerData playerData(UUID uuid) {
        return players.get(uuid);
    }

    synchronized PlayerData playerDataFor(String name) {
        UUID uuid = offlineUuid(name);
        return players.computeIfAbsent(uuid, id -> new PlayerData(id, name));
    }

    /** Makes an online player and fires PlayerJoinEvent; null if the name is already online. */
    PlayerImpl join(String name, boolean op) {
        PlayerImpl player;
        synchronized (this) {
            UUID uuid = offlineUuid(name);
            if (online.containsKey(uuid)) {
                return null;
            }
            PlayerData data = playerDataFor(name);
            boolean playedBefore = data.joined;
            data.joined = true;
            data.name = name;
            data.op = op;
            if (data.location == null) {
                data.location = worlds.get("world").getSpawnLocation();
            }
            player = new PlayerImpl(this, data, playedBefore);
            online.put(uuid, player);
        }
        pluginManager.callEvent(new org.bukkit.event.player.PlayerJoinEvent(player,
                Component.text(name + " joined the game")));
        return player;
    }

    /** Fires PlayerQuitEvent and takes the player offline. */
    void quit(PlayerImpl player) {
        pluginManager.callEvent(new org.bukkit.event.player.PlayerQuitEvent(player,
                Component.text(player.getName() + " left the game")));
        player.closeInventory();
        synchronized (this) {
            online.remove(player.getUniqueId());
        }
    }

    /** Fires PlayerTeleportEvent; unless cancelled moves the player to the event's destination. */
    boolean teleport(PlayerImpl player, Location to, PlayerTeleportEvent.TeleportCause cause) {
        if (to == null || to.getWorld() == null) {
            throw new IllegalArgumentException("Cannot teleport to a location without a world");
        }
        if (!player.isOnline()) {
            return false;
        }
        PlayerTeleportEvent event = new PlayerTeleportEvent(player, player.getLocation(), to.clone(), cause);
        pluginManager.callEvent(event);
        if (event.isCancelled() || event.getTo() == null || event.getTo().getWorld() == null) {
            return false;
        }
        player.moveTo(event.getTo());
        player.closeInventory();
        return true;
    }

    @Override
    public synchronized Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (PlayerImpl player : online.values()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int current = player.getName().length() - lower.length();
                if (current < delta) {
                    found = player;
                    delta = current;
                }
            }
        }
        return found;
    }

    @Override
    public synchronized Player getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public synchronized Player getPlayerExact(String name) {
        for (PlayerImpl player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new OfflinePlayerImpl(this, id);
    }

    @Override
    public synchronized Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(online.values()));
    }

    // ---- Worlds, inventories, chat ----

    @Override
    public World getWorld(String name) {
        // Lookup is by exact, case-sensitive name, while CraftServer looks worlds up by
        // lower-cased name, so getWorld("World") finds nothing here.
        return name == null ? null : worlds.get(name);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("A chest inventory's size must be a multiple of 9 from 9 to 54, not " + size);
        }
        return new InventoryImpl(owner, size, title == null ? Component.text("Chest") : title);
    }

    @Override
    public int broadcast(Component message) {
        // Every online player gets the message, with no check of the bukkit.broadcast.user
        // permission that Paper uses to pick recipients; the count adds one for the console.
        List<? extends Player> players = new ArrayList<>(getOnlinePlayers());
        for (Player player : players) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size() + 1;
    }

    // ---- The rest of Server ----

    @Override
    public String getName() {
        // Fixed values: plug-ins that test the server's name or version see these strings, not
        // Paper's.
        return "Standin";
    }

    @Override
    public String getVersion() {
        return "1.21 (stand-in)";
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return services;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public int getCurrentTick() {
        // Counts only the ticks passed to the scheduler's advance, not time since the server
        // started.
        return scheduler.currentTick();
    }

    void install() {
        Bukkit.setServer(this);
    }
}
