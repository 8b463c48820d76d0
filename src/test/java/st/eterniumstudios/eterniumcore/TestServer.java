package st.eterniumstudios.eterniumcore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.StandInServer;

// Arranca el plugin como lo hace el servidor (stand-in), cada vez en una carpeta nueva
final class TestServer {

    /**
     * Same logger name as the plugin, so warnings() hooks the plugin's own logger.
     */
    private static final Logger LOGGER = Logger.getLogger("EterniumCore");

    // Sin cambios el plugin guarda su config.yml; con pares (antes, después) se escribe el del jar cambiado
    static Main start(String... changes) throws Exception {
        // A new temporary folder per start keeps files from earlier tests from carrying over.
        File plugins = Files.createTempDirectory("plugins").toFile();
        if (changes.length > 0) {
            String config = new String(Main.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
            // Changes come in pairs, and an odd count throws on the last index. replace swaps
            // every occurrence of the first text.
            for (int i = 0; i < changes.length; i += 2) {
                config = config.replace(changes[i], changes[i + 1]);
            }
            // Written into the plugin's data folder, so the plugin reads it instead of the bundled
            // default.
            File configFile = new File(plugins, "EterniumCore/config.yml");
            configFile.getParentFile().mkdirs();
            Files.writeString(configFile.toPath(), config);
        }
        return (Main) StandInServer.enable(plugins);
    }

    // Un nombre de jugador que ninguna prueba ha usado
    static String newName() {
        // "P" plus 8 hex characters makes 9 characters, under Minecraft's 16-character name limit.
        return "P" + UUID.randomUUID().toString().substring(0, 8);
    }

    // Las advertencias que el plugin escribe en su logger desde ahora
    static List<String> warnings() {
        // A concurrent list, since records may be published from other threads.
        List<String> warnings = new CopyOnWriteArrayList<>();
        // The handler is never removed, so the list keeps receiving every record published after
        // this call.
        LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return warnings;
    }
}
