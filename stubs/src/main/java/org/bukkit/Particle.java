// Stand-in for the Paper 1.21 API enum org.bukkit.Particle: a few common particles; only the
// members this project calls.
package org.bukkit;

public enum Particle {
    PORTAL,
    REVERSE_PORTAL,
    FLAME,
    SMOKE,
    CLOUD,
    END_ROD,
    ENCHANT,
    WITCH,
    HAPPY_VILLAGER,
    HEART,
    FIREWORK,
    TOTEM_OF_UNDYING,
    DUST
}
