package st.eterniumstudios.eterniumcore.managers.lang;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

/**
 * Keeps a global message cache filled from one language file, plus a per-player language choice.
 */
public class LanguageManager {

    private Main plugin;
    private FileConfiguration langConfig;
    private Map<String, String> languageCache;
    private Map<Player, String> playerLanguages; // Idioma elegido por cada jugador

    public LanguageManager(Main plugin) {
        this.plugin = plugin;
        // The cache must exist before loadLanguage, which writes into it.
        this.languageCache = new HashMap<>(); // Inicializamos el mapa
        loadLanguage(); // Cargamos el idioma al crear la instancia
        this.playerLanguages = new HashMap<>(); // Inicializar el mapa que relaciona jugadores con idiomas
    }

    // Cargar el idioma predeterminado o el archivo correspondiente configurado en config.yml
    private void loadLanguage() {
        // The code is not validated here; only saveDefaultLanguage checks the xx_YY form.
        String langCode = plugin.getConfigManager().getLang(); // Obtén el código de idioma desde config.yml
        
        // Asegúrate de que la carpeta lang esté dentro de la carpeta de datos del plugin
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs(); // Crear la carpeta lang si no existe
        }

        // Intentar cargar el archivo de idioma solicitado
        File langFile = new File(langFolder, langCode + ".yml"); 

        // Si el archivo del idioma no existe, usar el idioma por defecto (en_EN.yml)
        if (!langFile.exists()) {
            // A missing language file falls back to en_EN.yml, which is extracted from the jar
            // first if it is also missing.
            langFile = new File(langFolder, "en_EN.yml");
            if (!langFile.exists()) {
                // Si el archivo por defecto tampoco existe, extraerlo desde el jar
                plugin.saveResource("lang/en_EN.yml", false);
            }
        }

        langConfig = YamlConfiguration.loadConfiguration(langFile);
        // Only top-level keys are cached, so getMessage with a dotted path never finds a nested
        // value.
        for (String key : langConfig.getKeys(false)) {
            languageCache.put(key, langConfig.getString(key));
        }
    }

    // Método para recargar el idioma en caso de que se cambie el archivo de configuración
    public void reloadLanguage() {
        // The cache is cleared before reloading so that keys removed from the file stop resolving.
        languageCache.clear(); // Limpiar el caché para evitar datos obsoletos
        loadLanguage(); // Volver a cargar el idioma
    }

    // Método para obtener un mensaje específico desde la caché
    public String getMessage(String key) {
        // Si no encontramos el mensaje, devolver un mensaje por defecto
        return languageCache.getOrDefault(key, MUtils.getMColor("&c[!]"));
    }
    
    /**
     * Reads langConfig directly rather than the cache; a key that exists but is not a list gives
     * an empty list.
     */
    public List<String> getMessageList(String key) {
        // Obtener la lista de mensajes desde el archivo de configuración
        if (!langConfig.contains(key)) {
            return Collections.singletonList(MUtils.getMColor("&c[!]")); // Mensaje por defecto si la clave no existe
        }
        
        return langConfig.getStringList(key);  // Devolver la lista de mensajes configurada bajo la clave
    }

    // Guardar el archivo de idioma por defecto si no existe en la carpeta /lang
    public void saveDefaultLanguage() {
        String langCode = plugin.getConfigManager().getLang(); // Obtén el código de idioma desde config.yml

        // Verifica si el idioma especificado en config.yml es válido (debe ser de la forma xx_YY)
        if (!isValidLangCode(langCode)) {
            plugin.getLogger().warning("Invalid language code: " + langCode + ". Setting the default: en_EN.yml .");
            langCode = "en_EN"; // Si no es válido, usar en_EN por defecto
        }

        // Asegúrate de que la carpeta lang esté dentro de la carpeta de datos del plugin
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs(); // Crear la carpeta lang si no existe
        }

        // Extraer el archivo de idioma desde el jar si no existe y el jar lo trae (si no, se usa en_EN)
        File langFile = new File(langFolder, langCode + ".yml"); 
        // The resource check comes first because saveResource throws IllegalArgumentException when
        // the jar lacks the file; without it, the language is not extracted.
        if (!langFile.exists() && getClass().getResource("/lang/" + langCode + ".yml") != null) {
            plugin.saveResource("lang/" + langCode + ".yml", false);
        }
    }

    // Validar el formato del código de idioma
    private boolean isValidLangCode(String langCode) {
        // Los códigos de idioma deben ser de la forma 'xx_YY' (ejemplo: en_EN, es_ES)
        String pattern = "^[a-z]{2}_[A-Z]{2}$";
        // The match covers the whole string: "es_ES" passes, while "es-ES", "ES_es" and "eng_US"
        // do not.
        return Pattern.matches(pattern, langCode);
    }

    // Método para asignar un idioma a un jugador (preferencias individuales)
    public void setPlayerLanguage(Player player, String lang) {
        // Choices are keyed by Player instance, not UUID, and live only in memory.
        playerLanguages.put(player, lang); 
    }

    // Método para obtener el idioma de un jugador (si ha configurado uno, de lo contrario usamos el idioma global)
    public String getPlayerLanguage(Player player) {
        // With no stored choice, the global language code from config.yml is returned.
        return playerLanguages.getOrDefault(player, plugin.getConfigManager().getLang());
    }
    
    // Verificar si el idioma solicitado existe
    public boolean languageExists(String lang) {
        // Intentar cargar el archivo del idioma desde los recursos del plugin
        return plugin.getLangsManager().getClass().getResource("/lang/" + lang + "_" + lang.toUpperCase() + ".yml") != null; 
    }

    // Obtener un mensaje específico desde el archivo de idioma correspondiente
    public String getMessage(Player player, String key) {
        // Unlike getMessage(String), this skips the cache and the "[!]" fallback; a missing key
        // yields null from getString.
        String lang = getPlayerLanguage(player); 
        FileConfiguration langConfig = plugin.getConfigManager().getLangConfig(lang);
        return langConfig.getString(key); 
    }
}
