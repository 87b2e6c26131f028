// Stand-in for the Paper 1.21 API enum org.bukkit.Material: the materials this project and its
// menus name, the stand-in worlds' blocks and a few dozen common ones; only the members this
// project calls.
package org.bukkit;

import java.util.Locale;

/**
 * Holds only a small share of Paper's constants, so code that names other materials, or
 * matchMaterial lookups of them, fails here.
 */
public enum Material {
    AIR(K.AIR),
    CAVE_AIR(K.AIR),
    VOID_AIR(K.AIR),
    STONE(K.BLOCK | K.SOLID | K.ITEM),
    GRANITE(K.BLOCK | K.SOLID | K.ITEM),
    DIORITE(K.BLOCK | K.SOLID | K.ITEM),
    ANDESITE(K.BLOCK | K.SOLID | K.ITEM),
    DEEPSLATE(K.BLOCK | K.SOLID | K.ITEM),
    COBBLESTONE(K.BLOCK | K.SOLID | K.ITEM),
    MOSSY_COBBLESTONE(K.BLOCK | K.SOLID | K.ITEM),
    DIRT(K.BLOCK | K.SOLID | K.ITEM),
    COARSE_DIRT(K.BLOCK | K.SOLID | K.ITEM),
    GRASS_BLOCK(K.BLOCK | K.SOLID | K.ITEM),
    PODZOL(K.BLOCK | K.SOLID | K.ITEM),
    MYCELIUM(K.BLOCK | K.SOLID | K.ITEM),
    SAND(K.BLOCK | K.SOLID | K.ITEM),
    RED_SAND(K.BLOCK | K.SOLID | K.ITEM),
    GRAVEL(K.BLOCK | K.SOLID | K.ITEM),
    CLAY(K.BLOCK | K.SOLID | K.ITEM),
    SANDSTONE(K.BLOCK | K.SOLID | K.ITEM),
    BEDROCK(K.BLOCK | K.SOLID | K.ITEM),
    NETHERRACK(K.BLOCK | K.SOLID | K.ITEM),
    SOUL_SAND(K.BLOCK | K.SOLID | K.ITEM),
    SOUL_SOIL(K.BLOCK | K.SOLID | K.ITEM),
    BASALT(K.BLOCK | K.SOLID | K.ITEM),
    BLACKSTONE(K.BLOCK | K.SOLID | K.ITEM),
    GLOWSTONE(K.BLOCK | K.SOLID | K.ITEM),
    MAGMA_BLOCK(K.BLOCK | K.SOLID | K.ITEM),
    END_STONE(K.BLOCK | K.SOLID | K.ITEM),
    OBSIDIAN(K.BLOCK | K.SOLID | K.ITEM),
    CRYING_OBSIDIAN(K.BLOCK | K.SOLID | K.ITEM),
    SNOW_BLOCK(K.BLOCK | K.SOLID | K.ITEM),
    ICE(K.BLOCK | K.SOLID | K.ITEM),
    PACKED_ICE(K.BLOCK | K.SOLID | K.ITEM),
    OAK_LOG(K.BLOCK | K.SOLID | K.ITEM),
    SPRUCE_LOG(K.BLOCK | K.SOLID | K.ITEM),
    BIRCH_LOG(K.BLOCK | K.SOLID | K.ITEM),
    DARK_OAK_LOG(K.BLOCK | K.SOLID | K.ITEM),
    OAK_PLANKS(K.BLOCK | K.SOLID | K.ITEM),
    SPRUCE_PLANKS(K.BLOCK | K.SOLID | K.ITEM),
    BIRCH_PLANKS(K.BLOCK | K.SOLID | K.ITEM),
    OAK_LEAVES(K.BLOCK | K.SOLID | K.ITEM),
    SPRUCE_LEAVES(K.BLOCK | K.SOLID | K.ITEM),
    BIRCH_LEAVES(K.BLOCK | K.SOLID | K.ITEM),
    BRICKS(K.BLOCK | K.SOLID | K.ITEM),
    STONE_BRICKS(K.BLOCK | K.SOLID | K.ITEM),
    GLASS(K.BLOCK | K.SOLID | K.ITEM),
    WHITE_WOOL(K.BLOCK | K.SOLID | K.ITEM),
    RED_WOOL(K.BLOCK | K.SOLID | K.ITEM),
    IRON_BLOCK(K.BLOCK | K.SOLID | K.ITEM),
    GOLD_BLOCK(K.BLOCK | K.SOLID | K.ITEM),
    DIAMOND_BLOCK(K.BLOCK | K.SOLID | K.ITEM),
    EMERALD_BLOCK(K.BLOCK | K.SOLID | K.ITEM),
    CHEST(K.BLOCK | K.SOLID | K.ITEM),
    ENDER_CHEST(K.BLOCK | K.SOLID | K.ITEM),
    CRAFTING_TABLE(K.BLOCK | K.SOLID | K.ITEM),
    FURNACE(K.BLOCK | K.SOLID | K.ITEM),
    BOOKSHELF(K.BLOCK | K.SOLID | K.ITEM),
    ANVIL(K.BLOCK | K.SOLID | K.ITEM),
    LODESTONE(K.BLOCK | K.SOLID | K.ITEM),
    RESPAWN_ANCHOR(K.BLOCK | K.SOLID | K.ITEM),
    BEACON(K.BLOCK | K.SOLID | K.ITEM),
    CACTUS(K.BLOCK | K.SOLID | K.ITEM),
    CAMPFIRE(K.BLOCK | K.SOLID | K.ITEM),
    SOUL_CAMPFIRE(K.BLOCK | K.SOLID | K.ITEM),
    POINTED_DRIPSTONE(K.BLOCK | K.SOLID | K.ITEM),
    OAK_DOOR(K.BLOCK | K.SOLID | K.ITEM),
    DARK_OAK_DOOR(K.BLOCK | K.SOLID | K.ITEM),
    IRON_DOOR(K.BLOCK | K.SOLID | K.ITEM),
    RED_BED(K.BLOCK | K.SOLID | K.ITEM),
    WHITE_BED(K.BLOCK | K.SOLID | K.ITEM),
    PLAYER_HEAD(K.BLOCK | K.SOLID | K.ITEM),
    GRAY_STAINED_GLASS_PANE(K.BLOCK | K.SOLID | K.ITEM),
    BLACK_STAINED_GLASS_PANE(K.BLOCK | K.SOLID | K.ITEM),
    WHITE_STAINED_GLASS_PANE(K.BLOCK | K.SOLID | K.ITEM),
    GLASS_PANE(K.BLOCK | K.SOLID | K.ITEM),
    BARRIER(K.BLOCK | K.SOLID | K.ITEM),
    TORCH(K.BLOCK | K.ITEM),
    COBWEB(K.BLOCK | K.ITEM),
    SHORT_GRASS(K.BLOCK | K.ITEM),
    TALL_GRASS(K.BLOCK | K.ITEM),
    FERN(K.BLOCK | K.ITEM),
    DANDELION(K.BLOCK | K.ITEM),
    POPPY(K.BLOCK | K.ITEM),
    WITHER_ROSE(K.BLOCK | K.ITEM),
    KELP(K.BLOCK | K.ITEM),
    SEAGRASS(K.BLOCK | K.ITEM),
    LADDER(K.BLOCK | K.ITEM),
    RAIL(K.BLOCK | K.ITEM),
    WHEAT(K.BLOCK | K.ITEM),
    TALL_SEAGRASS(K.BLOCK),
    SWEET_BERRY_BUSH(K.BLOCK),
    POWDER_SNOW(K.BLOCK),
    WATER(K.BLOCK),
    LAVA(K.BLOCK),
    FIRE(K.BLOCK),
    SOUL_FIRE(K.BLOCK),
    BUBBLE_COLUMN(K.BLOCK),
    NETHER_PORTAL(K.BLOCK),
    END_PORTAL(K.BLOCK),
    MOVING_PISTON(K.BLOCK | K.SOLID),
    DIAMOND(K.ITEM),
    EMERALD(K.ITEM),
    GOLD_INGOT(K.ITEM),
    IRON_INGOT(K.ITEM),
    NETHERITE_INGOT(K.ITEM),
    COAL(K.ITEM),
    REDSTONE(K.ITEM),
    LAPIS_LAZULI(K.ITEM),
    AMETHYST_SHARD(K.ITEM),
    STICK(K.ITEM),
    FEATHER(K.ITEM),
    STRING(K.ITEM),
    BONE(K.ITEM),
    APPLE(K.ITEM),
    GOLDEN_APPLE(K.ITEM),
    BREAD(K.ITEM),
    COOKED_BEEF(K.ITEM),
    CAKE(K.BLOCK | K.SOLID | K.ITEM),
    SWEET_BERRIES(K.ITEM),
    WHEAT_SEEDS(K.ITEM),
    COMPASS(K.ITEM),
    RECOVERY_COMPASS(K.ITEM),
    CLOCK(K.ITEM),
    MAP(K.ITEM),
    FILLED_MAP(K.ITEM),
    SPYGLASS(K.ITEM),
    BOOK(K.ITEM),
    WRITABLE_BOOK(K.ITEM),
    WRITTEN_BOOK(K.ITEM),
    ENCHANTED_BOOK(K.ITEM),
    PAPER(K.ITEM),
    NAME_TAG(K.ITEM),
    NETHER_STAR(K.ITEM),
    FIREWORK_STAR(K.ITEM),
    FIREWORK_ROCKET(K.ITEM),
    ENDER_PEARL(K.ITEM),
    ENDER_EYE(K.ITEM),
    EXPERIENCE_BOTTLE(K.ITEM),
    TOTEM_OF_UNDYING(K.ITEM),
    ELYTRA(K.ITEM),
    SADDLE(K.ITEM),
    ARROW(K.ITEM),
    BOW(K.ITEM),
    SHIELD(K.ITEM),
    BUCKET(K.ITEM),
    WATER_BUCKET(K.ITEM),
    LAVA_BUCKET(K.ITEM),
    POWDER_SNOW_BUCKET(K.ITEM),
    ITEM_FRAME(K.ITEM),
    ARMOR_STAND(K.ITEM),
    MINECART(K.ITEM),
    OAK_BOAT(K.ITEM),
    WOODEN_SWORD(K.ITEM),
    IRON_SWORD(K.ITEM),
    GOLDEN_SWORD(K.ITEM),
    DIAMOND_SWORD(K.ITEM),
    NETHERITE_SWORD(K.ITEM),
    IRON_PICKAXE(K.ITEM),
    DIAMOND_PICKAXE(K.ITEM),
    DIAMOND_AXE(K.ITEM),
    DIAMOND_HELMET(K.ITEM),
    DIAMOND_CHESTPLATE(K.ITEM);

    private final int kind;

    Material(int kind) {
        this.kind = kind;
    }

    public boolean isBlock() {
        return (kind & (K.BLOCK | K.AIR)) != 0;
    }

    public boolean isItem() {
        return (kind & K.ITEM) != 0;
    }

    public boolean isSolid() {
        return (kind & K.SOLID) != 0;
    }

    public boolean isAir() {
        return (kind & K.AIR) != 0;
    }

    /** Any case, an optional "minecraft:" prefix, spaces taken as underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        // Returns null for a null name, where Paper throws IllegalArgumentException.
        if (name == null) {
            return null;
        }
        // Trims surrounding whitespace and removes the prefix in any letter case; Paper does not
        // trim, and strips the prefix only when it is written as lower-case minecraft: before
        // upper-casing.
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        // Replaces each single space with an underscore; Paper turns every run of whitespace into
        // one underscore and then drops all other non-word characters.
        key = key.replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    private static final class K {
        static final int BLOCK = 1;
        static final int SOLID = 2;
        static final int ITEM = 4;
        static final int AIR = 8;
    }
}
