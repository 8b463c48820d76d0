// Stand-in del servidor de Minecraft: la base de los eventos
package org.bukkit.event;

/**
 * No HandlerList is needed here, unlike Bukkit events.
 */
public abstract class Event {
}
