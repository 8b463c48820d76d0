/*
 * Shows config.yml's scoreboard.title and scoreboard.lines in a player's sidebar. createScoreboard
 * gives the player a new scoreboard and then calls reloadScoreboard, which writes into whatever
 * objective the player's sidebar already shows, so it needs createScoreboard to have run first.
 */
package st.eterniumstudios.eterniumcore.managers.modules;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class ScoreboardModule {

    private final Main plugin;

    public ScoreboardModule(Main plugin) {
        this.plugin = plugin;
    }

    // Crear un scoreboard nuevo con el título de config.yml y sus líneas
    public void createScoreboard(Player player) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        String title = plugin.getConfig().getString("scoreboard.title", "");
        Objective objective = scoreboard.registerNewObjective("eterniumcore", "dummy", MUtils.getMColor(title));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        player.setScoreboard(scoreboard);
        reloadScoreboard(player);
    }

    // Escribir de nuevo las líneas de config.yml en la barra lateral del jugador
    public void reloadScoreboard(Player player) {
        Objective objective = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        List<String> lines = plugin.getConfig().getStringList("scoreboard.lines");
        for (int i = 0; i < lines.size(); i++) {
            // Scores count down so the first line is highest and shows at the top: three lines get
            // 3, 2, 1. Identical lines share one entry, so for A, B, A the entry A ends with 1.
            objective.getScore(MUtils.getMColor(lines.get(i))).setScore(lines.size() - i);
        }
    }
}
