// Stand-in for the Paper 1.21 API class org.bukkit.event.entity.PlayerDeathEvent: only the members
// this project calls.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private Component deathMessage;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, Component deathMessage) {
        super(player, drops);
        this.deathMessage = deathMessage;
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    public Player getPlayer() {
        return getEntity();
    }

    public Component deathMessage() {
        return deathMessage;
    }

    public void deathMessage(Component deathMessage) {
        this.deathMessage = deathMessage;
    }
}
