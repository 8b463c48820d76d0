package st.eterniumstudios.eterniumcore.managers.modules;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

/**
 * Manages friends, best friends, blocks and pending requests. The database is used while
 * connected; otherwise a per-player YAML file under playerdata is used. The backend is picked on
 * every call, and the two stores only meet in migrateToDatabase.
 */
public class FriendsManager {

    private final Main plugin;  // Instancia del plugin principal
    private FileConfiguration settingsConfig;
    private CustomConfig customConfig;

    // Constructor del FriendsManager
    public FriendsManager(Main plugin) {
        this.plugin = plugin;

        // Cargar configuraciones del sistema de amigos desde settings.yml
        loadSettingsConfig();
    }

    // Cargar configuraciones del sistema de amigos desde settings.yml
    private void loadSettingsConfig() {
        // On first run the settings file is extracted from the jar before loading.
        File configFile = new File(plugin.getDataFolder(), "modules/friends/settings.yml");
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();  // Crea la carpeta "modules/friends" si no existe
            plugin.saveResource("modules/friends/settings.yml", false);  // Guarda el archivo settings.yml si no existe
        }
        settingsConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    // Verifica si un jugador está en línea
    public String isPlayerOnline(UUID playerUUID) {
        Player player = Bukkit.getPlayer(playerUUID);
        // Returns a coloured label rather than a boolean.
        return player != null && player.isOnline() ? ChatColor.GREEN + "ONLINE" : ChatColor.RED + "OFFLINE";
    }

    // Verifica si el sistema de amigos está habilitado en la configuración
    public boolean isSystemEnabled() {
        // The defaults apply when a key is absent: enabled true, 20 friends, 5 best friends.
        return settingsConfig.getBoolean("settings.friends-system.enabled", true);
    }

    // Obtiene la cantidad máxima de amigos que un jugador puede tener
    public int getMaxFriends() {
        return settingsConfig.getInt("settings.friends-system.max-friends", 20);
    }

    // Obtiene la cantidad máxima de mejores amigos que un jugador puede tener
    public int getMaxBestFriends() {
        return settingsConfig.getInt("settings.friends-system.max-bestfriends", 5);
    }

    // Añade un amigo a un jugador
    public boolean addFriend(UUID playerUUID, UUID friendUUID) {
        if (plugin.getDatabaseManager().isConnected()) {
            return addFriendToDatabase(playerUUID, friendUUID);  // Añadir amigo a la base de datos
        } else {
            return addFriendToYAML(playerUUID, friendUUID);  // Añadir amigo a YAML si no hay conexión con la base de datos
        }
    }

    // Método para añadir amigo a la base de datos
    private boolean addFriendToDatabase(UUID playerUUID, UUID friendUUID) {
        List<UUID> friends = plugin.getDatabaseManager().getFriends(playerUUID);
        // A duplicate returns false before anything is written.
        if (friends.contains(friendUUID)) {
            return false;  // Ya están como amigos
        }
        friends.add(friendUUID);
        plugin.getDatabaseManager().addFriend(playerUUID, friendUUID);
        return true;
    }

    // Método para añadir amigo al archivo YAML
    private boolean addFriendToYAML(UUID playerUUID, UUID friendUUID) {
        // YAML changes read the whole list, modify it, and write the whole list back.
        List<UUID> friends = getFriendsFromYAML(playerUUID);
        if (friends.contains(friendUUID)) {
            return false;  // Ya están como amigos
        }
        friends.add(friendUUID);
        savePlayerData(playerUUID, "friends-system.friends", friends);
        return true;
    }

    // Elimina a un amigo de un jugador
    public boolean removeFriend(UUID playerUUID, UUID friendUUID) {
        if (plugin.getDatabaseManager().isConnected()) {
            return removeFriendFromDatabase(playerUUID, friendUUID);
        } else {
            return removeFriendFromYAML(playerUUID, friendUUID);
        }
    }

    // Método para eliminar amigo de la base de datos
    private boolean removeFriendFromDatabase(UUID playerUUID, UUID friendUUID) {
        List<UUID> friends = plugin.getDatabaseManager().getFriends(playerUUID);
        // List.remove returns false when the UUID is absent, so nothing is written in that case.
        if (!friends.remove(friendUUID)) {
            return false;  // No eran amigos
        }
        plugin.getDatabaseManager().removeFriend(playerUUID, friendUUID);
        return true;
    }

    // Método para eliminar amigo del archivo YAML
    private boolean removeFriendFromYAML(UUID playerUUID, UUID friendUUID) {
        List<UUID> friends = getFriendsFromYAML(playerUUID);
        if (!friends.remove(friendUUID)) {
            return false;  // No eran amigos
        }
        savePlayerData(playerUUID, "friends-system.friends", friends);
        return true;
    }

