package st.eterniumstudios.eterniumcore.config;

// Configuración propia de un módulo (FriendsManager guarda una, aún sin uso)
public class CustomConfig {
}
