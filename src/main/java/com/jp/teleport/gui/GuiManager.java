/*
 * Builds the plugin's chest menus from per-menu YAML files and reacts to clicks in them. reload
 * loads each file into menuConfigs, keyed by its base name, and every open method reads that map.
 * Each open method fills a new inventory whose holder is a TeleportMenuHolder, recording which key
 * and which list position sits in each slot. onInventoryClick finds that holder on the top
 * inventory, picks the config by menu id, and turns the recorded slot entries into teleports,
 * deletions, ratings, category changes, icon changes or warp reordering. reload must run before
 * any menu opens, because every lookup goes through menuConfigs.
 */
package com.jp.teleport.gui;

import com.jp.teleport.JPTeleport;
import com.jp.teleport.command.PlayerWarpCommand;
import com.jp.teleport.model.PlayerWarp;
import com.jp.teleport.model.StoredLocation;
import com.jp.teleport.service.PlayerWarpStats;
import com.jp.teleport.util.StyleUpdater;
import com.jp.teleport.util.Text;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Builds and handles the chest GUIs (homes, warps, player warps, categories, ratings and icon picker).
 * The layout of the menus comes from the files in the guis folder.
 */
public class GuiManager implements Listener {
    /**
     * Menu files loaded by reload; each becomes a menuConfigs key without its extension, so
     * "player-warp-manage.yml" is looked up as "player-warp-manage".
     */
    private static final List<String> DEFAULT_GUI_FILES = List.of("homes.yml", "warps.yml", "player-warps.yml", "player-warp-manage.yml", "player-warp-categories.yml", "icon-picker.yml");

    /**
     * Menu ids with no file of their own: WARPS_EDIT and RATING borrow the "warps" and
     * "player-warps" files, while CATEGORIES and ICON_PICKER match their file names.
     */
    private static final String WARPS_EDIT = "warps-edit";
    private static final String CATEGORIES = "player-warp-categories";
    private static final String ICON_PICKER = "icon-picker";
    private static final String RATING = "pwarp-rate";

    /** Context value of the category detail page that shows the featured warps. */
    public static final String FEATURED = "*featured*";

    private final JPTeleport plugin;
    /**
     * Loaded menu files by base name; cleared and refilled on every reload, and read by every open
     * and click method.
     */
    private final Map<String, FileConfiguration> menuConfigs = new HashMap<>();
    private File guiFolder;

    public GuiManager(JPTeleport plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // The folder is created if absent so that the per-file refresh and load below have a place
        // to read from.
        this.guiFolder = new File(this.plugin.getDataFolder(), "guis");
        if (!this.guiFolder.exists()) {
            this.guiFolder.mkdirs();
        }
        // Clearing first means a reload fully replaces the old configs rather than merging into
        // them.
        this.menuConfigs.clear();
        for (String fileName : DEFAULT_GUI_FILES) {
            File target = new File(this.guiFolder, fileName);
            // StyleUpdater.refresh is given the resource path of each file before it is loaded, so
            // the loaded YAML reflects whatever that call did to the file on disk.
            StyleUpdater.refresh(this.plugin, "guis/" + fileName);
            // loadConfiguration never returns null, so after reload every listed menu id has an
            // entry, even when its file could not be read.
            this.menuConfigs.put(fileName.replace(".yml", ""), YamlConfiguration.loadConfiguration(target));
        }
    }

    /**
     * A menu counts as enabled only if all three switches agree: the guis module plus the global
     * guis.enabled flag, the per-menu flag under guis.menus in the main config, and
     * settings.enabled in the menu's own file. Each defaults to true, but a menu id with no loaded
     * file is always disabled.
     */
    public boolean isMenuEnabled(String menuId) {
        if (!this.plugin.isModuleEnabled("guis") || !this.plugin.getConfig().getBoolean("guis.enabled", true)) {
            return false;
        }
        if (!this.plugin.getConfig().getBoolean("guis.menus." + menuId, true)) {
            return false;
        }
        FileConfiguration config = this.menuConfigs.get(menuId);
        return config != null && config.getBoolean("settings.enabled", true);
    }

