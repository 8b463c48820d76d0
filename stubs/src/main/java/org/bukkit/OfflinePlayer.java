// Stand-in del servidor de Minecraft: un jugador, conectado o no
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {

    private final UUID uuid;
    private final String name;

    public OfflinePlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * True whenever a name is set; Bukkit checks past joins instead.
     */
    public boolean hasPlayedBefore() {
        return name != null;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uuid) != null;
    }
}
