// Stand-in del servidor de Minecraft: una clase que escucha eventos
package org.bukkit.event;

public interface Listener {
}
