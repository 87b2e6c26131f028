// Part of the stand-in server (not Paper API): the one entry point for tests and the console.
// new StandinServer(dataFolder, pluginJarOrClassesDir, economy), start(), run(line) for each
// console line (returns every line printed while it ran), shutdown().
package dev.standin.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import me.clip.placeholderapi.PlaceholderAPI;

/**
 * Console words act out players' actions by firing the Bukkit events Paper would fire; which
 * outcomes follow is noted at each word, and some that Paper applies do not follow here.
 */
public final class StandinServer {
    private final ServerImpl server;
    private boolean started;
    private boolean stopped;

    /**
     * A server whose plug-in reads its files from dataFolder (its parent stands for the plugins
     * folder); economy true adds a "Vault" plug-in and an in-memory economy. Prints to stdout.
     */
    public StandinServer(Path dataFolder, Path pluginJarOrClassesDir, boolean economy) {
        this(dataFolder, pluginJarOrClassesDir, economy, System.out);
    }

    /** The same, printing to the given stream (null: print nothing, only collect). */
    public StandinServer(Path dataFolder, Path pluginJarOrClassesDir, boolean economy, PrintStream out) {
        this.server = new ServerImpl(dataFolder, pluginJarOrClassesDir, economy, out);
    }

    /** Makes this the running server (Bukkit.getServer()), loads and enables the plug-in; returns what it printed. */
    public List<String> start() {
        if (started) {
            throw new IllegalStateException("already started");
        }
        started = true;
        server.output().startCapture();
        try {
            server.install();
            server.loadPlugin();
        } catch (Throwable error) {
            server.reportError("Could not load the plug-in", error);
        }
        return server.output().stopCapture();
    }

