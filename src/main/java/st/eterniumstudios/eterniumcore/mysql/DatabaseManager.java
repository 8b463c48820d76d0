/*
 * Keeps one JDBC connection to a MySQL or MariaDB server, chosen by the plugin config, and uses it
 * to store nicknames, money balances and friend lists. setupDatabase runs from the constructor and
 * can be called again to reload: it re-reads the config, opens the connection, creates the tables,
 * then writes out any nicknames held in memory while there was no connection. Friend, best-friend
 * and blocked lists live as comma-separated UUID strings in one row per player, so each change is
 * a read-modify-write: a getter parses the column, the list is edited, and an update method writes
 * the whole string back. Nickname calls fall back to an in-memory map when disconnected, and money
 * calls return 0 or do nothing when the connection is null.
 */
package st.eterniumstudios.eterniumcore.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class DatabaseManager {

    private final Main plugin;
    /**
     * Not final because setupDatabase fetches it again from the plugin, so a reload sees edited
     * values.
     */
    private FileConfiguration config;
    /**
     * Shared by every query in the class; null before a successful connect, after closeConnection,
     * or when the database is disabled.
     */
    private Connection connection;
    /**
     * Holds nicknames saved while isConnected was false; migrateNicknamesToDatabase empties it
     * once a connection exists.
     */
    private final Map<UUID, String> nickMap = new HashMap<>();

    public DatabaseManager(Main plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        setupDatabase();
    }

    public void setupDatabase() {
        config = plugin.getConfig();
        boolean useDatabase = config.getBoolean("UseDatabase");
        // The empty default keeps toLowerCase from failing on a missing key; an empty value then
        // fails the type check below and is reported as invalid.
        String databaseType = config.getString("Database", "").toLowerCase();

        if (!useDatabase) {
            // Closing here nulls the connection, so nickname calls switch to the in-memory map.
            closeConnection();
            Bukkit.getConsoleSender()
                    .sendMessage(MUtils.getMColor("&7[EC] &8[&c●&8] &cDatabase disabled"));
            return;
        }

        // Returns before touching the connection, so any connection opened by an earlier setup is
        // left as it was.
        if (!databaseType.equals("mysql") && !databaseType.equals("sql")) {
            Bukkit.getConsoleSender()
                    .sendMessage(MUtils.getMColor("&7[EC] &cInvalid database type in configuration file. Use 'mysql' or 'sql'."));
            return;
        }

        try {
            if (databaseType.equals("mysql")) {
                configureMySQL();
            } else if (databaseType.equals("sql")) {
                configureSQL();
            }

            // Create necessary tables and migrate nicknames to the database
            createNickTable();
            // The migration and createFriendsTable catch and log their own errors, so a failure
            // there still ends with the activated message; only connection errors and
            // createEconomyTables reach the catch below.
            migrateNicknamesToDatabase();
            // Create economy tables
            createEconomyTables();
            // Create friend tables
            createFriendsTable();

            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &8[&a●&8] &aDatabase activated"));
        } catch (SQLException e) {
            // On a failed connect the field keeps its previous value, which is null on the first
            // run, so nickname calls keep using the map.
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &8[&c✘&8] &cCould not connect to database: &4" + e.getMessage()));
        }
    }

    private void configureMySQL() throws SQLException {
        String hostname = config.getString("mysql.hostname");
        int port = config.getInt("mysql.port");
        String database = config.getString("mysql.database");
        String username = config.getString("mysql.username");
        String password = config.getString("mysql.password");

        String url = "jdbc:mysql://" + hostname + ":" + port + "/" + database;
        connection = DriverManager.getConnection(url, username, password);
    }

    private void configureSQL() throws SQLException {
        String dbip = config.getString("sql.dbip");
        int port = config.getInt("sql.port");
        String dbname = config.getString("sql.dbname");
        String user = config.getString("sql.user");
        String password = config.getString("sql.password");

        // Same shape as the MySQL URL but with the mariadb scheme and the sql.* keys, so the
        // MariaDB driver must be on the classpath.
        String url = "jdbc:mariadb://" + dbip + ":" + port + "/" + dbname;
        connection = DriverManager.getConnection(url, user, password);
    }

    public void closeConnection() {
        // The null check makes a second call, or a call before any connect, do nothing.
        if (connection != null) {
            try {
                connection.close(); // Cierra la conexión
                Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &8[&c●&8] &cDatabase connection closed"));
            } catch (SQLException e) {
                Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &8[&c✘&8] &cError closing database connection: &4" + e.getMessage()));
            }
            // Nulled even when close threw, so isConnected reports false and the next setup starts
            // from a fresh connection.
            connection = null; // Establece la conexión en null para indicar que ya no está conectada
        }
    }

    public boolean isConnected() {
        try {
            // A non-null connection can already be closed, so both checks are needed; an error
            // while asking is treated as not connected.
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Three list columns are NOT NULL, which is why registerPlayer inserts empty strings;
     * pending_requests may be NULL and reads back as an empty list.
     */
    public void createFriendsTable() {
        String sql = "CREATE TABLE IF NOT EXISTS player_friends (" +
                "player_uuid CHAR(36) NOT NULL," +                // Player UUID (unique identifier)
                "friend_uuids TEXT NOT NULL," +                  // List of friend UUIDs (comma-separated)
                "best_friend_uuids TEXT NOT NULL," +             // List of best friend UUIDs (comma-separated)
                "blocked_uuids TEXT NOT NULL," +                 // List of blocked UUIDs (comma-separated)
                "pending_requests TEXT," +                       // List of pending request UUIDs (comma-separated)
                "PRIMARY KEY (player_uuid)" +                     // Unique key to identify the player
                ");";

        // Errors are logged rather than thrown, so setupDatabase goes on to its success message.
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &aFriends table ensured."));
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &cError creating friends table: " + e.getMessage()));
        }
    }

    public void registerPlayer(UUID playerUUID) {
        // INSERT IGNORE keeps an existing row for the same UUID, so calling this again leaves that
        // player's lists as they were.
        String sql = "INSERT IGNORE INTO player_friends (player_uuid, friend_uuids, best_friend_uuids, blocked_uuids) " +
                "VALUES (?, '', '', '');";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, playerUUID.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &cError registering player: " + e.getMessage()));
        }
    }

    /**
     * Returns a mutable empty list when the player has no row, which addFriend and removeFriend
     * can edit.
     */
    public List<UUID> getFriends(UUID playerUUID) {
        String sql = "SELECT friend_uuids FROM player_friends WHERE player_uuid = ?;";
        List<UUID> friends = new ArrayList<>();
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, playerUUID.toString());
            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                // Parse the comma-separated UUIDs
                friends = parseUUIDList(rs.getString("friend_uuids"));
            }
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &cError fetching friends: " + e.getMessage()));
            throw new IllegalStateException(e); // Una lista vacía borraría la guardada al actualizarla
        }
        return friends;
    }

    // Method to add a friend
    public void addFriend(UUID playerUUID, UUID friendUUID) {
        // contains keeps duplicates out. If the player has no row, the UPDATE matches nothing and
        // the friend is not stored, so registerPlayer has to run first.
        List<UUID> friends = getFriends(playerUUID);
        if (!friends.contains(friendUUID)) {
            friends.add(friendUUID);
            updateFriends(playerUUID, friends);
        }
    }