    // Bloquea a un jugador
    public boolean blockPlayer(UUID playerUUID, UUID targetUUID) {
        if (plugin.getDatabaseManager().isConnected()) {
            return blockPlayerInDatabase(playerUUID, targetUUID);
        } else {
            return blockPlayerInYAML(playerUUID, targetUUID);
        }
    }

    // Método para bloquear a un jugador en la base de datos
    private boolean blockPlayerInDatabase(UUID playerUUID, UUID targetUUID) {
        List<UUID> blocked = plugin.getDatabaseManager().getBlockedPlayers(playerUUID);
        if (blocked.contains(targetUUID)) {
            return false;  // Ya está bloqueado
        }
        blocked.add(targetUUID);
        // Blocking drops any friendship first, then rewrites the full blocked list. Only the
        // blocker's own lists change.
        plugin.getDatabaseManager().removeFriend(playerUUID, targetUUID);  // Remover amigo si lo hay
        plugin.getDatabaseManager().updateBlockedPlayers(playerUUID, blocked);
        return true;
    }

    // Método para bloquear a un jugador en el archivo YAML
    private boolean blockPlayerInYAML(UUID playerUUID, UUID targetUUID) {
        List<UUID> blocked = getBlockedPlayersFromYAML(playerUUID);
        if (blocked.contains(targetUUID)) {
            return false;  // Ya está bloqueado
        }
        // This goes through the public removeFriend, whose result is ignored so that non-friends
        // can still be blocked. Each savePlayerData reloads the file, so this friends write and
        // the later blocked write both survive.
        removeFriend(playerUUID, targetUUID);  // Remover amigo si lo hay
        blocked.add(targetUUID);
        savePlayerData(playerUUID, "friends-system.blockeds", blocked);
        return true;
    }

    // Desbloquea a un jugador
    public boolean unblockPlayer(UUID playerUUID, UUID targetUUID) {
        if (plugin.getDatabaseManager().isConnected()) {
            return unblockPlayerInDatabase(playerUUID, targetUUID);
        } else {
            return unblockPlayerInYAML(playerUUID, targetUUID);
        }
    }

    // Método para desbloquear a un jugador en la base de datos
    private boolean unblockPlayerInDatabase(UUID playerUUID, UUID targetUUID) {
        List<UUID> blocked = plugin.getDatabaseManager().getBlockedPlayers(playerUUID);
        if (!blocked.remove(targetUUID)) {
            return false;  // El jugador no estaba bloqueado
        }
        plugin.getDatabaseManager().updateBlockedPlayers(playerUUID, blocked);
        return true;
    }

    // Método para desbloquear a un jugador en el archivo YAML
    private boolean unblockPlayerInYAML(UUID playerUUID, UUID targetUUID) {
        List<UUID> blocked = getBlockedPlayersFromYAML(playerUUID);
        if (!blocked.remove(targetUUID)) {
            return false;  // El jugador no estaba bloqueado
        }
        savePlayerData(playerUUID, "friends-system.blockeds", blocked);
        return true;
    }

    // Añadir a un jugador como "Mejor Amigo"
    public boolean setBestFriend(UUID playerUUID, UUID friendUUID) {
        if (plugin.getDatabaseManager().isConnected()) {
            return setBestFriendInDatabase(playerUUID, friendUUID);
        } else {
            return setBestFriendInYAML(playerUUID, friendUUID);
        }
    }

    // Método para añadir "Mejor Amigo" en la base de datos
    private boolean setBestFriendInDatabase(UUID playerUUID, UUID friendUUID) {
        List<UUID> bestFriends = plugin.getDatabaseManager().getBestFriends(playerUUID);
        // Best friends are capped by size: with a max of 5 and 5 stored, a sixth returns false.
        // Being a friend first is not required.
        if (bestFriends.contains(friendUUID) || bestFriends.size() >= getMaxBestFriends()) {
            return false;  // Ya es mejor amigo o se ha alcanzado el límite
        }
        bestFriends.add(friendUUID);
        plugin.getDatabaseManager().updateBestFriends(playerUUID, bestFriends);
        return true;
    }

    // Método para añadir "Mejor Amigo" en el archivo YAML
    private boolean setBestFriendInYAML(UUID playerUUID, UUID friendUUID) {
        List<UUID> bestFriends = getBestFriendsFromYAML(playerUUID);
        if (bestFriends.contains(friendUUID) || bestFriends.size() >= getMaxBestFriends()) {
            return false;
        }
        bestFriends.add(friendUUID);
        savePlayerData(playerUUID, "friends-system.bestfriends", bestFriends);
        return true;
    }