    /** Runs one console line, then advances the clock one tick; returns every line printed meanwhile. */
    public List<String> run(String line) {
        if (!started) {
            throw new IllegalStateException("start() first");
        }
        server.output().startCapture();
        String trimmed = line == null ? "" : line.trim();
        if (stopped) {
            server.info("the server is stopped");
        } else if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
            server.install();
            try {
                word(line.stripLeading());
            } catch (Throwable error) {
                server.reportError("The console line '" + trimmed + "' failed", error);
            }
            if (!stopped) {
                // Each console line costs one tick, so a task scheduled for the next tick runs
                // right after the line, whereas a Paper server's clock runs on its own.
                server.scheduler().advance(1);
            }
        }
        return server.output().stopCapture();
    }

    /** onDisable (unless already stopped); the server stops. */
    public void shutdown() {
        if (started && !stopped) {
            stopped = true;
            server.disablePlugin();
        }
        if (Bukkit.getServer() == server) {
            Bukkit.setServer(null);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /** The plug-in's instance (loaded by its own class loader), or null when it is not enabled. */
    public Plugin plugin() {
        return server.plugin();
    }

    /** The org.bukkit.Server behind Bukkit's static methods. */
    public ServerImpl server() {
        return server;
    }

    /** Every line printed since the server was made. */
    public List<String> log() {
        return server.output().log();
    }

    /** Exceptions thrown by the plug-in into the server (event handlers, commands, tasks, logged errors). */
    public List<Throwable> errors() {
        return server.errors();
    }

    public int currentTick() {
        return server.getCurrentTick();
    }

    // ---- Console words ----

    private void word(String line) {
        String[] words = line.trim().split("\\s+");
        String first = words[0];
        if (first.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return;
        }
        switch (first.toLowerCase(Locale.ROOT)) {
            case "join" -> join(words);
            case "quit" -> withPlayer(words, 2, player -> server.quit(player));
            case "tab" -> tab(line, words);
            case "perm" -> perm(words);
            case "move" -> move(words);
            case "damage" -> damage(words);
            case "die" -> withPlayer(words, 2, player -> server.getPluginManager().callEvent(
                    new PlayerDeathEvent(player, new ArrayList<>(), Component.text(player.getName() + " died"))));
            case "respawn" -> respawn(words);
            case "hold" -> hold(words);
            case "hide" -> withPlayer(words, 3, viewer -> {
                PlayerImpl other = online(words[2]);
                if (other != null) {
                    // The hidden set is filled directly with no plug-in as the hider, unlike
                    // Paper's hidePlayer, which takes the plug-in doing the hiding.
                    viewer.hidden.add(other.getUniqueId());
                }
            });
            case "inv" -> withPlayer(words, 2, this::inventory);
            case "click" -> click(words);
            case "money" -> money(words);
            case "papi" -> papi(line, words);
            case "wait" -> waitSeconds(words);
            case "restart" -> restart();
            case "stop" -> shutdown();
            case "where" -> withPlayer(words, 2, player -> {
                Location at = player.getLocation();
                server.output().line("[where] ", player.getName() + " " + at.getWorld().getName() + " "
                        + String.format(Locale.US, "%.2f %.2f %.2f", at.getX(), at.getY(), at.getZ()));
            });
            default -> {
                if (words.length >= 2 && words[1].startsWith("/")) {
                    PlayerImpl player = online(first);
                    if (player != null) {
                        String rest = line.substring(line.indexOf('/') + 1);
                        server.dispatchCommand(player, rest);
                    }
                } else {
                    server.info("unknown console word: " + line);
                }
            }
        }
    }

    private interface PlayerAction {
        void run(PlayerImpl player);
    }

    private void withPlayer(String[] words, int minWords, PlayerAction action) {
        if (words.length < minWords) {
            usage(words[0]);
            return;
        }
        PlayerImpl player = online(words[1]);
        if (player != null) {
            action.run(player);
        }
    }

    private PlayerImpl online(String name) {
        PlayerImpl player = (PlayerImpl) server.getPlayerExact(name);
        if (player == null) {
            server.info("no player named " + name + " is online");
        }
        return player;
    }

    private void usage(String word) {
        String usage = switch (word.toLowerCase(Locale.ROOT)) {
            case "join" -> "join NAME [op]";
            case "quit" -> "quit NAME";
            case "tab" -> "tab NAME /cmd args";
            case "perm" -> "perm NAME NODE true|false|unset";
            case "move" -> "move NAME X Y Z [WORLD]";
            case "damage" -> "damage NAME AMOUNT";
            case "die" -> "die NAME";
            case "respawn" -> "respawn NAME [bed|anchor]";
            case "hold" -> "hold NAME MATERIAL";
            case "hide" -> "hide VIEWER OTHER";
            case "inv" -> "inv NAME";
            case "click" -> "click NAME SLOT [left|right|shift_left|shift_right]";
            case "money" -> "money NAME [AMOUNT]";
            case "papi" -> "papi NAME TEXT";
            case "wait" -> "wait SECONDS";
            case "where" -> "where NAME";
            default -> word;
        };
        server.info("usage: " + usage);
    }

    private void join(String[] words) {
        if (words.length < 2 || (words.length > 2 && !words[2].equalsIgnoreCase("op"))) {
            usage("join");
            return;
        }
        if (server.join(words[1], words.length > 2) == null) {
            server.info(words[1] + " is already online");
        }
    }

    private void tab(String line, String[] words) {
        int slash = line.indexOf('/');
        if (words.length < 3 || slash < 0) {
            usage("tab");
            return;
        }
        PlayerImpl player = online(words[1]);
        if (player != null) {
            server.output().line("[tab] ", server.tabComplete(player, line.substring(slash + 1)).toString());
        }
    }

    private void perm(String[] words) {
        if (words.length != 4) {
            usage("perm");
            return;
        }
        PlayerData data = server.playerDataFor(words[1]);
        String node = words[2].toLowerCase(Locale.ROOT);
        switch (words[3].toLowerCase(Locale.ROOT)) {
            case "true" -> data.permissions.put(node, true);
            case "false" -> data.permissions.put(node, false);
            case "unset" -> data.permissions.remove(node);
            default -> usage("perm");
        }
    }

    private void move(String[] words) {
        if (words.length < 5 || words.length > 6) {
            usage("move");
            return;
        }
        PlayerImpl player = online(words[1]);
        if (player == null) {
            return;
        }
        Location from = player.getLocation();
        World world = words.length == 6 ? server.getWorld(words[5]) : from.getWorld();
        if (world == null) {
            server.info("no world named " + words[5]);
            return;
        }
        Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), from.getYaw(), from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && event.getTo() != null) {
            player.moveTo(event.getTo());
        }
    }

    private void damage(String[] words) {
        if (words.length != 3) {
            usage("damage");
            return;
        }
        PlayerImpl player = online(words[1]);
        if (player != null) {
            // Health is not lowered and no death follows, even for an amount above the player's
            // health; Paper would apply the event's final damage.
            server.getPluginManager().callEvent(new EntityDamageEvent(player,
                    EntityDamageEvent.DamageCause.CUSTOM, Double.parseDouble(words[2])));
        }
    }

    private void respawn(String[] words) {
        if (words.length < 2 || words.length > 3) {
            usage("respawn");
            return;
        }
        PlayerImpl player = online(words[1]);
        if (player == null) {
            return;
        }
        String flag = words.length == 3 ? words[2].toLowerCase(Locale.ROOT) : "";
        // The respawn point is always the overworld's spawn; bed and anchor only set the event's
        // flags, whereas Paper would start from the bed or anchor location.
        PlayerRespawnEvent event = new PlayerRespawnEvent(player, server.getWorld("world").getSpawnLocation(),
                flag.equals("bed"), flag.equals("anchor"));
        server.getPluginManager().callEvent(event);
        player.moveTo(event.getRespawnLocation());
    }

    private void hold(String[] words) {
        if (words.length != 3) {
            usage("hold");
            return;
        }
        PlayerImpl player = online(words[1]);
        if (player == null) {
            return;
        }
        Material material = Material.matchMaterial(words[2]);
        if (material == null) {
            server.info("unknown material " + words[2]);
            return;
        }
        player.getInventory().setItemInMainHand(new ItemStack(material));
    }

    private void inventory(PlayerImpl player) {
        InventoryViewImpl view = player.openMenu();
        if (view == null) {
            server.output().line("[inv] ", "no menu open");
            return;
        }
        server.output().line("[inv] ", "title: " + Output.plain(view.title()));
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.isHideTooltip()) {
                continue;
            }
            StringBuilder text = new StringBuilder("slot ").append(slot).append(": ").append(item.getType().name());
            if (meta != null && meta.hasDisplayName()) {
                text.append(" \"").append(Output.plain(meta.displayName())).append('"');
            }
            if (meta != null && meta.hasLore()) {
                List<String> lore = new ArrayList<>();
                for (Component lineOfLore : meta.lore()) {
                    lore.add(Output.plain(lineOfLore));
                }
                text.append(" [").append(String.join(" | ", lore)).append(']');
            }
            if (meta != null && Boolean.TRUE.equals(meta.getEnchantmentGlintOverride())) {
                text.append(" glint");
            }
            server.output().line("[inv] ", text.toString());
        }
    }

    private void click(String[] words) {
        if (words.length < 3 || words.length > 4) {
            usage("click");
            return;
        }
        PlayerImpl player = online(words[1]);
        if (player == null) {
            return;
        }
        InventoryViewImpl view = player.openMenu();
        if (view == null) {
            server.output().line("[inv] ", "no menu open");
            return;
        }
        ClickType type;
        try {
            type = words.length == 4 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        } catch (IllegalArgumentException unknown) {
            usage("click");
            return;
        }
        // Cancelled or not, the click moves no item; Paper would carry out the click's action on
        // the inventory when the event is not cancelled.
        server.getPluginManager().callEvent(new InventoryClickEvent(view, Integer.parseInt(words[2]), type));
    }

    private void money(String[] words) {
        if (words.length < 2 || words.length > 3) {
            usage("money");
            return;
        }
        EconomyImpl economy = server.economy();
        if (economy == null) {
            server.output().line("[money] ", "no economy on this server");
            return;
        }
        OfflinePlayer player = server.getOfflinePlayer(ServerImpl.offlineUuid(words[1]));
        if (words.length == 3) {
            economy.setBalance(player.getUniqueId(), Double.parseDouble(words[2]));
        }
        server.output().line("[money] ", words[1] + " " + economy.format(economy.getBalance(player)));
    }

    private void papi(String line, String[] words) {
        if (words.length < 3) {
            usage("papi");
            return;
        }
        String text = line.substring(line.indexOf(words[1]) + words[1].length()).trim();
        OfflinePlayer player = server.getOfflinePlayer(ServerImpl.offlineUuid(words[1]));
        server.output().line("[papi] ", PlaceholderAPI.setPlaceholders(player, text));
    }

    private void waitSeconds(String[] words) {
        if (words.length != 2) {
            usage("wait");
            return;
        }
        server.scheduler().advance((int) Math.round(Double.parseDouble(words[1]) * 20));
    }

    private void restart() {
        server.disablePlugin();
        try {
            server.loadPlugin();
        } catch (Throwable error) {
            server.reportError("Could not load the plug-in again", error);
        }
    }

    @Override
    public String toString() {
        return "StandinServer" + Arrays.toString(new Object[] {server.plugin()});
    }
}
