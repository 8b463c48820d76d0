/*
 * Holds the UUIDs of players marked AFK; marking twice or clearing an unmarked UUID leaves the set
 * as it was.
 */
package st.eterniumstudios.eterniumcore.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AfkStatus {

    private final Set<UUID> afkPlayers = new HashSet<>(); // Jugadores que están AFK

    public void setAFK(UUID uuid, boolean afk) {
        if (afk) {
            afkPlayers.add(uuid);
        } else {
            afkPlayers.remove(uuid);
        }
    }

    public boolean isAFK(UUID uuid) {
        return afkPlayers.contains(uuid);
    }
}
