package st.eterniumstudios.eterniumcore.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.mysql.DatabaseManager;

public class EconomyManager {

    private final Main plugin;
    /**
     * A missing entry means no balance was read, and saveBalance then writes nothing.
     */
    private final Map<UUID, Double> balances = new HashMap<>(); // Balance de cada jugador conectado

    public EconomyManager(Main plugin) {
        this.plugin = plugin;
    }

    // Cargar el balance desde la base de datos si está conectada, si no desde economy.yml
    public void loadBalance(UUID uuid) {
        DatabaseManager databaseManager = plugin.getDatabaseManager();
        try {
            balances.put(uuid, databaseManager.isConnected() ? databaseManager.getMoney(uuid) : plugin.getEconomyService().getBalance(uuid));
        } catch (IllegalStateException e) {
            // Sin balance leído no se guarda nada al salir, para no borrar el real
        }
    }

    // Guardar el balance del mismo modo y olvidarlo
    public void saveBalance(UUID uuid) {
        // The entry is removed before writing, so a second save for the same player writes
        // nothing.
        Double balance = balances.remove(uuid);
        if (balance == null) {
            return;
        }
        DatabaseManager databaseManager = plugin.getDatabaseManager();
        // The store is chosen again here, so if the connection changed since loadBalance, the
        // balance goes to the other store.
        if (databaseManager.isConnected()) {
            databaseManager.setMoney(uuid, balance);
        } else {
            plugin.getEconomyService().setBalance(uuid, balance);
        }
    }
}
