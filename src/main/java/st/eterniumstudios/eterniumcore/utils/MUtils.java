package st.eterniumstudios.eterniumcore.utils;

import net.md_5.bungee.api.ChatColor;

public class MUtils {

    // Traducir los códigos de color con '&' a colores
    public static String getMColor(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
