// Stand-in del servidor de Minecraft: solo los miembros de org.bukkit.Bukkit que usa el plugin
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {

    // Estado del servidor, que StandInServer rellena
    static final Map<UUID, Player> online = new LinkedHashMap<>();
    static final Map<UUID, Player> known = new HashMap<>();
    static PluginManager pluginManager = new PluginManager();
    static BukkitScheduler scheduler = new BukkitScheduler();
    private static final ConsoleCommandSender console = new ConsoleCommandSender();
    private static final ScoreboardManager scoreboardManager = new ScoreboardManager();

    public static ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /**
     * Needs an exact name, ignoring case; Bukkit also falls back to the online player whose name
     * starts with the given text.
     */
    public static Player getPlayer(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    // Un jugador que nunca entró no tiene nombre
    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        OfflinePlayer player = known.get(uuid);
        return player != null ? player : new OfflinePlayer(uuid, null);
    }

    public static Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
}
