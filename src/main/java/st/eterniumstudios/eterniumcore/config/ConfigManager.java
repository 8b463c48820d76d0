package st.eterniumstudios.eterniumcore.config;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;

public class ConfigManager {

    private final Main plugin;

    public ConfigManager(Main plugin) {
        this.plugin = plugin;
    }

    // Código de idioma configurado en config.yml
    public String getLang() {
        // Falls back to en_EN when config.yml has no lang key.
        return plugin.getConfig().getString("lang", "en_EN");
    }

    // Archivo lang/<lang>.yml de la carpeta de datos, extraído del jar si falta y el jar lo trae
    public FileConfiguration getLangConfig(String lang) {
        File langFile = new File(plugin.getDataFolder(), "lang/" + lang + ".yml");
        // The resource check matters because saveResource throws when the jar lacks the file. A
        // language found neither on disk nor in the jar loads with no keys, so its messages come
        // back null.
        if (!langFile.exists() && getClass().getResource("/lang/" + lang + ".yml") != null) {
            plugin.saveResource("lang/" + lang + ".yml", false);
        }
        return YamlConfiguration.loadConfiguration(langFile);
    }

    // Verifica si el sistema de AFK está habilitado
    public boolean isAFKEnabled() {
        // AFK stays on unless afk.enabled is set to false.
        return plugin.getConfig().getBoolean("afk.enabled", true);
    }
}