// Method to remove a friend
    public void removeFriend(UUID playerUUID, UUID friendUUID) {
        List<UUID> friends = getFriends(playerUUID);
        // remove returns false when the friend is absent, which skips the write.
        if (friends.remove(friendUUID)) {
            updateFriends(playerUUID, friends);
        }
    }

    // Helper method to update friends list in the database
    private void updateFriends(UUID playerUUID, List<UUID> friends) {
        // Replaces the whole column with the given list rather than appending to it.
        String sql = "UPDATE player_friends SET friend_uuids = ? WHERE player_uuid = ?;";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, formatUUIDList(friends));
            stmt.setString(2, playerUUID.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &cError updating friends: " + e.getMessage()));
        }
    }

    /**
     * Same pattern as getFriends: an empty list when there is no row, and an exception on a SQL
     * error so a caller cannot write an empty list over the stored one.
     */
    public List<UUID> getBlockedPlayers(UUID playerUUID) {
        String sql = "SELECT blocked_uuids FROM player_friends WHERE player_uuid = ?;";
        List<UUID> blockedPlayers = new ArrayList<>();

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, playerUUID.toString());
            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                // Parse the comma-separated UUIDs
                blockedPlayers = parseUUIDList(rs.getString("blocked_uuids"));
            }
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &cError fetching blocked players: " + e.getMessage()));
            throw new IllegalStateException(e); // Una lista vacía borraría la guardada al actualizarla
        }
        return blockedPlayers;
    }

    // Update the list of blocked players in the database
    public void updateBlockedPlayers(UUID playerUUID, List<UUID> blockedPlayers) {
        String sql = "UPDATE player_friends SET blocked_uuids = ? WHERE player_uuid = ?;";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, formatUUIDList(blockedPlayers));
            stmt.setString(2, playerUUID.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &cError updating blocked players: " + e.getMessage()));
        }
    }

    public List<UUID> getBestFriends(UUID playerUUID) {
        String sql = "SELECT best_friend_uuids FROM player_friends WHERE player_uuid = ?;";
        List<UUID> bestFriends = new ArrayList<>();

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, playerUUID.toString());
            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                // Parse the comma-separated UUIDs
                bestFriends = parseUUIDList(rs.getString("best_friend_uuids"));
            }
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &cError fetching best friends: " + e.getMessage()));
            throw new IllegalStateException(e); // Una lista vacía borraría la guardada al actualizarla
        }
        return bestFriends;
    }

    /**
     * Unlike the other getters, a SQL error here is only logged and an empty list is returned.
     */
    public List<UUID> getPendingRequests(UUID playerUUID) {
        String sql = "SELECT pending_requests FROM player_friends WHERE player_uuid = ?;";
        List<UUID> pendingRequests = new ArrayList<>();

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, playerUUID.toString());
            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                // Parse the comma-separated UUIDs
                pendingRequests = parseUUIDList(rs.getString("pending_requests"));
            }
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &cError fetching pending requests: " + e.getMessage()));
        }
        return pendingRequests;
    }

    /**
     * Overwrites best_friend_uuids with the given list; an unregistered player matches no row and
     * nothing is stored.
     */
    public void updateBestFriends(UUID playerUUID, List<UUID> bestFriends) {
        String sql = "UPDATE player_friends SET best_friend_uuids = ? WHERE player_uuid = ?;";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, formatUUIDList(bestFriends));
            stmt.setString(2, playerUUID.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[DB] &cError updating best friends: " + e.getMessage()));
        }
    }

    // Helper method to format List<UUID> into a comma-separated String
    private String formatUUIDList(List<UUID> uuids) {
        // For example two UUIDs a and b give "a,b"; an empty list gives "", which satisfies NOT
        // NULL and parses back to an empty list.
        StringBuilder sb = new StringBuilder();
        for (UUID uuid : uuids) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(uuid.toString());
        }
        return sb.toString();
    }

    // Helper method to parse a comma-separated String into a List<UUID>
    private List<UUID> parseUUIDList(String data) {
        List<UUID> uuids = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            // String.split drops trailing empty pieces, but an inner one, as in "a,,b", reaches
            // UUID.fromString and is discarded by the catch below, so only valid UUIDs come back.
            String[] splitData = data.split(",");
            for (String uuid : splitData) {
                try {
                    uuids.add(UUID.fromString(uuid));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return uuids;
    }

    private void createEconomyTables() throws SQLException {
        // Ensure connection is not null
        if (connection == null) {
            // Thrown rather than logged so setupDatabase reports the failure through its catch.
            throw new SQLException("Database connection is not established.");
        }
        // Create money table
        String createTableQuery = "CREATE TABLE IF NOT EXISTS player_money (" +
                "uuid VARCHAR(36) PRIMARY KEY," +
                "money DOUBLE NOT NULL)";
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(createTableQuery);
        }
    }

    // Consulta el dinero de un jugador
    public double getMoney(UUID uuid) {
        // With no connection every balance reads as 0.
        if (connection == null) {
            return 0.0;
        }
        String query = "SELECT money FROM player_money WHERE uuid=?";
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setString(1, uuid.toString());
            ResultSet resultSet = statement.executeQuery();
            // A player with no row falls through to the 0.0 return below.
            if (resultSet.next()) {
                return resultSet.getDouble("money");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IllegalStateException(e); // Un 0 borraría el balance real al sumarle o guardarlo
        }
        return 0.0; // Si el jugador no tiene registros, devuelve 0
    }

    // Establece el dinero de un jugador
    public void setMoney(UUID playerUUID, double money) {
        if (connection == null) {
            return;
        }
        // Upsert: setMoney(u, 50) inserts a row for a new player, or replaces the stored amount
        // with 50 for an existing one.
        String query = "INSERT INTO player_money (uuid, money) VALUES (?, ?) ON DUPLICATE KEY UPDATE money= VALUES(money)";
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setString(1, playerUUID.toString());
            statement.setDouble(2, money);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addMoney(UUID uuid, double money) {
        if (connection == null) {
            return;
        }
        // Reads then writes, for example a balance of 100 plus -25 stores 75; there is no lower
        // bound, so the result can go negative. If getMoney throws, setMoney is never reached and
        // the stored balance is kept.
        double currentMoney = getMoney(uuid);
        setMoney(uuid, currentMoney + money);
    }

    public void saveNick(UUID playerUUID, String nick) {
        // REPLACE overwrites the row with the same uuid key. On a SQL error the nickname is only
        // logged, not kept in the map.
        if (isConnected()) {
            try {
                PreparedStatement ps = connection.prepareStatement("REPLACE INTO player_nicks (uuid, nick) VALUES (?, ?)");
                ps.setString(1, playerUUID.toString());
                ps.setString(2, nick);
                ps.executeUpdate();
                ps.close();
            } catch (SQLException e) {
                Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &cCould not save nickname to database: &4" + e.getMessage()));
            }
        } else {
            // Fallback cuando no hay conexión a la base de datos
            nickMap.put(playerUUID, nick);
        }
    }

    public String loadNick(UUID playerUUID) {
        // Returns null both when no row exists and when the query fails; when disconnected the map
        // lookup also gives null for an unknown player.
        if (isConnected()) {
            try {
                PreparedStatement ps = connection.prepareStatement("SELECT nick FROM player_nicks WHERE uuid = ?");
                ps.setString(1, playerUUID.toString());
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    String nick = rs.getString("nick");
                    rs.close();
                    ps.close();
                    return nick;
                }

                rs.close();
                ps.close();
            } catch (SQLException e) {
                Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &cCould not load nickname from database: &4" + e.getMessage()));
            }
            return null; // Return null if no nickname is found
        } else {
            // Fallback when there is no connection to the database
            return nickMap.get(playerUUID);
        }
    }

    private void createNickTable() throws SQLException {
        // setupDatabase calls this only after a successful connect, so the check matters only if
        // the connection dropped in between.
        if (isConnected()) {
            Statement statement = connection.createStatement();
            // The nick column holds at most 16 characters.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS player_nicks (uuid VARCHAR(36) NOT NULL, nick VARCHAR(16), PRIMARY KEY (uuid))");
            statement.close();
        }
    }

    public void migrateNicknamesToDatabase() {
        // Does nothing when no nicknames were buffered.
        if (isConnected() && !nickMap.isEmpty()) {
            try {
                // The batch runs in one transaction so the rows are written all or none, and the
                // map is cleared only after commit, so a failure keeps the entries for the next
                // attempt.
                connection.setAutoCommit(false); // Start a transaction

                PreparedStatement ps = connection.prepareStatement("REPLACE INTO player_nicks (uuid, nick) VALUES (?, ?)");

                for (Map.Entry<UUID, String> entry : nickMap.entrySet()) {
                    ps.setString(1, entry.getKey().toString());
                    ps.setString(2, entry.getValue());
                    ps.addBatch();
                }

                ps.executeBatch();
                connection.commit(); // Confirm the transaction
                // Restored so later single statements such as saveNick commit at once.
                connection.setAutoCommit(true); // Reenable auto-commit mode

                ps.close();
                nickMap.clear(); // Clear map after migration

                Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &8[&a✔&8] &aNicknames migrated to database"));
            } catch (SQLException e) {
                try {
                    // Undoes any rows from a partial batch; nickMap was not cleared, so the
                    // buffered nicknames are kept.
                    connection.rollback(); // Rollback the transaction in case of error
                    connection.setAutoCommit(true); // Reenable auto-commit mode
                } catch (SQLException ex) {
                    Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &8[&c●&8] &cCould not rollback transaction: &4" + ex.getMessage()));
                }
                Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &8[&c✘&8] &cCould not migrate nicknames to database: &4" + e.getMessage()));
            }
        }
    }
}
