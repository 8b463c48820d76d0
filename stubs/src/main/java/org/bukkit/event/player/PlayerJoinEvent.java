// Stand-in del servidor de Minecraft: el jugador entra
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    /**
     * No join message, unlike Bukkit's event.
     */
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
