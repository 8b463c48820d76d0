/*
 * Checks that enabling the plugin writes its config, English language file and friends settings
 * into the data folder, and that a joining player gets the welcome message first.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void enableSavesTheFilesAndRegistersTheListener() throws Exception {
        Main plugin = TestServer.start();
        for (String file : new String[] {"config.yml", "lang/en_EN.yml", "modules/friends/settings.yml"}) {
            assertTrue(new File(plugin.getDataFolder(), file).isFile(), file);
        }
        Player steve = StandInServer.join("Steve");
        assertEquals("§aWelcome to the server, §eSteve§a!", steve.getMessages().get(0));
        plugin.onDisable();
    }
}
