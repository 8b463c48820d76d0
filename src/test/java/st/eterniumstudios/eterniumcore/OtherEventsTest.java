/*
 * Tests the plugin's listeners and timers: tab header and footer on join, balance saving on quit,
 * AFK detection by the repeating task, the sidebar on join and world change, blocking private
 * messages, and the update notice for operators. Timed behaviour is driven by calling the
 * scheduler's tick directly, so AFK checks run without waiting. Config text is swapped through
 * TestServer.start to shorten the AFK time, turn AFK off, or point the version check at a local
 * HTTP server.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.Test;

class OtherEventsTest {

    @Test
    void joinSetsTheTabAndQuitSavesTheBalanceWithTheName() throws Exception {
        Main plugin = TestServer.start();
        UUID uuid = new Player("Steve").getUniqueId();
        plugin.getEconomyService().setBalance(uuid, 25);
        Player steve = StandInServer.join("Steve");
        assertEquals("§6§lEterniumCore", steve.getPlayerListHeader());
        assertEquals("§7Have fun!", steve.getPlayerListFooter());

        // Join already remembered 25, so setting 0 now does not change what quit writes back
        // together with the player's name.
        plugin.getEconomyService().setBalance(uuid, 0);
        StandInServer.quit(steve);
        FileConfiguration economy = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "economy.yml"));
        assertEquals(25.0, economy.getDouble(uuid + ".balance", -1));
        assertEquals("Steve", economy.getString(uuid + ".name"));
    }

    @Test
    void idlePlayerBecomesAfkAndMovingEndsIt() throws Exception {
        // AFK time is cut to 2 seconds; the task counts one second per 20 ticks.
        Main plugin = TestServer.start("time: 300", "time: 2");
        Player steve = StandInServer.join("Steve");
        // 40 ticks are two runs of the task, so the idle count reaches 2 and meets the AFK time.
        tick(40);
        assertTrue(plugin.getAfkStatus().isAFK(steve.getUniqueId()));
        assertEquals("§7You are now AFK.", last(steve));

        Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(steve));
        assertFalse(plugin.getAfkStatus().isAFK(steve.getUniqueId()));
        assertEquals("§7You are no longer AFK.", last(steve));
        // One more run would bring the count to 3 and turn AFK on again unless the move reset it
        // to 0, so this checks the reset.
        tick(20);
        assertFalse(plugin.getAfkStatus().isAFK(steve.getUniqueId()));
    }

    @Test
    void nobodyBecomesAfkWhenAfkIsDisabled() throws Exception {
        // The time is 1 second, so only the disabled flag keeps the player from turning AFK over
        // two runs.
        Main plugin = TestServer.start("time: 300", "time: 1", "enabled: true", "enabled: false");
        Player steve = StandInServer.join("Steve");
        tick(40);
        assertFalse(plugin.getAfkStatus().isAFK(steve.getUniqueId()));
    }

    @Test
    void sidebarShowsTheLinesAfterJoinAndAgainAfterAWorldChange() throws Exception {
        TestServer.start();
        Player steve = StandInServer.join("Steve");
        // Kept to show that a world change gives a new scoreboard object rather than editing the
        // old one.
        Scoreboard first = steve.getScoreboard();
        assertEquals(List.of("§7Welcome", "§eeternium.st"), sidebarLines(steve));

        Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(steve));
        assertNotSame(first, steve.getScoreboard());
        assertEquals(List.of("§7Welcome", "§eeternium.st"), sidebarLines(steve));
    }

    @Test
    void blockedSenderCannotMessageTheTarget() throws Exception {
        Main plugin = TestServer.start();
        Player steve = StandInServer.join("Steve");
        Player alex = StandInServer.join("Alex");
        Player bob = StandInServer.join("Bob");
        // Alex blocks Steve; Bob is not blocked, so only Steve's /msg to Alex is cancelled.
        plugin.getFriendsManager().blockPlayer(alex.getUniqueId(), steve.getUniqueId());

        PlayerCommandPreprocessEvent blocked = new PlayerCommandPreprocessEvent(steve, "/msg Alex hi");
        Bukkit.getPluginManager().callEvent(blocked);
        assertTrue(blocked.isCancelled());
        assertEquals("§cNo puedes enviar mensajes a este jugador, ya que te ha bloqueado.", last(steve));

        PlayerCommandPreprocessEvent allowed = new PlayerCommandPreprocessEvent(bob, "/msg Alex hi");
        Bukkit.getPluginManager().callEvent(allowed);
        assertFalse(allowed.isCancelled());
    }

    @Test
    void operatorIsToldOfANewerVersion() throws Exception {
        // Port 0 lets the system pick a free port, which then replaces the update address in the
        // config.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/version", exchange -> {
            // The body carries a trailing newline, while the expected notice shows just 2.0.
            byte[] body = "2.0\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            TestServer.start("localhost:8080/eterniumcore", "localhost:" + server.getAddress().getPort());
            StandInServer.op("Steve");
            Player steve = StandInServer.join("Steve");
            Player alex = StandInServer.join("Alex");
            String told = "§eA new version of EterniumCore is available: §a2.0";
            // Waits up to 100 × 50 ms, about 5 seconds, for the notice before asserting.
            for (int i = 0; i < 100 && !steve.getMessages().contains(told); i++) {
                Thread.sleep(50);
            }
            assertTrue(steve.getMessages().contains(told));
            // Alex is not an operator and gets no notice.
            assertFalse(alex.getMessages().contains(told));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server bound to its
            // port.
            server.stop(0);
        }
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each call advances the scheduler by one tick, so repeating tasks run when their
            // period comes round.
            Bukkit.getScheduler().tick();
        }
    }

    private static String last(Player player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    private static List<String> sidebarLines(Player player) {
        Objective sidebar = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        // Every sidebar must carry this title; the names of its score entries are the lines
        // returned.
        assertEquals("§6§lEternium", sidebar.getDisplayName());
        return new ArrayList<>(sidebar.getScores().keySet());
    }
}
