// Stand-in del servidor de Minecraft: un jugador conectado; imprime lo que recibe
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends OfflinePlayer implements CommandSender {

    private final List<String> messages = new CopyOnWriteArrayList<>();
    private boolean op;
    private String displayName;
    private String playerListName;
    private String customName;
    private boolean customNameVisible;
    private String playerListHeader;
    private String playerListFooter;
    private Scoreboard scoreboard;

    // El UUID sale del nombre, como en un servidor en modo offline
    public Player(String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.displayName = name;
        this.playerListName = name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + getName() + "] " + message);
    }

    // Lo que el jugador ha recibido
    public List<String> getMessages() {
        return messages;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String playerListName) {
        this.playerListName = playerListName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public String getPlayerListHeader() {
        return playerListHeader;
    }

    public String getPlayerListFooter() {
        return playerListFooter;
    }

    public void setPlayerListHeaderFooter(String header, String footer) {
        this.playerListHeader = header;
        this.playerListFooter = footer;
        System.out.println("[" + getName() + "] tab: " + header + " | " + footer);
    }

    /**
     * Null until setScoreboard is called; in Bukkit a player starts on the server's main
     * scoreboard.
     */
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /**
     * Takes null without complaint, where Bukkit rejects a null scoreboard with
     * IllegalArgumentException.
     */
    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
