/*
 * Fetches a plain-text version from update-checker.url on a background thread and messages the
 * player when it differs from the plugin's version.
 */
package st.eterniumstudios.eterniumcore.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;

public class UpdateChecker {

    private final Main plugin;

    public UpdateChecker(Main plugin) {
        this.plugin = plugin;
    }

    // Leer la última versión (texto plano) fuera del hilo principal y avisar al jugador si es otra
    public void checkForUpdate(Player player) {
        // An unset URL is the empty default, so new URL throws MalformedURLException, an
        // IOException, and only a warning is logged.
        String url = plugin.getConfig().getString("update-checker.url", "");
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (InputStream in = new URL(url).openStream()) {
                String latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                // The check is plain inequality after trim, so a reply of "1.2" plus a newline
                // matches version 1.2 but "1.2.0" does not.
                if (!latest.equals(plugin.getDescription().getVersion())) {
                    player.sendMessage(MUtils.getMColor(plugin.getLangsManager().getMessage("update-available").replace("%version%", latest)));
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Could not check for updates: " + e.getMessage());
            }
        });
    }
}
