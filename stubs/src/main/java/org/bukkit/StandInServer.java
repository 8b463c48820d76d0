// Stand-in del servidor de Minecraft: hace la parte del servidor y nada más.
// Lee plugin.yml, crea el plugin con su carpeta de datos, lo habilita y toma líneas de consola de la entrada estándar.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

public class StandInServer {

    private static final Set<String> ops = new HashSet<>();

    // El servidor empieza de cero y habilita el plugin de plugin.yml en <pluginsFolder>/<nombre>
    public static JavaPlugin enable(File pluginsFolder) throws ReflectiveOperationException {
        Bukkit.online.clear();
        Bukkit.known.clear();
        Bukkit.pluginManager = new PluginManager();
        Bukkit.scheduler = new BukkitScheduler();
        ops.clear();
        PluginDescriptionFile description = new PluginDescriptionFile(StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, description.getName()), description);
        plugin.onEnable();
        return plugin;
    }

    public static Player join(String name) {
        Player player = new Player(name);
        player.setOp(ops.contains(name));
        Bukkit.online.put(player.getUniqueId(), player);
        Bukkit.known.put(player.getUniqueId(), player);
        Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public static void op(String name) {
        ops.add(name);
        Player player = Bukkit.getPlayer(name);
        if (player != null) {
            player.setOp(true);
        }
    }

    public static void quit(Player player) {
        Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
        Bukkit.online.remove(player.getUniqueId());
    }

    public static void main(String[] args) throws Exception {
        JavaPlugin plugin = enable(new File("plugins"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // 20 ticks por segundo mientras no llegan líneas
        for (String line = ""; !line.equals("stop"); ) {
            // A tick runs only when 50 ms pass with no line, so bursts of console input hold back
            // every scheduled task, unlike a server that keeps ticking at its own rate.
            line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                Bukkit.getScheduler().tick();
                line = "";
            } else {
                command(line.trim().split(" ", 3));
            }
        }
        plugin.onDisable();
    }

    private static void command(String[] words) {
        if (words[0].isEmpty() || words[0].equals("stop")) {
            return;
        }
        if (words.length < 2 || words[0].equals("chat") && words.length < 3) {
            System.out.println("Usage: join|op|move|quit|board NAME, world NAME WORLD, chat NAME TEXT, stop");
            return;
        }
        if (words[0].equals("join")) {
            join(words[1]);
            return;
        }
        if (words[0].equals("op")) {
            op(words[1]);
            return;
        }
        Player player = Bukkit.getPlayer(words[1]);
        if (player == null) {
            System.out.println(words[1] + " is not online");
            return;
        }
        switch (words[0]) {
            case "move" -> Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(player));
            case "world" -> Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(player));
            case "quit" -> quit(player);
            case "chat" -> chat(player, words[2]);
            case "board" -> board(player);
            default -> System.out.println("Unknown command: " + words[0]);
        }
    }

    private static void chat(Player player, String text) {
        if (!text.startsWith("/")) {
            System.out.println("<" + player.getName() + "> " + text);
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
        Bukkit.getPluginManager().callEvent(event);
        System.out.println(player.getName() + " issued " + text + (event.isCancelled() ? " (cancelled)" : ""));
    }

    private static void board(Player player) {
        Objective objective = player.getScoreboard() == null ? null : player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            System.out.println(player.getName() + " has no sidebar");
            return;
        }
        System.out.println("[" + player.getName() + "] sidebar: " + objective.getDisplayName());
        objective.getScores().forEach((line, score) -> System.out.println("  " + score.getScore() + " " + line));
    }
}
