package st.eterniumstudios.eterniumcore.events;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.economy.EconomyService;
import st.eterniumstudios.eterniumcore.mysql.DatabaseManager;

/**
 * Bukkit listener for join, quit, move, world change and command preprocessing; join is handled
 * twice, once here and once in onJoinScoreModule, and Bukkit gives no fixed order between the two.
 */
public class OtherEvents implements Listener {

    private Main plugin;
    private EconomyService economyService;

    public OtherEvents(Main plugin) {
        this.plugin = plugin;
    }

    // Evento al unirse al servidor
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        UUID uuid = p.getUniqueId();
        plugin.getTabModule().updateTab(p);

        // Verificar actualizaciones si es OP
        if (event.getPlayer().isOp()) {
            // Comprobar actualizaciones desde UpdateChecker
            plugin.getUpdateChecker().checkForUpdate(event.getPlayer());
        }

        // Cargar nickname desde la base de datos si existe y está conectado a la base de datos
        DatabaseManager databaseManager = plugin.getDatabaseManager();
        // The stored nickname is only read while the database is connected; with no connection the
        // player keeps the default names.
        if (databaseManager.isConnected()) {
            String nick = databaseManager.loadNick(event.getPlayer().getUniqueId());
            // A null nick means nothing is stored, so the display, list and custom names are left
            // as they are.
            if (nick != null) {
                event.getPlayer().setDisplayName(nick);
                event.getPlayer().setPlayerListName(nick);
                event.getPlayer().setCustomName(nick);
                event.getPlayer().setCustomNameVisible(true);
            }
        }

        // Cargar el balance del jugador con respecto al tipo de base de datos
        plugin.getEconomyManager().loadBalance(p.getUniqueId());

        // Inicializar o cargar datos del jugador en el EconomyService
        plugin.getEconomyService().loadOrCreatePlayerData(event.getPlayer().getUniqueId(), event.getPlayer().getName());

        // Registrar jugador en el DatabaseManager si está conectado
        if (databaseManager.isConnected()) {
            // The player is registered in the database only after the balance and economy data
            // have been loaded.
            databaseManager.registerPlayer(uuid);
        }

        // Configurar el estado AFK inicial
        plugin.getAfkStatus().setAFK(event.getPlayer().getUniqueId(), false);
        plugin.getExtrasManager().onPlayerJoin(event.getPlayer());	
    }

    // Evento al salir del servidor
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Guardar el balance del jugador en la base de datos o archivo según corresponda
        plugin.getEconomyManager().saveBalance(player.getUniqueId());
    }

    // Evento al mover al jugador
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Verificar si el sistema de AFK está habilitado
        if (!plugin.getConfigManager().isAFKEnabled()) {
            // With AFK disabled, movement neither clears AFK nor refreshes activity.
            return; // Si el sistema de AFK no está habilitado, salir del método
        }

        // Bukkit also fires PlayerMoveEvent for head rotation, so turning the camera alone counts
        // as activity.
        Player player = event.getPlayer();

        // Si el jugador se movió y está marcado como AFK, desmarcarlo como AFK
        if (plugin.getAfkStatus().isAFK(player.getUniqueId())) {
            // The flag is read from the AFK status store but cleared through the AFK manager,
            // which takes the Player.
            plugin.getAfkManager().setAFK(player, false);
        }

        // Actualizar la actividad del jugador para reiniciar el timer de AFK
        plugin.getAfkManager().updatePlayerActivity(player);
    }

    // Evento para el módulo de Scoreboard al cambiar de mundo
    @EventHandler
    public void onChangeWorldScoreModule(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        // On a world change the scoreboard is built again and then reloaded, in that order.
        plugin.getScoreboardModule().createScoreboard(player); // Recrear el scoreboard

        plugin.getScoreboardModule().reloadScoreboard(player); // Recargar el scoreboard
    }

    // Evento para el módulo de Scoreboard al unirse al servidor
    @EventHandler
    public void onJoinScoreModule(PlayerJoinEvent event) {
        // Crear el scoreboard del jugador al unirse al servidor
        plugin.getScoreboardModule().createScoreboard(event.getPlayer());
    }
    
    /**
     * Runs for every command before it executes; only a first token of exactly "/msg" is checked,
     * in any letter case.
     */
    @EventHandler
    public void onPrivateMessage(PlayerCommandPreprocessEvent event) {
        // Obtener el comando escrito por el jugador
        String[] args = event.getMessage().split(" ");

        // Verificar si el comando es para enviar un PM
        if (args[0].equalsIgnoreCase("/msg") && args.length > 1) {
            Player sender = event.getPlayer();
            // Bukkit.getPlayer looks up online players only; with no match the block check is
            // skipped and the command goes through.
            Player target = Bukkit.getPlayer(args[1]);  // Obtener el jugador al que se quiere enviar el mensaje

            // Verificar si el jugador está bloqueado
            if (target != null && plugin.getFriendsManager().getBlockedPlayers(target.getUniqueId()).contains(sender.getUniqueId())) {
                // The check uses the target's blocked list, so only a target who blocked the
                // sender stops the message.
                sender.sendMessage(ChatColor.RED + "No puedes enviar mensajes a este jugador, ya que te ha bloqueado.");
                event.setCancelled(true);  // Cancelar el mensaje
            }
        }
    }
}
