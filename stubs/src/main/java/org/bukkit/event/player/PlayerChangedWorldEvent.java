// Stand-in del servidor de Minecraft: el jugador cambia de mundo
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {

    /**
     * No source world, unlike Bukkit's event.
     */
    public PlayerChangedWorldEvent(Player player) {
        super(player);
    }
}
