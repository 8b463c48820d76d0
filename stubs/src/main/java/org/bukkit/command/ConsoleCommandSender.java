// Stand-in del servidor de Minecraft: la consola escribe en la salida estándar
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(String message) {
        // Prints the text as given to standard output, unlike a real server console.
        System.out.println(message);
    }
}
