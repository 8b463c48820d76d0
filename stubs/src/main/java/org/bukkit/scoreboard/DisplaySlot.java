// Stand-in del servidor de Minecraft: dónde se muestra un objetivo
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
