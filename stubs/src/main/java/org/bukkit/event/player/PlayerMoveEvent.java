// Stand-in del servidor de Minecraft: el jugador se mueve
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {

    /**
     * No from or to location, unlike Bukkit's event.
     */
    public PlayerMoveEvent(Player player) {
        super(player);
    }
}
