/*
 * Integration tests that start the plugin against a live database and check connection setup,
 * table creation, nickname migration, money, friends lists and the move of YAML data into the
 * database. Each test builds a fresh plugin through TestServer.start, often with config text
 * swapped so UseDatabase is true and a given Database type is chosen. It then asserts on
 * DatabaseManager results, on captured standard output, and on rows read through a separate JDBC
 * connection. failNext swaps the plugin's private connection for a proxy that fails one query, to
 * check that a failed read never overwrites stored data. All tests share one schema, so each uses
 * fresh player names from TestServer.newName to avoid clashing rows.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.managers.modules.FriendsManager;
import st.eterniumstudios.eterniumcore.mysql.DatabaseManager;

// Necesita MariaDB en localhost:3306 con base de datos, usuario y contraseña 'eternium' (.ci/run lo prepara)
class DatabaseTest {

    /**
     * Kept so releaseConsole can put the real stream back after each test.
     */
    private final PrintStream standardOut = System.out;
    /**
     * Collects everything printed to standard output, where the console command sender writes, so
     * tests can search it for lines such as "Database activated".
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeEach
    void captureConsole() {
        // The buffer is not cleared inside a test, so later contains checks also see output
        // printed earlier in the same test.
        System.setOut(new PrintStream(console, true));
    }

    @AfterEach
    void releaseConsole() {
        System.setOut(standardOut);
    }

    /**
     * Each pair replaces text in the bundled config.yml: the first turns UseDatabase on, the
     * second picks the type, e.g. "sql" turns "Database: mysql" into "Database: sql".
     */
    private static Main startWith(String type) throws Exception {
        return TestServer.start("UseDatabase: false", "UseDatabase: true", "Database: mysql", "Database: " + type);
    }

    /**
     * A connection separate from the plugin's own, used to prepare and inspect tables directly.
     */
    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/eternium", "eternium", "eternium");
    }

    @Test
    void bothTypesConnectCreateTheTablesAndCloseOnStop() throws Exception {
        // Both accepted type values must give the same result.
        for (String type : List.of("mysql", "sql")) {
            try (Connection connection = connect()) {
                // Dropping the tables first proves that setup creates them rather than finding
                // them left from an earlier run.
                connection.createStatement().execute("DROP TABLE IF EXISTS player_nicks, player_money, player_friends");
            }
            Main plugin = startWith(type);
            assertTrue(plugin.getDatabaseManager().isConnected(), type);
            assertTrue(console.toString().contains("Database activated"), type);
            try (Connection connection = connect()) {
                ResultSet tables = connection.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.tables "
                        + "WHERE table_schema = 'eternium' AND table_name IN ('player_nicks', 'player_money', 'player_friends')");
                tables.next();
                // The count is 3 only when all three named tables exist in this schema.
                assertEquals(3, tables.getInt(1), type);
            }
            // Disabling must close the connection, seen as isConnected turning false.
            plugin.onDisable();
            assertFalse(plugin.getDatabaseManager().isConnected(), type);
        }
    }

    @Test
    void disabledInvalidTypeAndFailedConnectionLeaveItUnconnected() throws Exception {
        // With no changes UseDatabase stays false, so nothing connects.
        assertFalse(TestServer.start().getDatabaseManager().isConnected());
        assertTrue(console.toString().contains("Database disabled"));
        // "oracle" is neither accepted type, so setup refuses it.
        assertFalse(startWith("oracle").getDatabaseManager().isConnected());
        assertTrue(console.toString().contains("Invalid database type in configuration file. Use 'mysql' or 'sql'."));
        // Only the password differs from a working config, so this case isolates a failed login.
        assertFalse(TestServer.start("UseDatabase: false", "UseDatabase: true", "password: eternium", "password: wrong").getDatabaseManager().isConnected());
        assertTrue(console.toString().contains("Could not connect to database"));
    }

    @Test
    void nicknamesKeptInMemoryAreMovedToTheDatabaseAndShownOnJoin() throws Exception {
        Main plugin = TestServer.start();
        DatabaseManager database = plugin.getDatabaseManager();
        String name = TestServer.newName();
        UUID uuid = new Player(name).getUniqueId();
        database.saveNick(uuid, "Hero");
        assertEquals("Hero", database.loadNick(uuid));

        // Turning UseDatabase on and rerunning setupDatabase on the same manager is what moves the
        // stored nicknames into the tables.
        plugin.getConfig().set("UseDatabase", true);
        database.setupDatabase();
        assertTrue(console.toString().contains("Nicknames migrated to database"));
        assertEquals("Hero", database.loadNick(uuid));
        database.saveNick(uuid, "Legend");
        assertEquals("Legend", database.loadNick(uuid));

        // Joining after the migration must apply the database nick to all three name fields.
        Player player = StandInServer.join(name);
        assertEquals(List.of("Legend", "Legend", "Legend"), List.of(player.getDisplayName(), player.getPlayerListName(), player.getCustomName()));
        assertTrue(player.isCustomNameVisible());

        // Un nick demasiado largo hace fallar la migración; lo escrito después se confirma igual
        plugin.getConfig().set("UseDatabase", false);
        // Back to memory storage first, so the over-long nick is only met by the migration on the
        // next setup.
        database.setupDatabase();
        database.saveNick(uuid, "AFarTooLongNickname");
        plugin.getConfig().set("UseDatabase", true);
        database.setupDatabase();
        assertTrue(console.toString().contains("Could not migrate nicknames to database"));
        // Saved after the failed migration; it must survive onDisable and be read by a new plugin
        // instance using the sql type.
        database.saveNick(uuid, "Champion");
        plugin.onDisable();
        assertEquals("Champion", startWith("sql").getDatabaseManager().loadNick(uuid));
    }

    @Test
    void moneyAndTheBalanceOfAPlayerWhoJoinsAndQuits() throws Exception {
        Main plugin = startWith("sql");
        DatabaseManager database = plugin.getDatabaseManager();
        String name = TestServer.newName();
        UUID uuid = new Player(name).getUniqueId();
        // A player with no row reads as 0.0.
        assertEquals(0.0, database.getMoney(uuid));
        database.setMoney(uuid, 10);
        // addMoney adds to the stored amount: 10 then 5 gives 15.
        database.addMoney(uuid, 5);
        assertEquals(15.0, database.getMoney(uuid));

        Player player = StandInServer.join(name);
        database.setMoney(uuid, 0);
        // Join loaded 15 into memory and the direct setMoney(0) does not change that copy, so quit
        // writes 15 back.
        StandInServer.quit(player);
        assertEquals(15.0, database.getMoney(uuid));

        // Si falla la lectura del balance no se pisa el real, ni al sumar ni al salir
        failNext(database, "SELECT money");
        // With the read failing, addMoney throws instead of adding 5 to an unknown amount.
        assertThrows(IllegalStateException.class, () -> database.addMoney(uuid, 5));
        failNext(database, "SELECT money");
        // This time the failed read hits the balance load during join; EconomyManager stores
        // nothing, and the player still gets only the welcome message.
        player = StandInServer.join(name);
        assertEquals(List.of("§aWelcome to the server, §e" + name + "§a!"), player.getMessages());
        StandInServer.quit(player);
        // With no balance remembered, quit writes nothing, so the stored 15 stays.
        assertEquals(15.0, database.getMoney(uuid));
        plugin.onDisable();
    }

    // Un error pasajero: falla la próxima consulta de la conexión del plugin que empieza por sql
    private static void failNext(DatabaseManager database, String sql) throws Exception {
        // The private connection field is read by reflection so the proxy can forward calls to it.
        Field field = DatabaseManager.class.getDeclaredField("connection");
        field.setAccessible(true);
        Connection real = (Connection) field.get(database);
        // The proxy implements only Connection; every call except a matching prepareStatement goes
        // to the real connection.
        field.set(database, Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            // Matched by prefix, e.g. "SELECT money" matches any statement that starts with it;
            // only prepareStatement calls are checked.
            if (method.getName().equals("prepareStatement") && ((String) args[0]).startsWith(sql)) {
                // The real connection is put back before throwing, so exactly one call fails and
                // later calls work normally.
                field.set(database, real);
                throw new SQLException("Connection reset");
            }
            try {
                return method.invoke(real, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers see the underlying SQLException or
                // other error, as with a direct call.
                throw e.getCause();
            }
        }));
    }

    @Test
    void friendsThroughTheDatabaseWithPendingRequests() throws Exception {
        // Runs the shared friend checks from FriendsTest with the "mysql" type, so database
        // storage must behave as YAML does.
        Main plugin = startWith("mysql");
        Player player = StandInServer.join(TestServer.newName());
        FriendsTest.checkFriendActions(plugin.getFriendsManager(), player.getUniqueId());

        Player requester = StandInServer.join(TestServer.newName());
        try (Connection connection = connect();
             PreparedStatement update = connection.prepareStatement("UPDATE player_friends SET pending_requests = ? WHERE player_uuid = ?")) {
            // Written straight into the row: one known requester and one random UUID that matches
            // no player.
            update.setString(1, requester.getUniqueId() + "," + UUID.randomUUID());
            update.setString(2, player.getUniqueId().toString());
            update.executeUpdate();
        }
        // Only the requester is listed by name; the unknown UUID is left out.
        assertEquals(List.of(requester.getName()), plugin.getFriendsManager().getPendingRequests(player.getUniqueId()));

        // Si falla la lectura de una lista no se pisa la guardada
        DatabaseManager database = plugin.getDatabaseManager();
        FriendsManager friends = plugin.getFriendsManager();
        UUID uuid = requester.getUniqueId();
        UUID friend = UUID.randomUUID();
        UUID blocked = UUID.randomUUID();
        database.addFriend(uuid, friend);
        friends.setBestFriend(uuid, friend);
        friends.blockPlayer(uuid, blocked);
        failNext(database, "SELECT friend_uuids");
        // Each failNext targets the SELECT of one list, so the matching change throws.
        assertThrows(IllegalStateException.class, () -> database.addFriend(uuid, UUID.randomUUID()));
        failNext(database, "SELECT best_friend_uuids");
        assertThrows(IllegalStateException.class, () -> friends.setBestFriend(uuid, UUID.randomUUID()));
        failNext(database, "SELECT blocked_uuids");
        assertThrows(IllegalStateException.class, () -> friends.blockPlayer(uuid, UUID.randomUUID()));
        // Each list still holds only its first entry, so no failed call replaced it.
        assertEquals(List.of(friend), friends.getFriends(uuid));
        assertEquals(List.of(friend), friends.getBestFriends(uuid));
        assertEquals(List.of(blocked), friends.getBlockedPlayers(uuid));
        plugin.onDisable();
    }

    @Test
    void migrationMovesAnOfflinePlayersYamlListsIntoTheDatabase() throws Exception {
        Main plugin = TestServer.start();
        FriendsManager friends = plugin.getFriendsManager();
        // Without a database the migration returns false.
        assertFalse(friends.migrateToDatabase());
        Player player = StandInServer.join(TestServer.newName());
        UUID friend = UUID.randomUUID();
        UUID bestFriend = UUID.randomUUID();
        UUID blocked = UUID.randomUUID();
        friends.addFriend(player.getUniqueId(), friend);
        friends.setBestFriend(player.getUniqueId(), bestFriend);
        friends.blockPlayer(player.getUniqueId(), blocked);
        // After quitting the player is offline, so the migration has to work from the player's
        // stored YAML lists.
        StandInServer.quit(player);

        plugin.getConfig().set("UseDatabase", true);
        plugin.getDatabaseManager().setupDatabase();
        // With the database on, the migration returns true and the same three lists come back from
        // it.
        assertTrue(friends.migrateToDatabase());
        assertEquals(List.of(friend), friends.getFriends(player.getUniqueId()));
        assertEquals(List.of(bestFriend), friends.getBestFriends(player.getUniqueId()));
        assertEquals(List.of(blocked), friends.getBlockedPlayers(player.getUniqueId()));
        plugin.onDisable();
    }
}