    /** The configured categories as id to display name, in display order. */
    public Map<String, String> categories() {
        // LinkedHashMap keeps the order of the keys in the file, which is the display order
        // callers rely on. Keys are lower-cased, so two keys differing only in case collapse into
        // one entry, with the later name kept at the earlier position.
        Map<String, String> result = new LinkedHashMap<>();
        FileConfiguration config = this.menuConfigs.get(CATEGORIES);
        ConfigurationSection section = config == null ? null : config.getConfigurationSection("categories");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                result.put(key.toLowerCase(Locale.ROOT), section.getString(key + ".name", key));
            }
        }
        return result;
    }

    /**
     * FEATURED gets its label from featured.name in the categories file, or "Featured"; other keys
     * are looked up case-insensitively in categories(). Any key not found, such as an icon-picker
     * target like "home:base", comes back unchanged.
     */
    public String categoryName(String key) {
        if (FEATURED.equals(key)) {
            FileConfiguration config = this.menuConfigs.get(CATEGORIES);
            return config == null ? "Featured" : config.getString("featured.name", "Featured");
        }
        String name = categories().get(key == null ? "" : key.toLowerCase(Locale.ROOT));
        return name == null ? key : name;
    }

    public boolean openHomesMenu(Player player, int page) {
        if (!this.isMenuEnabled("homes")) {
            return false;
        }
        // Home names come from the player's stored homes and are sorted case-insensitively, so
        // "attic" lists before "Barn".
        List<String> entries = new ArrayList<>(this.plugin.getPlayerHomes(player.getUniqueId()).keySet());
        entries.sort(String.CASE_INSENSITIVE_ORDER);
        // Both config id and menu id are "homes"; each item shows the home's coordinates and uses
        // the home's chosen icon, when one is set, in place of the configured material.
        return this.openMenu(player, "homes", "homes", page, "", entries, homeName -> {
            Map<String, String> replacements = this.locationReplacements(this.plugin.getStoredHome(player.getUniqueId(), homeName));
            replacements.put("home", homeName);
            return this.buildConfiguredItem(this.getMenuConfig("homes"), "entry", Material.OAK_DOOR, replacements, null, this.plugin.getHomeIcon(player.getUniqueId(), homeName), false, null);
        });
    }

    public boolean openWarpsMenu(Player player, int page) {
        if (!this.isMenuEnabled("warps")) {
            return false;
        }
        // Warps keep the plugin's stored order here, which is the order the editor rearranges.
        return this.openMenu(player, "warps", "warps", page, "", this.plugin.getOrderedWarps(), warpName -> this.warpItem(warpName, "entry", false));
    }

    /**
     * Unlike the other open methods this only needs the warps file to be loaded and ignores
     * isMenuEnabled, so the editor works even when the public warps menu is switched off. The
     * selected argument becomes the holder context that drives handleWarpEditClick.
     */
    public boolean openWarpsEditor(Player player, int page, String selected) {
        if (this.getMenuConfig("warps") == null) {
            return false;
        }
        return this.openMenu(player, "warps", WARPS_EDIT, page, selected, this.plugin.getOrderedWarps(), warpName -> this.warpItem(warpName, "edit.entry", warpName.equalsIgnoreCase(selected)));
    }

    /**
     * Name and material always come from "entry", but the lore comes from path when that path has
     * a lore list, so the editor can show different lore and still look like the public menu. An
     * empty or missing permission shows as the coloured text "None".
     */
    private ItemStack warpItem(String warpName, String path, boolean glow) {
        FileConfiguration config = this.getMenuConfig("warps");
        Map<String, String> replacements = this.locationReplacements(this.plugin.getWarp(warpName));
        replacements.put("warp", warpName);
        String permission = this.plugin.getWarpPermission(warpName);
        replacements.put("permission", permission == null || permission.isBlank() ? this.plugin.color("&7None") : permission);
        String lorePath = config.isList(path + ".lore") ? path : "entry";
        return this.buildConfiguredItem(config, "entry", Material.ENDER_PEARL, replacements, null, this.plugin.getWarpIcon(warpName), glow, lorePath);
    }

    public boolean openPlayerWarpCategories(Player player) {
        // With the category page disabled or no categories configured, the player lands directly
        // on the unfiltered list of every player warp instead.
        if (!this.isMenuEnabled(CATEGORIES) || this.categories().isEmpty()) {
            return this.openPlayerWarpsMenu(player, 0, "");
        }
        return this.openCategoryMenu(player, "browse");
    }

    public boolean openCategoryChooser(Player player, String warpKey) {
        if (this.getMenuConfig(CATEGORIES) == null || this.categories().isEmpty()) {
            return false;
        }
        // The "choose:" prefix in the context tells openCategoryMenu and handleCategoryClick that
        // a category is being picked for this warp key, not browsed.
        return this.openCategoryMenu(player, "choose:" + warpKey);
    }

    private boolean openCategoryMenu(Player player, String context) {
        FileConfiguration config = this.getMenuConfig(CATEGORIES);
        boolean choosing = context.startsWith("choose:");
        // Default size 45 is rounded by normalizedSize, so a configured 40 becomes 45 and 100
        // becomes 54.
        int size = this.normalizedSize(config.getInt("settings.size", 45));
        String title = config.getString(choosing ? "settings.choose-title" : "settings.title", "&8Player warps");
        // Page and max page are fixed at 0 because this page never paginates; the context carries
        // "browse" or "choose:<warp key>".
        TeleportMenuHolder holder = new TeleportMenuHolder(CATEGORIES, 0, 0, context);
        Inventory inventory = Bukkit.createInventory(holder, size, Text.parse(this.plugin.formatText(title, Map.of())));
        holder.setInventory(inventory);
        this.applyFiller(inventory, config);

        // Counts are keyed by normalized category, so warps with no category or a removed one are
        // counted under the default category.
        Map<String, Integer> counts = new HashMap<>();
        for (PlayerWarp playerWarp : this.plugin.getSortedPlayerWarps()) {
            counts.merge(this.normalizeCategory(playerWarp.category()), 1, Integer::sum);
        }

        ConfigurationSection categories = config.getConfigurationSection("categories");
        if (categories != null) {
            for (String key : categories.getKeys(false)) {
                // Categories without a slot, or with a slot outside the inventory, are left out of
                // the menu but still exist in categories().
                int slot = categories.getInt(key + ".slot", -1);
                if (slot < 0 || slot >= size) {
                    continue;
                }
                String normalized = key.toLowerCase(Locale.ROOT);
                Map<String, String> replacements = Map.of("count", String.valueOf(counts.getOrDefault(normalized, 0)), "category", categories.getString(key + ".name", key));
                // When choosing and a choose-lore list exists, the configured lore is overwritten
                // right after the item is built with choose-lore, which has the same count and
                // category replacements.
                String lorePath = choosing && config.isList("choose-lore") ? null : "categories." + key;
                ItemStack item = this.buildConfiguredItem(config, "categories." + key, Material.CHEST, replacements, null, null, false, lorePath);
                if (choosing && config.isList("choose-lore")) {
                    ItemMeta meta = item.getItemMeta();
                    List<String> lore = new ArrayList<>();
                    for (String line : config.getStringList("choose-lore")) {
                        lore.add(this.plugin.formatText(line, replacements));
                    }
                    meta.lore(Text.lore(lore));
                    item.setItemMeta(meta);
                }
                inventory.setItem(slot, item);
                // The holder entry is the lower-cased key, the same form used by categories(),
                // normalizeCategory and the player-warps filter.
                holder.putEntry(slot, normalized);
            }
        }

        // The featured tile appears only while browsing and only when featured warps are enabled
        // in the main config; it always glows and its entry is the FEATURED marker.
        if (!choosing && this.plugin.getConfig().getBoolean("player-warps.featured.enabled", true)) {
            int featuredSlot = config.getInt("featured.slot", -1);
            if (featuredSlot >= 0 && featuredSlot < size) {
                inventory.setItem(featuredSlot, this.buildConfiguredItem(config, "featured", Material.BEACON, Map.of("count", String.valueOf(this.plugin.getWarpStats().featuredCount()), "slots", String.valueOf(this.plugin.getConfig().getInt("player-warps.featured.slots", 3))), null, null, true, null));
                holder.putEntry(featuredSlot, FEATURED);
            }
        }

        if (!choosing) {
            int allSlot = config.getInt("all.slot", -1);
            if (allSlot >= 0 && allSlot < size) {
                // The "all" tile counts every player warp and is stored under "*", which
                // handleCategoryClick turns back into the empty "no filter" context.
                inventory.setItem(allSlot, this.buildConfiguredItem(config, "all", Material.COMPASS, Map.of("count", String.valueOf(this.plugin.getPlayerWarps().size())), null, null, false, null));
                holder.putEntry(allSlot, "*");
            }
        }

        this.addNavigationItem(inventory, config, "close", Material.BARRIER, Map.of());
        player.openInventory(inventory);
        return true;
    }

    public boolean openPlayerWarpsMenu(Player player, int page) {
        return this.openPlayerWarpsMenu(player, page, "");
    }

    /** Empty = every warp, "*featured*" = only featured warps, anything else = a category key. */
    public boolean openPlayerWarpsMenu(Player player, int page, String category) {
        // The category argument must already be normalized (lower-case) because it is compared
        // with equals against normalizeCategory's result.
        if (!this.isMenuEnabled("player-warps")) {
            return false;
        }
        List<String> entries = new ArrayList<>();
        for (PlayerWarp playerWarp : this.plugin.getSortedPlayerWarps()) {
            // Empty context keeps everything; FEATURED keeps only warps the stats service marks as
            // featured; anything else keeps warps whose normalized category equals it.
            boolean matches = category.isEmpty() || (category.equals(FEATURED)
                    ? this.plugin.getWarpStats().isFeatured(playerWarp.key())
                    : this.normalizeCategory(playerWarp.category()).equals(category));
            if (matches) {
                // Entries are warp names, not keys; the item factory and the click handler resolve
                // them again through getPlayerWarp.
                entries.add(playerWarp.name());
            }
        }
        return this.openMenu(player, "player-warps", "player-warps", page, category, entries, warpName -> {
            PlayerWarp playerWarp = this.plugin.getPlayerWarp(warpName);
            // A warp that can no longer be found by name is shown as a bare barrier instead of
            // failing the whole menu.
            if (playerWarp == null) {
                return new ItemStack(Material.BARRIER);
            }
            FileConfiguration config = this.getMenuConfig("player-warps");
            Map<String, String> replacements = this.playerWarpReplacements(playerWarp);
            boolean featured = this.plugin.getWarpStats().isFeatured(playerWarp.key());
            ItemStack item = this.buildConfiguredItem(config, "entry", Material.PLAYER_HEAD, replacements, playerWarp.ownerId(), null, featured, null);
            // featured-lore lines are placed before the entry's own lore, so featured warps lead
            // with their featured text and then the usual details.
            if (featured && config.isList("featured-lore")) {
                ItemMeta meta = item.getItemMeta();
                List<String> lore = new ArrayList<>();
                for (String line : config.getStringList("featured-lore")) {
                    lore.add(this.plugin.formatText(line, replacements));
                }
                List<Component> combined = new ArrayList<>(Text.lore(lore));
                if (meta.lore() != null) {
                    combined.addAll(meta.lore());
                }
                meta.lore(combined);
                item.setItemMeta(meta);
            }
            return item;
        });
    }

    public boolean openPlayerWarpManageMenu(Player player, int page) {
        if (!this.isMenuEnabled("player-warp-manage")) {
            return false;
        }
        List<String> entries = new ArrayList<>();
        // Only warps owned by the viewing player are listed, in the order getSortedPlayerWarps
        // returns for that owner.
        for (PlayerWarp playerWarp : this.plugin.getSortedPlayerWarps(player.getUniqueId())) {
            entries.add(playerWarp.name());
        }
        return this.openMenu(player, "player-warp-manage", "player-warp-manage", page, "", entries, warpName -> {
            PlayerWarp playerWarp = this.plugin.getPlayerWarp(warpName);
            if (playerWarp == null) {
                return new ItemStack(Material.BARRIER);
            }
            return this.buildConfiguredItem(this.getMenuConfig("player-warp-manage"), "entry", Material.PLAYER_HEAD, this.playerWarpReplacements(playerWarp), playerWarp.ownerId(), null, false, null);
        });
    }

    private Map<String, String> playerWarpReplacements(PlayerWarp playerWarp) {
        Map<String, String> replacements = this.locationReplacements(playerWarp.location());
        replacements.put("warp", playerWarp.name());
        replacements.put("owner", playerWarp.ownerName());
        replacements.put("description", playerWarp.description());
        replacements.put("price", this.plugin.playerWarpPriceText(playerWarp));
        // The category is normalized first, so a warp with no category or a removed one shows the
        // default category's display name.
        replacements.put("category", this.categoryName(this.normalizeCategory(playerWarp.category())));
        PlayerWarpStats stats = this.plugin.getWarpStats();
        replacements.put("visits", String.valueOf(stats.visits(playerWarp.key())));
        replacements.put("rating", String.format(Locale.US, "%.1f", stats.rating(playerWarp.key())));
        replacements.put("stars", stats.stars(playerWarp.key()));
        replacements.put("ratings", String.valueOf(stats.ratingCount(playerWarp.key())));
        // Remaining featured time is shown in whole hours, rounded down but at least 1: 5,400,000
        // ms left gives 1h, 9,000,000 ms gives 2h, and an expired or zero value gives "-".
        long left = stats.featuredUntil(playerWarp.key()) - System.currentTimeMillis();
        replacements.put("featured_time", left > 0 ? Math.max(1, left / 3_600_000) + "h" : "-");
        return replacements;
    }

    /** Five stars, the player's current rating glows; picking one stores the rating and closes the menu. */
    public boolean openRatingMenu(Player player, String warpKey) {
        PlayerWarp warp = this.plugin.getPlayerWarp(warpKey);
        if (warp == null) {
            return false;
        }
        TeleportMenuHolder holder = new TeleportMenuHolder(RATING, 0, 0, warp.key());
        // The rating menu has a fixed size of 45 with its title taken from the messages; it has no
        // file of its own and only borrows the player-warps filler.
        Inventory inventory = Bukkit.createInventory(holder, 45, Text.parse(this.plugin.formatText(this.plugin.getMessageManager().getRaw("player-warp.rating-title"), Map.of("warp", warp.name()))));
        holder.setInventory(inventory);
        FileConfiguration config = this.getMenuConfig("player-warps");
        if (config != null) {
            this.applyFiller(inventory, config);
        }
        // Stars up to the player's current rating are lit; Math.max keeps a value at or below zero
        // from lighting any, so with current 3 stars 1 to 3 are nether stars, 4 and 5 firework
        // stars, and only star 3 glows.
        int current = this.plugin.getWarpStats().ratingOf(player.getUniqueId(), warp.key());
        for (int stars = 1; stars <= 5; stars++) {
            ItemStack item = new ItemStack(stars <= Math.max(current, 0) ? Material.NETHER_STAR : Material.FIREWORK_STAR);
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Text.item(this.plugin.formatText(this.plugin.getMessageManager().getRaw("player-warp.rating-star"), Map.of("stars", String.valueOf(stars), "symbols", "★".repeat(stars)))));
            meta.lore(Text.lore(List.of(this.plugin.formatText(this.plugin.getMessageManager().getRaw("player-warp.rating-star-lore"), Map.of("warp", warp.name(), "stars", String.valueOf(stars))))));
            if (stars == current) {
                meta.setEnchantmentGlintOverride(true);
            }
            item.setItemMeta(meta);
            // Stars sit in slots 20 to 24, the middle of the third row, and the holder entry is
            // the star count as text, which the click handler parses back with Integer.parseInt.
            inventory.setItem(19 + stars, item);
            holder.putEntry(19 + stars, String.valueOf(stars));
        }
        player.openInventory(inventory);
        return true;
    }

    /** Picks the icon shown for a home ("home:name") or a warp ("warp:name"). */
    public boolean openIconPicker(Player player, String target, int page) {
        FileConfiguration config = this.getMenuConfig(ICON_PICKER);
        if (config == null) {
            return false;
        }
        List<String> icons = new ArrayList<>();
        // Names are matched leniently, non-item materials are dropped, and duplicates, including
        // different spellings of the same material, are kept only once, in the order of the icons
        // list.
        for (String name : config.getStringList("icons")) {
            Material material = Material.matchMaterial(name);
            if (material != null && material.isItem() && !icons.contains(material.name())) {
                icons.add(material.name());
            }
        }
        // The label is everything after the first colon, so "home:base" shows "base"; a target
        // without a colon is shown whole.
        String label = target.substring(target.indexOf(':') + 1);
        boolean opened = this.openMenu(player, ICON_PICKER, ICON_PICKER, page, target, icons, iconName -> {
            Map<String, String> replacements = Map.of("icon", prettyMaterial(iconName), "target", label);
            // The material is both the fallback and the icon override, so every entry always shows
            // its own material regardless of any material set under entry.
            return this.buildConfiguredItem(config, "entry", Material.valueOf(iconName), replacements, null, Material.valueOf(iconName), false, null);
        });
        // The extra buttons are added to the top inventory after openMenu has already opened it,
        // so they sit on top of whatever content or filler was in those slots.
        if (opened) {
            Inventory inventory = player.getOpenInventory().getTopInventory();
            this.addNavigationItem(inventory, config, "hand", Material.ITEM_FRAME, Map.of("target", label));
            this.addNavigationItem(inventory, config, "reset", Material.BARRIER, Map.of("target", label));
            this.addNavigationItem(inventory, config, "back", Material.DARK_OAK_DOOR, Map.of());
        }
        return opened;
    }

    private boolean openMenu(Player player, String configId, String menuId, int page, String context, List<String> entries, Function<String, ItemStack> itemFactory) {
        FileConfiguration config = this.getMenuConfig(configId);
        if (config == null) {
            return false;
        }
        int size = this.normalizedSize(config.getInt("settings.size", 54));
        // When settings.content-slots is empty, a 54-slot menu uses the 28 inner slots of rows 2
        // to 5 (10 to 16, 19 to 25, 28 to 34, 37 to 43).
        List<Integer> contentSlots = config.getIntegerList("settings.content-slots");
        if (contentSlots.isEmpty()) {
            contentSlots = this.defaultContentSlots(size);
        }
        int itemsPerPage = Math.max(1, contentSlots.size());
        // The editor gets an extra page once the last one is full, so warps can be moved past the end.
        boolean editing = menuId.equals(WARPS_EDIT);
        // maxPage is the last page index; with 28 slots per page, 28 entries give maxPage 0
        // normally but 1 in the editor, and 29 entries give 1 in both. With no entries the result
        // is 0 because integer division of -1 truncates to 0.
        int maxPage = Math.max(0, (entries.size() - (editing ? 0 : 1)) / itemsPerPage);
        // Out-of-range page requests are clamped, so asking for page 7 of a two-page list opens
        // page index 1.
        int targetPage = Math.max(0, Math.min(page, maxPage));

        Map<String, String> titleReplacements = new HashMap<>();
        titleReplacements.put("page", String.valueOf(targetPage + 1));
        titleReplacements.put("pages", String.valueOf(maxPage + 1));
        // The category placeholder shows settings.all-name for an empty context and otherwise
        // categoryName(context). The target placeholder is the part after the first colon, or the
        // whole context when there is no colon.
        titleReplacements.put("category", context.isEmpty() ? this.plugin.formatText(config.getString("settings.all-name", "All"), Map.of()) : this.categoryName(context));
        titleReplacements.put("target", context.substring(context.indexOf(':') + 1));
        // The editor title comes from edit.title; a filtered player-warps list uses
        // settings.category-title if that is a string; otherwise settings.title. A missing path
        // falls back to settings.title, then to the built-in default.
        String titlePath = editing ? "edit.title" : (configId.equals("player-warps") && !context.isEmpty() && config.isString("settings.category-title")) ? "settings.category-title" : "settings.title";
        String title = this.plugin.formatText(config.getString(titlePath, config.getString("settings.title", "&6JPTeleport")), titleReplacements);

        TeleportMenuHolder holder = new TeleportMenuHolder(menuId, targetPage, maxPage, context);
        Inventory inventory = Bukkit.createInventory(holder, size, Text.parse(title));
        holder.setInventory(inventory);
        // Filler goes in first so content, the empty marker and navigation items overwrite it in
        // their slots.
        this.applyFiller(inventory, config);

        int start = targetPage * itemsPerPage;
        for (int slotIndex = 0; slotIndex < contentSlots.size(); slotIndex++) {
            int slot = contentSlots.get(slotIndex);
            int position = start + slotIndex;
            // Every content slot records its list position, including slots past the end of the
            // list, so the editor can move a warp into an empty slot; on page 1 with 28 slots per
            // page, the first content slot maps to position 28.
            holder.putPosition(slot, position);
            // the editor keeps its empty slots so it can serve as a drop target
            if (position < entries.size()) {
                String key = entries.get(position);
                inventory.setItem(slot, itemFactory.apply(key));
                holder.putEntry(slot, key);
            } else if (editing) {
                // Outside the editor, slots with no entry keep the filler; in the editor they are
                // cleared so an empty slot is visibly a place to move to.
                inventory.setItem(slot, null);
            }
        }

        if (entries.isEmpty() && !editing) {
            // The empty-list marker slot defaults to the middle slot (27 for size 54) and is
            // clamped into the inventory.
            int slot = Math.max(0, Math.min(size - 1, config.getInt("empty.slot", size / 2)));
            inventory.setItem(slot, this.buildConfiguredItem(config, "empty", Material.PAPER, Map.of(), null, null, false, null));
        }

        // Page numbers shown on the buttons are 1-based: on index 1 (page 2) previous shows 1 and
        // next shows 3. The buttons are always drawn; the click handler checks whether the page
        // can actually change.
        this.addNavigationItem(inventory, config, "navigation.previous", Material.ARROW, Map.of("page", String.valueOf(targetPage)));
        this.addNavigationItem(inventory, config, "navigation.next", Material.ARROW, Map.of("page", String.valueOf(targetPage + 2)));
        this.addNavigationItem(inventory, config, "navigation.close", Material.BARRIER, Map.of());
        // The back button appears only on player-warp lists and only when the category page it
        // returns to is enabled and has categories; the click handler checks the same condition.
        if (configId.equals("player-warps") && this.isMenuEnabled(CATEGORIES) && !this.categories().isEmpty()) {
            this.addNavigationItem(inventory, config, "navigation.back", Material.DARK_OAK_DOOR, Map.of());
        }
        if (editing) {
            this.addNavigationItem(inventory, config, "edit.help", Material.WRITABLE_BOOK, Map.of());
        }
        player.openInventory(inventory);
        return true;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only inventories whose top holder is a TeleportMenuHolder belong to this class; all
        // others are left untouched.
        if (!(event.getView().getTopInventory().getHolder() instanceof TeleportMenuHolder holder)) {
            return;
        }
        // every click inside a plugin menu is cancelled, including when moving your own items around
        event.setCancelled(true);
        int rawSlot = event.getRawSlot();
        // Raw slots at or beyond the top inventory's size are in the player's own inventory and
        // negative ones lie outside the window; both are ignored after cancelling.
        if (rawSlot < 0 || rawSlot >= event.getView().getTopInventory().getSize()) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        String menuId = holder.getMenuId();
        // the editor and the rating menu live in another file than their menu id
        String configId = menuId.equals(WARPS_EDIT) ? "warps" : menuId.equals(RATING) ? "player-warps" : menuId;
        FileConfiguration config = this.getMenuConfig(configId);
        if (config == null) {
            return;
        }

        // Categories and ratings are handled before the generic navigation checks, because their
        // slots are not laid out by the navigation section of the file they use.
        if (menuId.equals(CATEGORIES)) {
            this.handleCategoryClick(player, holder, config, rawSlot);
            return;
        }
        if (menuId.equals(RATING)) {
            String stars = holder.getEntry(rawSlot);
            PlayerWarp warp = this.plugin.getPlayerWarp(holder.getContext());
            // The menu is closed on every click in it, even on a filler slot, but a rating is only
            // stored when the slot held a star and the warp still exists.
            player.closeInventory();
            if (stars != null && warp != null) {
                PlayerWarpCommand.rate(this.plugin, player, warp, Integer.parseInt(stars));
            }
            return;
        }
        // Navigation clicks are checked before content entries, so a navigation slot that also
        // lies among the content slots acts as the button.
        if (rawSlot == config.getInt("navigation.previous.slot", -1) && holder.getPage() > 0) {
            this.plugin.playSound(player, "click");
            // The holder's page and context are reused, so a filtered list or an editor selection
            // survives paging.
            this.later(() -> this.reopenMenu(player, holder, holder.getPage() - 1, holder.getContext()));
            return;
        }
        if (rawSlot == config.getInt("navigation.next.slot", -1) && holder.getPage() < holder.getMaxPage()) {
            this.plugin.playSound(player, "click");
            this.later(() -> this.reopenMenu(player, holder, holder.getPage() + 1, holder.getContext()));
            return;
        }
        if (rawSlot == config.getInt("navigation.close.slot", -1)) {
            player.closeInventory();
            return;
        }
        if (menuId.equals("player-warps") && rawSlot == config.getInt("navigation.back.slot", -1) && this.isMenuEnabled(CATEGORIES) && !this.categories().isEmpty()) {
            this.plugin.playSound(player, "click");
            this.later(() -> this.openPlayerWarpCategories(player));
            return;
        }

        // The icon picker is dispatched after the shared navigation checks, so its paging and
        // close buttons work like any other list.
        if (menuId.equals(ICON_PICKER)) {
            this.handleIconClick(player, holder, config, rawSlot);
            return;
        }

        String entryKey = holder.getEntry(rawSlot);
        // The editor is given clicks on empty slots as well (entryKey null), because moving a warp
        // targets empty slots.
        if (menuId.equals(WARPS_EDIT)) {
            this.handleWarpEditClick(player, holder, event.getClick(), rawSlot, entryKey);
            return;
        }
        if (entryKey == null) {
            return;
        }
        ClickType click = event.getClick();
        // SHIFT_RIGHT also counts as a right click, so the delete check has to come before
        // isRightClick or deleting would open the icon picker instead.
        boolean delete = click == ClickType.SHIFT_RIGHT;
        switch (menuId) {
            case "homes" -> {
                if (delete) {
                    this.plugin.removeHome(player.getUniqueId(), entryKey);
                    player.sendMessage(this.plugin.getMessage("home.delete-success", Map.of("home", entryKey)));
                    this.plugin.playSound(player, "cancel");
                    this.later(() -> this.reopenMenu(player, holder, holder.getPage(), holder.getContext()));
                } else if (event.isRightClick()) {
                    // Without permission or with home icons disabled, a right click does nothing
                    // at all.
                    if (this.canPickHomeIcon(player)) {
                        this.plugin.playSound(player, "click");
                        this.later(() -> this.openIconPicker(player, "home:" + entryKey, 0));
                    }
                } else {
                    player.closeInventory();
                    this.plugin.teleportToHome(player, entryKey);
                }
            }
            case "warps" -> {
                player.closeInventory();
                this.plugin.teleportToWarp(player, entryKey);
            }
            case "player-warps" -> {
                // Shift-left opens the rating menu only when ratings are enabled; otherwise it
                // teleports like any other click. The entry, a warp name, is lower-cased to serve
                // as the key.
                if (click == ClickType.SHIFT_LEFT && this.plugin.getConfig().getBoolean("player-warps.ratings.enabled", true)) {
                    this.plugin.playSound(player, "click");
                    this.later(() -> this.openRatingMenu(player, entryKey.toLowerCase(Locale.ROOT)));
                } else {
                    player.closeInventory();
                    this.plugin.teleportToPlayerWarp(player, entryKey);
                }
            }
            case "player-warp-manage" -> {
                if (delete) {
                    this.plugin.removePlayerWarp(entryKey);
                    player.sendMessage(this.plugin.getMessage("player-warp.delete-success", Map.of("warp", entryKey)));
                    this.plugin.playSound(player, "cancel");
                    this.later(() -> this.reopenMenu(player, holder, holder.getPage(), holder.getContext()));
                } else if (event.isRightClick()) {
                    this.plugin.playSound(player, "click");
                    // Right-click in the manage menu opens the category chooser for that warp,
                    // with the lower-cased name as its key.
                    this.later(() -> this.openCategoryChooser(player, entryKey.toLowerCase(Locale.ROOT)));
                } else {
                    player.closeInventory();
                    this.plugin.teleportToPlayerWarp(player, entryKey);
                }
            }
            default -> {
            }
        }
    }

    public boolean canPickHomeIcon(Player player) {
        // Both the config switch and the jptp.home.icon permission are required.
        return this.plugin.getConfig().getBoolean("homes.icons.enabled", true) && player.hasPermission("jptp.home.icon");
    }

    /**
     * Click handling of the warp editor. The context holds the selected warp; clicking another
     * warp swaps the two, clicking an empty slot moves the selected warp there.
     */
    private void handleWarpEditClick(Player player, TeleportMenuHolder holder, ClickType click, int rawSlot, String entryKey) {
        // Every editor click re-checks jptp.warp.set, so a player who lost the permission while
        // the menu was open is thrown out.
        if (!player.hasPermission("jptp.warp.set")) {
            player.closeInventory();
            return;
        }
        String selected = holder.getContext();
        Integer position = holder.getPosition(rawSlot);
        // Right-clicking a warp opens its icon picker whether or not another warp is selected.
        if (entryKey != null && click.isRightClick()) {
            this.plugin.playSound(player, "click");
            this.later(() -> this.openIconPicker(player, "warp:" + entryKey, 0));
            return;
        }
        // With nothing selected, only a click on a warp does anything: it reopens the editor on
        // the same page with that warp as the context.
        if (selected.isEmpty()) {
            if (entryKey != null) {
                this.plugin.playSound(player, "click");
                player.sendMessage(this.plugin.getMessage("warp.edit-selected", Map.of("warp", entryKey)));
                this.later(() -> this.openWarpsEditor(player, holder.getPage(), entryKey));
            }
            return;
        }
        // Clicking the selected warp again clears the selection.
        if (entryKey != null && entryKey.equalsIgnoreCase(selected)) {
            this.later(() -> this.openWarpsEditor(player, holder.getPage(), ""));
            return;
        }
        // A click on another warp swaps it with the selected one; a click on an empty content slot
        // moves the selected warp to that slot's list position; any other slot, such as filler or
        // a button, leaves everything as it is.
        if (entryKey != null) {
            this.plugin.swapWarps(selected, entryKey);
            player.sendMessage(this.plugin.getMessage("warp.edit-swapped", Map.of("warp", selected, "other", entryKey)));
        } else if (position != null) {
            this.plugin.moveWarp(selected, position);
            player.sendMessage(this.plugin.getMessage("warp.edit-moved", Map.of("warp", selected)));
        } else {
            return;
        }
        this.plugin.playSound(player, "set");
        // After a swap or move the editor reopens on the same page with no selection.
        this.later(() -> this.openWarpsEditor(player, holder.getPage(), ""));
    }

    /** Click handling of the icon picker; sets or resets the icon of a home or a warp. */
    private void handleIconClick(Player player, TeleportMenuHolder holder, FileConfiguration config, int rawSlot) {
        String target = holder.getContext();
        // The context has the form "home:<name>" or "warp:<name>"; the split is at the first
        // colon, so any later colons stay in the name.
        int split = target.indexOf(':');
        if (split < 0) {
            return;
        }
        String type = target.substring(0, split);
        String name = target.substring(split + 1);
        // The back, reset and hand buttons are top-level keys of the icon-picker file, separate
        // from the shared navigation section.
        if (rawSlot == config.getInt("back.slot", -1)) {
            this.plugin.playSound(player, "click");
            this.later(() -> this.backFromIcons(player, type));
            return;
        }
        Material chosen = null;
        boolean reset = false;
        if (rawSlot == config.getInt("reset.slot", -1)) {
            reset = true;
        } else if (rawSlot == config.getInt("hand.slot", -1)) {
            Material held = player.getInventory().getItemInMainHand().getType();
            // An empty main hand is refused with a message, so air can never be stored as an icon.
            if (held == Material.AIR) {
                player.sendMessage(this.plugin.getMessage("icon.hold-item"));
                this.plugin.playSound(player, "cancel");
                return;
            }
            chosen = held;
        } else {
            String entry = holder.getEntry(rawSlot);
            if (entry == null) {
                return;
            }
            chosen = Material.matchMaterial(entry);
        }
        // A picker entry whose name no longer matches a material is ignored.
        if (!reset && chosen == null) {
            return;
        }
        if (type.equals("home")) {
            // The home must still exist for the clicking player; otherwise the menu just closes
            // without changing anything.
            if (this.plugin.getStoredHome(player.getUniqueId(), name) == null) {
                player.closeInventory();
                return;
            }
            // A null icon is passed to reset, which removes the custom icon rather than setting
            // one.
            this.plugin.setHomeIcon(player.getUniqueId(), name, reset ? null : chosen);
            player.sendMessage(this.plugin.getMessage(reset ? "home.icon-reset" : "home.icon-set", Map.of("home", name, "icon", reset ? "" : prettyMaterial(chosen.name()))));
        } else if (type.equals("warp")) {
            // Warp icons need jptp.warp.set and an existing warp, the same rule the editor
            // enforces.
            if (!player.hasPermission("jptp.warp.set") || this.plugin.getWarp(name) == null) {
                player.closeInventory();
                return;
            }
            this.plugin.setWarpIcon(name, reset ? null : chosen);
            player.sendMessage(this.plugin.getMessage(reset ? "warp.icon-reset" : "warp.icon-set", Map.of("warp", name, "icon", reset ? "" : prettyMaterial(chosen.name()))));
        }
        this.plugin.playSound(player, "set");
        this.later(() -> this.backFromIcons(player, type));
    }

    /**
     * Warp targets return to the editor and any other type to the homes menu, both on the first
     * page and, for the editor, with no selection.
     */
    private void backFromIcons(Player player, String type) {
        if (type.equals("warp")) {
            this.openWarpsEditor(player, 0, "");
        } else {
            this.openHomesMenu(player, 0);
        }
    }

    private void handleCategoryClick(Player player, TeleportMenuHolder holder, FileConfiguration config, int rawSlot) {
        // The close button slot is read from close.slot, a top-level key of the categories file,
        // not from the shared navigation section.
        if (rawSlot == config.getInt("close.slot", -1)) {
            player.closeInventory();
            return;
        }
        String entry = holder.getEntry(rawSlot);
        if (entry == null) {
            return;
        }
        this.plugin.playSound(player, "click");
        String context = holder.getContext();
        if (context.startsWith("choose:")) {
            String warpKey = context.substring("choose:".length());
            PlayerWarp warp = this.plugin.getPlayerWarp(warpKey);
            // Only the warp's owner or a holder of jptp.admin may set its category; anyone else
            // has the menu closed.
            if (warp == null || (!warp.ownerId().equals(player.getUniqueId()) && !player.hasPermission("jptp.admin"))) {
                player.closeInventory();
                return;
            }
            // The entry stored here is the lower-cased category key taken from the clicked slot.
            this.plugin.setPlayerWarpCategory(warpKey, entry);
            player.sendMessage(this.plugin.getMessage("player-warp.category-set", Map.of("warp", warp.name(), "category", this.categoryName(entry))));
            this.later(() -> this.openPlayerWarpManageMenu(player, 0));
        } else {
            // The "*" entry of the all tile becomes an empty context, meaning no filter.
            this.later(() -> this.openPlayerWarpsMenu(player, 0, entry.equals("*") ? "" : entry));
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags are cancelled whenever a plugin menu is on top, even if they only touch the
        // player's own inventory.
        if (event.getView().getTopInventory().getHolder() instanceof TeleportMenuHolder) {
            event.setCancelled(true);
        }
    }

    /** Runs the task on the next server tick. */
    private void later(Runnable runnable) {
        // Menu switches go through this so the next inventory opens after the current click event
        // has finished being processed.
        Bukkit.getScheduler().runTask(this.plugin, runnable);
    }

    /**
     * Only list menus can be reopened this way; the categories and rating menus fall into the
     * default branch and are not reopened.
     */
    private void reopenMenu(Player player, TeleportMenuHolder holder, int page, String context) {
        switch (holder.getMenuId()) {
            case "homes" -> this.openHomesMenu(player, page);
            case "warps" -> this.openWarpsMenu(player, page);
            case WARPS_EDIT -> this.openWarpsEditor(player, page, context);
            case "player-warps" -> this.openPlayerWarpsMenu(player, page, context);
            case "player-warp-manage" -> this.openPlayerWarpManageMenu(player, page);
            case ICON_PICKER -> this.openIconPicker(player, context, page);
            default -> {
            }
        }
    }

    private void applyFiller(Inventory inventory, FileConfiguration config) {
        if (!config.getBoolean("settings.filler.enabled", true)) {
            return;
        }
        // One filler item is built from settings.filler and placed in every slot, with its tooltip
        // hidden so hovering shows nothing.
        ItemStack filler = this.buildConfiguredItem(config, "settings.filler", Material.GRAY_STAINED_GLASS_PANE, Map.of(), null, null, false, null);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.setHideTooltip(true);
            filler.setItemMeta(fillerMeta);
        }
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, filler);
        }
    }

    private void addNavigationItem(Inventory inventory, FileConfiguration config, String path, Material fallback, Map<String, String> replacements) {
        // Buttons without a slot, or with a slot outside the inventory, are simply not drawn.
        int slot = config.getInt(path + ".slot", -1);
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }
        inventory.setItem(slot, this.buildConfiguredItem(config, path, fallback, replacements, null, null, false, null));
    }

    private ItemStack buildConfiguredItem(FileConfiguration config, String path, Material fallback, Map<String, String> replacements, UUID skullOwner, Material iconOverride, boolean glow, String lorePath) {
        // An icon override wins over the configured material, and a missing or unknown material
        // falls back to the given default.
        Material material = iconOverride != null ? iconOverride : this.resolveMaterial(config.getString(path + ".material"), fallback);
        ItemStack item = new ItemStack(material);
        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta == null) {
            return item;
        }
        // Without a configured name the item is named with a single space, which replaces the
        // item's default name.
        String displayName = config.getString(path + ".name", " ");
        itemMeta.displayName(Text.item(this.plugin.formatText(displayName, replacements)));
        // Lore comes from lorePath when given, otherwise from path, and every line goes through
        // formatText with the same replacements as the name.
        List<String> lore = config.getStringList((lorePath == null ? path : lorePath) + ".lore");
        if (!lore.isEmpty()) {
            List<String> colored = new ArrayList<>();
            for (String line : lore) {
                colored.add(this.plugin.formatText(line, replacements));
            }
            itemMeta.lore(Text.lore(colored));
        }
        if (glow || config.getBoolean(path + ".enchanted", false)) {
            itemMeta.setEnchantmentGlintOverride(true);
        }
        // Attribute and extra tooltip lines are hidden so only the configured name and lore show.
        itemMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        // A head owner is only applied when the item really is a skull, so an entry configured
        // with another material ignores the owner.
        if (itemMeta instanceof SkullMeta skullMeta && skullOwner != null) {
            skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(skullOwner));
        }
        item.setItemMeta(itemMeta);
        return item;
    }

    private Map<String, String> locationReplacements(StoredLocation location) {
        // A missing location shows world "unknown" and 0 for every coordinate. Coordinates are
        // rounded to whole numbers with Locale.US, so 12.5 becomes 13 and -3.2 becomes -3.
        Map<String, String> replacements = new HashMap<>();
        replacements.put("world", location == null ? "unknown" : location.world());
        replacements.put("x", location == null ? "0" : String.format(Locale.US, "%.0f", location.x()));
        replacements.put("y", location == null ? "0" : String.format(Locale.US, "%.0f", location.y()));
        replacements.put("z", location == null ? "0" : String.format(Locale.US, "%.0f", location.z()));
        return replacements;
    }

    /** Warps without a category - and warps in a category that was removed from the config - sink to the default one. */
    private String normalizeCategory(String category) {
        // Blank or null categories go to the default; named ones are lower-cased. A category that
        // is not configured is also replaced by the default, but when no categories exist at all
        // the key is kept unchanged.
        String key = category == null || category.isBlank() ? this.plugin.defaultPlayerWarpCategory() : category.toLowerCase(Locale.ROOT);
        return this.categories().isEmpty() || this.categories().containsKey(key) ? key : this.plugin.defaultPlayerWarpCategory();
    }

    /** CRYING_OBSIDIAN -> "Crying Obsidian". */
    public static String prettyMaterial(String name) {
        // Each underscore-separated word is lower-cased and gets an upper-case first letter, then
        // the words are joined with spaces.
        String[] words = name.toLowerCase(Locale.ROOT).split("_");
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    private Material resolveMaterial(String input, Material fallback) {
        if (input == null || input.isBlank()) {
            return fallback;
        }
        // matchMaterial also accepts lower-case names, so "oak_door" resolves as well as
        // "OAK_DOOR".
        Material material = Material.matchMaterial(input);
        return material == null ? fallback : material;
    }

    private List<Integer> defaultContentSlots(int size) {
        List<Integer> slots = new ArrayList<>();
        // Rows 2 up to 5, never the first or last row, and columns 2 to 8 of each row, skipping
        // the two edge columns: size 27 yields 10 to 16, size 54 yields 28 slots up to 43, and
        // size 9 yields none.
        for (int slot = 10; slot < Math.min(size - 9, 44); slot++) {
            if (slot % 9 == 0 || slot % 9 == 8) {
                continue;
            }
            slots.add(slot);
        }
        return slots;
    }

    private int normalizedSize(int requestedSize) {
        // Sizes are raised to a multiple of 9 and kept between 9 and 54: 0 becomes 9, 50 becomes
        // 54 and 60 becomes 54.
        int size = Math.max(9, requestedSize);
        if (size % 9 != 0) {
            size += 9 - (size % 9);
        }
        return Math.min(54, size);
    }

    /**
     * Returns null for ids that have no file, such as WARPS_EDIT or RATING; callers pass the
     * borrowed file's id for those.
     */
    private FileConfiguration getMenuConfig(String menuId) {
        return this.menuConfigs.get(menuId);
    }
}