    // Obtener la lista de amigos de un jugador
    public List<UUID> getFriends(UUID playerUUID) {
        return plugin.getDatabaseManager().isConnected() ?
                plugin.getDatabaseManager().getFriends(playerUUID) : getFriendsFromYAML(playerUUID);
    }

    // Obtener la lista de mejores amigos de un jugador
    public List<UUID> getBestFriends(UUID playerUUID) {
        return plugin.getDatabaseManager().isConnected() ?
                plugin.getDatabaseManager().getBestFriends(playerUUID) : getBestFriendsFromYAML(playerUUID);
    }

    // Obtener la lista de jugadores bloqueados
    public List<UUID> getBlockedPlayers(UUID playerUUID) {
        return plugin.getDatabaseManager().isConnected() ?
                plugin.getDatabaseManager().getBlockedPlayers(playerUUID) : getBlockedPlayersFromYAML(playerUUID);
    }

    // Métodos auxiliares para obtener datos desde YAML
    private List<UUID> getFriendsFromYAML(UUID playerUUID) {
        return getPlayerData(playerUUID, "friends-system.friends");
    }

    private List<UUID> getBestFriendsFromYAML(UUID playerUUID) {
        return getPlayerData(playerUUID, "friends-system.bestfriends");
    }

    private List<UUID> getBlockedPlayersFromYAML(UUID playerUUID) {
        return getPlayerData(playerUUID, "friends-system.blockeds");
    }

