/*
 * Sets a player's tab list header and footer from tab.header and tab.footer in config.yml with &
 * color codes translated; a missing key gives an empty header or footer.
 */
package st.eterniumstudios.eterniumcore.managers.modules;

import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class TabModule {

    private final Main plugin;

    public TabModule(Main plugin) {
        this.plugin = plugin;
    }

    // Cabecera y pie de la lista de jugadores desde config.yml
    public void updateTab(Player player) {
        String header = plugin.getConfig().getString("tab.header", "");
        String footer = plugin.getConfig().getString("tab.footer", "");
        player.setPlayerListHeaderFooter(MUtils.getMColor(header), MUtils.getMColor(footer));
    }
}
