/*
 * Starts and stops the plugin. onEnable builds each service once, passing this plugin to all but
 * AfkStatus, and keeps them in fields that the getters hand out, so a manager such as AfkManager
 * reaches the others through the plugin's getters. The config and language files are prepared
 * before anything else, the other managers follow, and the event listener is registered last.
 * onDisable only closes the database connection and logs to the console.
 */
package st.eterniumstudios.eterniumcore;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import st.eterniumstudios.eterniumcore.config.ConfigManager;
import st.eterniumstudios.eterniumcore.economy.EconomyManager;
import st.eterniumstudios.eterniumcore.economy.EconomyService;
import st.eterniumstudios.eterniumcore.events.OtherEvents;
import st.eterniumstudios.eterniumcore.managers.AfkManager;
import st.eterniumstudios.eterniumcore.managers.ExtrasManager;
import st.eterniumstudios.eterniumcore.managers.lang.LanguageManager;
import st.eterniumstudios.eterniumcore.managers.modules.FriendsManager;
import st.eterniumstudios.eterniumcore.managers.modules.ScoreboardModule;
import st.eterniumstudios.eterniumcore.managers.modules.TabModule;
import st.eterniumstudios.eterniumcore.mysql.DatabaseManager;
import st.eterniumstudios.eterniumcore.utils.AfkStatus;
import st.eterniumstudios.eterniumcore.utils.MUtils;
import st.eterniumstudios.eterniumcore.utils.UpdateChecker;

public class Main extends JavaPlugin {

    /**
     * Every field below is set once in onEnable and is null until then, so a getter called before
     * onEnable returns null.
     */
    private ConfigManager configManager;
    private LanguageManager langsManager;
    private DatabaseManager databaseManager;
    private FriendsManager friendsManager;
    private EconomyService economyService;
    private EconomyManager economyManager;
    private TabModule tabModule;
    private ScoreboardModule scoreboardModule;
    private UpdateChecker updateChecker;
    private AfkStatus afkStatus;
    private AfkManager afkManager;
    private ExtrasManager extrasManager;

    @Override
    public void onEnable() {
        // Configuración e idioma primero: los demás managers los usan
        saveDefaultConfig();
        // saveDefaultConfig above copies the bundled config.yml only when the data folder has
        // none, so edits on disk survive restarts and ConfigManager reads the edited file.
        configManager = new ConfigManager(this);
        langsManager = new LanguageManager(this);
        langsManager.saveDefaultLanguage();
        langsManager.reloadLanguage(); // Cargar el idioma recién guardado

        databaseManager = new DatabaseManager(this);
        friendsManager = new FriendsManager(this);
        economyService = new EconomyService(this);
        economyManager = new EconomyManager(this);
        tabModule = new TabModule(this);
        scoreboardModule = new ScoreboardModule(this);
        updateChecker = new UpdateChecker(this);
        afkStatus = new AfkStatus();
        // AfkStatus must exist before AfkManager's timer first fires, which is 20 ticks after its
        // constructor schedules it; that run reads the config, AfkStatus and language messages
        // through this plugin's getters.
        afkManager = new AfkManager(this);
        extrasManager = new ExtrasManager(this);

        // Listeners go in after every field is assigned, so any getter called while handling an
        // event returns a built manager rather than null.
        Bukkit.getPluginManager().registerEvents(new OtherEvents(this), this);
        Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &aEterniumCore enabled"));
    }

    @Override
    public void onDisable() {
        // Cerrar la conexión con la base de datos
        databaseManager.closeConnection();
        Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &cEterniumCore disabled"));
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LanguageManager getLangsManager() {
        return langsManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public FriendsManager getFriendsManager() {
        return friendsManager;
    }

    public EconomyService getEconomyService() {
        return economyService;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public TabModule getTabModule() {
        return tabModule;
    }

    public ScoreboardModule getScoreboardModule() {
        return scoreboardModule;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public AfkStatus getAfkStatus() {
        return afkStatus;
    }

    public AfkManager getAfkManager() {
        return afkManager;
    }

    public ExtrasManager getExtrasManager() {
        return extrasManager;
    }
}
