/*
 * Sends a joining player the language file's welcome message, with %player% replaced by the
 * player's name before & color codes are translated.
 */
package st.eterniumstudios.eterniumcore.managers;

import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class ExtrasManager {

    private final Main plugin;

    public ExtrasManager(Main plugin) {
        this.plugin = plugin;
    }

    // Mensaje de bienvenida del idioma al entrar
    public void onPlayerJoin(Player player) {
        player.sendMessage(MUtils.getMColor(plugin.getLangsManager().getMessage("welcome").replace("%player%", player.getName())));
    }
}