    // Obtiene la lista de solicitudes pendientes con sus nombres correspondientes
    public List<String> getPendingRequests(UUID playerUUID) {
        // Only UUIDs whose player has joined before or is online are turned into names; the rest
        // are dropped, so the list can be shorter than what is stored.
        List<UUID> pending = plugin.getFriendsManager().getPendingRequestsInternal(playerUUID);
        return pending.stream()
                .map(uuid -> {
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                    return offlinePlayer.hasPlayedBefore() || offlinePlayer.isOnline()
                            ? offlinePlayer.getName()
                            : null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    // Método privado para obtener las solicitudes pendientes (UUID)
    private List<UUID> getPendingRequestsInternal(UUID playerUUID) {
        if (plugin.getDatabaseManager().isConnected()) {
            return plugin.getDatabaseManager().getPendingRequests(playerUUID);
        } else {
            return getPendingRequestsFromYAML(playerUUID);
        }
    }

    // Obtener las solicitudes pendientes desde el archivo YAML
    private List<UUID> getPendingRequestsFromYAML(UUID playerUUID) {
        return getPlayerData(playerUUID, "friends-system.pending-requests");
    }

    // Obtener datos del jugador desde el archivo YAML
    private List<UUID> getPlayerData(UUID playerUUID, String path) {
        // Every read loads the file from disk. A missing file or path gives an empty list.
        File playerFile = getPlayerFile(playerUUID);
        FileConfiguration config = YamlConfiguration.loadConfiguration(playerFile);
        return getPlayerData(config, path);
    }

    // Obtener datos del jugador desde un archivo YAML ya cargado
    private List<UUID> getPlayerData(FileConfiguration config, String path) {
        // An entry that is not a valid UUID string makes UUID.fromString throw
        // IllegalArgumentException.
        List<String> stringList = config.getStringList(path);
        return stringList.stream()
                .map(UUID::fromString)
                .collect(Collectors.toList());
    }

    // Guardar los datos del jugador en el archivo YAML
    private void savePlayerData(UUID playerUUID, String path, List<UUID> data) {
        // The file is reloaded before setting the path so that other sections in it are kept.
        File playerFile = getPlayerFile(playerUUID);
        FileConfiguration config = YamlConfiguration.loadConfiguration(playerFile);
        List<String> stringList = data.stream()
                .map(UUID::toString)
                .collect(Collectors.toList());
        config.set(path, stringList);
        try {
            config.save(playerFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Obtener el archivo de un jugador (por su UUID, en línea o no y con cualquier nombre)
    private File getPlayerFile(UUID playerUUID) {
        File folder = new File(plugin.getDataFolder(), "playerdata");
        if (!folder.exists()) {
            folder.mkdirs();  // Crear carpeta si no existe
        }
        // The file name is "<uuid>_data.yml". A UUID string contains hyphens but no underscores,
        // so splitting on "_" gets the UUID back.
        return new File(folder, playerUUID + "_data.yml");
    }

    // Migrar datos de YAML a la base de datos
    public boolean migrateToDatabase() {
        if (!plugin.getDatabaseManager().isConnected()) {
            return false;  // No se puede migrar si no hay conexión con la base de datos
        }
        File dataFolder = new File(plugin.getDataFolder(), "playerdata");
        if (dataFolder.exists() && dataFolder.isDirectory()) {
            // listFiles returns null on an I/O error, which throws here. Every file in the folder
            // must start with a valid UUID, or the loop throws.
            for (File file : Objects.requireNonNull(dataFolder.listFiles())) {
                FileConfiguration playerData = YamlConfiguration.loadConfiguration(file);
                UUID playerUUID = UUID.fromString(file.getName().split("_")[0]);

                List<UUID> friends = getPlayerData(playerData, "friends-system.friends");
                List<UUID> bestFriends = getPlayerData(playerData, "friends-system.bestfriends");
                List<UUID> blocked = getPlayerData(playerData, "friends-system.blockeds");

                // Registrar al jugador en la base de datos y migrar sus datos
                plugin.getDatabaseManager().registerPlayer(playerUUID);
                // Friends are added one at a time, while best-friend and blocked lists replace
                // whatever the database holds.
                for (UUID friend : friends) {
                    plugin.getDatabaseManager().addFriend(playerUUID, friend);
                }
                plugin.getDatabaseManager().updateBestFriends(playerUUID, bestFriends);
                plugin.getDatabaseManager().updateBlockedPlayers(playerUUID, blocked);
            }
            // True whenever the folder exists, even if it is empty. False when there is no folder
            // or no connection.
            return true;
        }
        return false;
    }

    // Eliminar a un jugador de la lista de mejores amigos
    public boolean removeBestFriend(UUID playerUUID, UUID bestFriendUUID) {
        if (plugin.getDatabaseManager().isConnected()) {
            return removeBestFriendFromDatabase(playerUUID, bestFriendUUID);
        } else {
            return removeBestFriendFromYAML(playerUUID, bestFriendUUID);
        }
    }

    // Eliminar a un mejor amigo desde la base de datos
    private boolean removeBestFriendFromDatabase(UUID playerUUID, UUID bestFriendUUID) {
        List<UUID> bestFriends = plugin.getDatabaseManager().getBestFriends(playerUUID);
        if (!bestFriends.contains(bestFriendUUID)) {
            return false;  // El jugador no está en la lista de mejores amigos
        }
        bestFriends.remove(bestFriendUUID);
        plugin.getDatabaseManager().updateBestFriends(playerUUID, bestFriends);
        return true;
    }

    // Eliminar a un mejor amigo desde el archivo YAML
    private boolean removeBestFriendFromYAML(UUID playerUUID, UUID bestFriendUUID) {
        List<UUID> bestFriends = getBestFriendsFromYAML(playerUUID);
        if (!bestFriends.contains(bestFriendUUID)) {
            return false;  // El jugador no está en la lista de mejores amigos
        }
        bestFriends.remove(bestFriendUUID);
        savePlayerData(playerUUID, "friends-system.bestfriends", bestFriends);
        return true;
    }

    // Obtener el tiempo de solicitud desde settings.yml
    public long getRequestTime() {
        // The value is converted to ticks at 20 per second: "30s" gives 600, "2m" gives 2400, "1h"
        // gives 72000. replace strips every occurrence of the suffix letter.
        String requestTimeConfig = settingsConfig.getString("settings.friends-system.request-time", "1m");

        try {
            if (requestTimeConfig.endsWith("s")) {
                return Long.parseLong(requestTimeConfig.replace("s", "")) * 20L;  // Segundos a ticks
            } else if (requestTimeConfig.endsWith("m")) {
                return Long.parseLong(requestTimeConfig.replace("m", "")) * 60L * 20L;  // Minutos a ticks
            } else if (requestTimeConfig.endsWith("h")) {
                return Long.parseLong(requestTimeConfig.replace("h", "")) * 60L * 60L * 20L;  // Horas a ticks
            } else {
                // This IllegalArgumentException is not caught by the NumberFormatException
                // handler, so an unknown suffix reaches the caller. Only a bad number falls back
                // to 1200 ticks.
                throw new IllegalArgumentException("Formato de tiempo inválido: " + requestTimeConfig);
            }
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("Formato de tiempo inválido en la configuración: " + requestTimeConfig + ". Usando tiempo predeterminado de 1 minuto.");
            return 60L * 20L;  // Usar 1 minuto como valor por defecto
        }
    }

    // Método para recargar la configuración del sistema de amigos desde settings.yml
    public void reloadConfig() {
        // Repeats loadSettingsConfig so that a deleted settings file is restored from the jar on
        // reload.
        File configFile = new File(plugin.getDataFolder(), "modules/friends/settings.yml");
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();  // Crea la carpeta "modules/friends" si no existe
            plugin.saveResource("modules/friends/settings.yml", false);  // Guarda el archivo settings.yml si no existe
        }
        settingsConfig = YamlConfiguration.loadConfiguration(configFile);
    }
}
