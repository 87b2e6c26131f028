// Stand-in for the Paper 1.21 API enum org.bukkit.Sound: a handful of common sounds; only the
// members this project calls.
package org.bukkit;

import java.util.Locale;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS("block.note_block.bass"),
    BLOCK_NOTE_BLOCK_HAT("block.note_block.hat"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    BLOCK_NOTE_BLOCK_CHIME("block.note_block.chime"),
    BLOCK_NOTE_BLOCK_BELL("block.note_block.bell"),
    BLOCK_PORTAL_TRAVEL("block.portal.travel"),
    BLOCK_BEACON_ACTIVATE("block.beacon.activate"),
    BLOCK_ANVIL_LAND("block.anvil.land"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_ENDERMAN_TELEPORT("entity.enderman.teleport"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_VILLAGER_NO("entity.villager.no"),
    ENTITY_VILLAGER_YES("entity.villager.yes"),
    ENTITY_ITEM_PICKUP("entity.item.pickup"),
    ITEM_CHORUS_FRUIT_TELEPORT("item.chorus_fruit.teleport"),
    UI_BUTTON_CLICK("ui.button.click"),
    UI_TOAST_CHALLENGE_COMPLETE("ui.toast.challenge_complete");

    private final String key;

    Sound(String key) {
        this.key = key;
    }

    /** The sound's resource key, e.g. minecraft:entity.player.levelup. */
    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", key.toLowerCase(Locale.ROOT));
    }
}
