/*
 * Keeps in-memory statistics per player warp, all keyed by the warp's lowercased key: visit
 * counts, the set of visitors, per-player star ratings, featured expiry times, and per-player
 * visit cooldowns. load replaces the stored maps from a YAML document and save writes them back
 * for warps that still exist. Visits feed rating eligibility, and ratings and visits feed the sort
 * order, where featured warps come first. Behaviour is tuned by options under player-warps in the
 * plugin config, read on each call.
 */
package com.jp.teleport.service;

import com.jp.teleport.model.PlayerWarp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerWarpStats {

    /**
     * Outcome of rate; every value other than OK means no rating was stored.
     */
    public enum RateResult { OK, OWN_WARP, NOT_VISITED, DISABLED }

    private final JavaPlugin plugin;
    private final Map<String, Integer> visits = new ConcurrentHashMap<>();
    /**
     * Everyone who reached a warp, stored even when the visit was not counted, because rate checks
     * this set when require-visit is on.
     */
    private final Map<String, Set<UUID>> visitors = new ConcurrentHashMap<>();
    private final Map<String, Map<UUID, Integer>> ratings = new ConcurrentHashMap<>();
    private final Map<String, Long> featured = new ConcurrentHashMap<>();
    /**
     * Keyed by "<player uuid>:<warp key>" with the time of the last counted visit; load does not
     * clear or fill it, so cooldowns last only as long as this object.
     */
    private final Map<String, Long> recentVisits = new ConcurrentHashMap<>();

    public PlayerWarpStats(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    private FileConfiguration config() {
        return this.plugin.getConfig();
    }

    public void load(YamlConfiguration data) {
        visits.clear();
        visitors.clear();
        ratings.clear();
        featured.clear();

        ConfigurationSection stats = data.getConfigurationSection("player-warp-stats");
        if (stats != null) {
            for (String key : stats.getKeys(false)) {
                // A warp section without a visits value loads with 0 visits.
                visits.put(key, stats.getInt(key + ".visits", 0));

                Set<UUID> seen = ConcurrentHashMap.newKeySet();
                for (String uuid : stats.getStringList(key + ".visitors")) {
                    // Invalid UUID strings are skipped one by one rather than failing the load.
                    parse(uuid, seen);
                }
                visitors.put(key, seen);

                ConfigurationSection rated = stats.getConfigurationSection(key + ".ratings");
                if (rated != null) {
                    Map<UUID, Integer> map = new ConcurrentHashMap<>();
                    for (String uuid : rated.getKeys(false)) {
                        try {
                            // Stored ratings are clamped into 1..5, so a saved 7 loads as 5 and a
                            // 0 as 1.
                            map.put(UUID.fromString(uuid), Math.max(1, Math.min(5, rated.getInt(uuid))));
                        } catch (IllegalArgumentException ignored) { }
                    }
                    ratings.put(key, map);
                }
            }
        }

        ConfigurationSection featuredSection = data.getConfigurationSection("featured-player-warps");
        if (featuredSection != null) {
            long now = System.currentTimeMillis();
            for (String key : featuredSection.getKeys(false)) {
                long until = featuredSection.getLong(key);
                // Entries whose expiry has already passed are dropped while loading.
                if (until > now) {
                    featured.put(key, until);
                }
            }
        }
    }

    private static void parse(String uuid, Set<UUID> into) {
        try {
            into.add(UUID.fromString(uuid));
        } catch (IllegalArgumentException ignored) { }
    }

    public void save(YamlConfiguration data, Set<String> existingWarps) {
        // Only warps that have visits or ratings are written; a warp with visitors alone is not.
        Set<String> keys = new HashSet<>(visits.keySet());
        keys.addAll(ratings.keySet());

        for (String key : keys) {
            // existingWarps holds warp keys; statistics for deleted warps are left out of the
            // written data.
            if (!existingWarps.contains(key)) {
                continue;
            }
            data.set("player-warp-stats." + key + ".visits", visits.getOrDefault(key, 0));

            List<String> seen = new ArrayList<>();
            for (UUID uuid : visitors.getOrDefault(key, Set.of())) {
                seen.add(uuid.toString());
            }
            data.set("player-warp-stats." + key + ".visitors", seen);

            for (Map.Entry<UUID, Integer> rating : ratings.getOrDefault(key, Map.of()).entrySet()) {
                data.set("player-warp-stats." + key + ".ratings." + rating.getKey(), rating.getValue());
            }
        }

        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : featured.entrySet()) {
            if (entry.getValue() > now && existingWarps.contains(entry.getKey())) {
                data.set("featured-player-warps." + entry.getKey(), entry.getValue());
            }
        }
    }

    public void remove(String key) {
        visits.remove(key);
        visitors.remove(key);
        ratings.remove(key);
        featured.remove(key);
    }

    /** Records a visit; returns true when the visit was counted. */
    public boolean recordVisit(Player player, PlayerWarp warp) {
        if (warp.ownerId().equals(player.getUniqueId())
                && !config().getBoolean("player-warps.visits.count-owner", false)) {
            return false;
        }
        visitors.computeIfAbsent(warp.key(), key -> ConcurrentHashMap.newKeySet()).add(player.getUniqueId());

        // Hours become milliseconds: the default 24 gives 86,400,000 ms, and a negative setting is
        // clamped to 0 so every visit counts.
        long cooldown = Math.max(0, config().getLong("player-warps.visits.count-once-per-hours", 24)) * 3_600_000L;
        String id = player.getUniqueId() + ":" + warp.key();
        long now = System.currentTimeMillis();
        Long last = recentVisits.get(id);
        // A second visit within the cooldown returns false and does not move the cooldown start,
        // so the window runs from the last counted visit.
        if (last != null && now - last < cooldown) {
            return false;
        }
        recentVisits.put(id, now);
        // merge starts a warp at 1 on its first counted visit and adds 1 after that.
        visits.merge(warp.key(), 1, Integer::sum);
        return true;
    }

    public int visits(String key) {
        return visits.getOrDefault(key, 0);
    }

    public RateResult rate(Player player, PlayerWarp warp, int stars) {
        if (!config().getBoolean("player-warps.ratings.enabled", true)) {
            return RateResult.DISABLED;
        }
        if (warp.ownerId().equals(player.getUniqueId())) {
            return RateResult.OWN_WARP;
        }
        // With require-visit on, the player must appear in the visitors set, which recordVisit
        // fills even for uncounted visits.
        if (config().getBoolean("player-warps.ratings.require-visit", true)
                && !visitors.getOrDefault(warp.key(), Set.of()).contains(player.getUniqueId())) {
            return RateResult.NOT_VISITED;
        }
        ratings.computeIfAbsent(warp.key(), key -> new ConcurrentHashMap<>())
                .put(player.getUniqueId(), Math.max(1, Math.min(5, stars)));
        return RateResult.OK;
    }

    public double rating(String key) {
        Map<UUID, Integer> map = ratings.get(key);
        if (map == null || map.isEmpty()) {
            return 0;
        }
        // Plain mean of all stars; ratings of 5, 4 and 3 give 4.0.
        return map.values().stream().mapToInt(Integer::intValue).average().orElse(0);
    }

    public int ratingCount(String key) {
        Map<UUID, Integer> map = ratings.get(key);
        return map == null ? 0 : map.size();
    }

    public int ratingOf(UUID player, String key) {
        Map<UUID, Integer> map = ratings.get(key);
        // 0 means the player has not rated this warp, since stored ratings are always 1 to 5.
        return map == null ? 0 : map.getOrDefault(player, 0);
    }

    /** Five stars; the rounded rating's stars use the star color, the rest the empty color. */
    public String stars(String key) {
        // Rounds the average, so 3.4 gives 3 and 3.5 gives 4.
        long full = Math.round(rating(key));
        StringBuilder out = new StringBuilder(config().getString("player-warps.ratings.star-color", "&#FFD27F"));
        for (int i = 1; i <= 5; i++) {
            // The empty color is inserted once, just before the first unearned star; with 3 full
            // stars it goes before the fourth, with 0 before the first, and with 5 never.
            if (i == full + 1) {
                out.append(this.config().getString("player-warps.ratings.empty-color", "&8"));
            }
            out.append('★');
        }
        return out.toString();
    }

    public boolean isFeatured(String key) {
        Long until = featured.get(key);
        if (until == null) {
            return false;
        }
        // Expired entries are removed lazily when looked up.
        if (until <= System.currentTimeMillis()) {
            featured.remove(key);
            return false;
        }
        return true;
    }

    public long featuredUntil(String key) {
        return featured.getOrDefault(key, 0L);
    }

    public int featuredCount() {
        // Removes expired entries first so only active features are counted.
        featured.values().removeIf(until -> until <= System.currentTimeMillis());
        return featured.size();
    }

    /** Milliseconds until the earliest featured warp expires, or 0 when none is featured. */
    public long nextFreeSlotIn() {
        long now = System.currentTimeMillis();
        long first = Long.MAX_VALUE;
        for (long until : featured.values()) {
            // Expired entries give a negative difference, which the clamp at the end turns into 0.
            first = Math.min(first, until - now);
        }
        return first == Long.MAX_VALUE ? 0 : Math.max(0, first);
    }

    public void feature(String key, long millis) {
        long now = System.currentTimeMillis();
        // Extends an active feature from its current end, otherwise starts now: featured for one
        // more hour and extended by two ends three hours from now.
        long start = Math.max(now, featured.getOrDefault(key, now));
        featured.put(key, start + millis);
    }

    /** Featured warps first, then the configured order. */
    public Comparator<PlayerWarp> order() {
        String sort = config().getString("player-warps.sort-by", "VISITS").toUpperCase(Locale.ROOT);
        Comparator<PlayerWarp> byName = Comparator.comparing(warp -> warp.name().toLowerCase(Locale.ROOT));
        Comparator<PlayerWarp> secondary = switch (sort) {
            case "NAME" -> byName;
            case "RATING" -> Comparator.<PlayerWarp>comparingDouble(warp -> -rating(warp.key())).thenComparing(byName);
            // Any value other than NAME or RATING sorts by visits, highest first; ties fall back
            // to the case-insensitive name.
            default -> Comparator.<PlayerWarp>comparingInt(warp -> -visits(warp.key())).thenComparing(byName);
        };
        // Caches each warp's featured state for the lifetime of this comparator, so an expiry
        // during a sort cannot make comparisons disagree; a new comparator should be taken per
        // sort.
        Map<String, Boolean> featuredNow = new HashMap<>();
        return Comparator.<PlayerWarp>comparingInt(
                warp -> featuredNow.computeIfAbsent(warp.key(), this::isFeatured) ? 0 : 1).thenComparing(secondary);
    }
}
