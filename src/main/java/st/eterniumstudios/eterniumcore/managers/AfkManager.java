package st.eterniumstudios.eterniumcore.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class AfkManager {

    private final Main plugin;
    private final Map<UUID, Integer> idleSeconds = new HashMap<>(); // Segundos sin moverse de cada jugador

    public AfkManager(Main plugin) {
        this.plugin = plugin;
        // Contar cada segundo (20 ticks) la inactividad de los jugadores
        Bukkit.getScheduler().runTaskTimer(plugin, this::countIdleSeconds, 20L, 20L);
    }

    private void countIdleSeconds() {
        if (!plugin.getConfigManager().isAFKEnabled()) {
            return;
        }
        int afkTime = plugin.getConfig().getInt("afk.time", 300);
        for (Player player : Bukkit.getOnlinePlayers()) {
            int idle = idleSeconds.merge(player.getUniqueId(), 1, Integer::sum);
            if (idle >= afkTime && !plugin.getAfkStatus().isAFK(player.getUniqueId())) {
                setAFK(player, true);
            }
        }
    }

    // Marcar o desmarcar al jugador como AFK y avisarle
    public void setAFK(Player player, boolean afk) {
        plugin.getAfkStatus().setAFK(player.getUniqueId(), afk);
        player.sendMessage(MUtils.getMColor(plugin.getLangsManager().getMessage(afk ? "afk-on" : "afk-off")));
    }

    // Reiniciar el contador de inactividad del jugador
    public void updatePlayerActivity(Player player) {
        idleSeconds.put(player.getUniqueId(), 0);
    }
}
