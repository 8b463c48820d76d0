// Stand-in del servidor de Minecraft: quien recibe mensajes
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
