/*
 * Tests the friends module: adding and removing friends, a capped best-friend list, blocking,
 * online status, pending requests read from player files, and reloading settings from
 * modules/friends/settings.yml. checkFriendActions holds the shared sequence and is also run by
 * DatabaseTest, so YAML and database storage face the same expectations. Each change is checked
 * twice: once where it succeeds and once where repeating it must return false.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bukkit.StandInServer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.managers.modules.FriendsManager;

class FriendsTest {

    // Amigos, mejores amigos y bloqueos: lo mismo con YAML que con base de datos
    static void checkFriendActions(FriendsManager friends, UUID player) {
        UUID friend = UUID.randomUUID();
        assertTrue(friends.addFriend(player, friend));
        // The list keeps one copy of a friend added twice.
        assertFalse(friends.addFriend(player, friend));
        assertEquals(List.of(friend), friends.getFriends(player));
        assertTrue(friends.removeFriend(player, friend));
        assertFalse(friends.removeFriend(player, friend));

        // Fills the best-friend list up to getMaxBestFriends with random UUIDs that are not
        // friends, so setBestFriend does not require a friendship here.
        for (int i = 0; i < friends.getMaxBestFriends(); i++) {
            assertTrue(friends.setBestFriend(player, UUID.randomUUID()));
        }
        assertFalse(friends.setBestFriend(player, friend));
        UUID bestFriend = friends.getBestFriends(player).get(0);
        assertTrue(friends.removeBestFriend(player, bestFriend));
        assertFalse(friends.removeBestFriend(player, bestFriend));
        // Removing one leaves the maximum minus one.
        assertEquals(friends.getMaxBestFriends() - 1, friends.getBestFriends(player).size());

        friends.addFriend(player, friend);
        // Blocking a friend also removes them from the friends list, as the next assertion
        // expects.
        assertTrue(friends.blockPlayer(player, friend));
        assertFalse(friends.blockPlayer(player, friend));
        assertEquals(List.of(), friends.getFriends(player));
        assertEquals(List.of(friend), friends.getBlockedPlayers(player));
        assertTrue(friends.unblockPlayer(player, friend));
        assertFalse(friends.unblockPlayer(player, friend));
        assertEquals(List.of(), friends.getBlockedPlayers(player));
    }

    @Test
    void friendsInYamlWithOnlineStatusAndPendingRequests() throws Exception {
        Main plugin = TestServer.start();
        FriendsManager friends = plugin.getFriendsManager();
        Player steve = StandInServer.join("Steve");
        checkFriendActions(friends, steve.getUniqueId());

        // Alex joins and quits, leaving a known but offline player.
        StandInServer.quit(StandInServer.join("Alex"));
        assertEquals("§aONLINE", friends.isPlayerOnline(steve.getUniqueId()));
        assertEquals("§cOFFLINE", friends.isPlayerOnline(new Player("Alex").getUniqueId()));

        File file = new File(plugin.getDataFolder(), "playerdata/" + steve.getUniqueId() + "_data.yml");
        FileConfiguration data = YamlConfiguration.loadConfiguration(file);
        // Written straight into Steve's YAML file: Alex's UUID and a random one no player has.
        data.set("friends-system.pending-requests", List.of(new Player("Alex").getUniqueId().toString(), UUID.randomUUID().toString()));
        data.save(file);
        // Only known players are named; the random UUID is dropped.
        assertEquals(List.of("Alex"), friends.getPendingRequests(steve.getUniqueId()));
        StandInServer.quit(steve);
        // The same list is read after Steve quits, so it does not depend on Steve being online.
        assertEquals(List.of("Alex"), friends.getPendingRequests(steve.getUniqueId()));
    }

    @Test
    void settingsAndRequestTimeAreReloaded() throws Exception {
        Main plugin = TestServer.start();
        FriendsManager friends = plugin.getFriendsManager();
        assertTrue(friends.isSystemEnabled());
        assertEquals(20, friends.getMaxFriends());
        // The default request time is 60 seconds in ticks: 60 × 20 = 1200.
        assertEquals(60L * 20L, friends.getRequestTime());

        // Captures warnings from here on, so only the bad time format below is expected.
        List<String> warnings = TestServer.warnings();
        File file = new File(plugin.getDataFolder(), "modules/friends/settings.yml");
        FileConfiguration settings = YamlConfiguration.loadConfiguration(file);
        settings.set("settings.friends-system.enabled", false);
        settings.set("settings.friends-system.max-friends", 10);
        // Each pair is a time string and its ticks: 30s gives 30×20=600, 2m gives 120×20=2400, 1h
        // gives 3600×20=72000, and the unparseable "xm" falls back to 1 minute, 1200.
        String[][] times = {{"30s", "600"}, {"2m", "2400"}, {"1h", "72000"}, {"xm", "1200"}};
        for (String[] time : times) {
            settings.set("settings.friends-system.request-time", time[0]);
            settings.save(file);
            // Each round rereads the saved file; the enabled and max-friends changes made before
            // the loop are read too.
            friends.reloadConfig();
            assertEquals(Long.parseLong(time[1]), friends.getRequestTime(), time[0]);
        }
        assertFalse(friends.isSystemEnabled());
        assertEquals(10, friends.getMaxFriends());
        assertEquals(List.of("Formato de tiempo inválido en la configuración: xm. Usando tiempo predeterminado de 1 minuto."), warnings);
    }
}
