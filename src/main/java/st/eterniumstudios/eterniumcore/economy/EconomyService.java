/*
 * Keeps each player's balance and last seen name in economy.yml in the data folder, read once when
 * built and rewritten whole after every change. UUID text has no dots, so each UUID is one section
 * holding name and balance.
 */
package st.eterniumstudios.eterniumcore.economy;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class EconomyService {

    private final File economyFile;
    private final FileConfiguration economyConfig; // Por cada UUID: name y balance

    public EconomyService(Main plugin) {
        this.economyFile = new File(plugin.getDataFolder(), "economy.yml");
        this.economyConfig = YamlConfiguration.loadConfiguration(economyFile);
    }

    // Crear la cuenta del jugador (balance 0) si no existe y mantener su nombre al día
    public void loadOrCreatePlayerData(UUID uuid, String name) {
        // Only a missing balance is set to 0.0, so a returning player with 50.0 keeps it while the
        // name is overwritten.
        if (!economyConfig.contains(uuid + ".balance")) {
            economyConfig.set(uuid + ".balance", 0.0);
        }
        economyConfig.set(uuid + ".name", name);
        save();
    }

    public double getBalance(UUID uuid) {
        // An unknown UUID or a value that is not a number gives 0.0.
        return economyConfig.getDouble(uuid + ".balance", 0.0);
    }

    public void setBalance(UUID uuid, double balance) {
        economyConfig.set(uuid + ".balance", balance);
        save();
    }

    // Guardar economy.yml
    private void save() {
        try {
            economyConfig.save(economyFile);
        } catch (IOException e) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &cCould not save economy.yml: &4" + e.getMessage()));
        }
    }
}
