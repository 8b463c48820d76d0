/*
 * Tests message lookup: texts from the configured language file, a "§c[!]" placeholder for missing
 * keys, message lists, reloading after the file changes, and per-player languages. Config changes
 * choose the server language, and English is used when a code is invalid or has no bundled file.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import st.eterniumstudios.eterniumcore.managers.lang.LanguageManager;

class LanguageTest {

    @Test
    void messagesListsMissingKeysAndReload() throws Exception {
        Main plugin = TestServer.start();
        LanguageManager lang = plugin.getLangsManager();
        assertEquals("&7You are now AFK.", lang.getMessage("afk-on"));
        // A missing key gives the colored placeholder, and as a list a one-element list holding
        // it.
        assertEquals("§c[!]", lang.getMessage("missing"));
        assertEquals(List.of("§c[!]"), lang.getMessageList("missing"));

        File langFile = new File(plugin.getDataFolder(), "lang/en_EN.yml");
        // Appends a new list key to the saved file; it only shows up after reloadLanguage.
        Files.writeString(langFile.toPath(), "rules:\n  - One\n  - Two\n", StandardOpenOption.APPEND);
        lang.reloadLanguage();
        assertEquals(List.of("One", "Two"), lang.getMessageList("rules"));
    }

    @Test
    void configuredLanguageWithEnglishAsFallBack() throws Exception {
        Main spanish = TestServer.start("lang: en_EN", "lang: es_ES");
        assertEquals("&7Ahora estás AFK.", spanish.getLangsManager().getMessage("afk-on"));

        List<String> warnings = TestServer.warnings();
        Main invalid = TestServer.start("lang: en_EN", "lang: xx");
        // "xx" is refused with a warning naming the default en_EN.yml.
        assertEquals(List.of("Invalid language code: xx. Setting the default: en_EN.yml ."), warnings);
        assertEquals("&7You are now AFK.", invalid.getLangsManager().getMessage("afk-on"));
        // fr_FR has no bundled file, so English text is used.
        Main unbundled = TestServer.start("lang: en_EN", "lang: fr_FR");
        assertEquals("&7You are now AFK.", unbundled.getLangsManager().getMessage("afk-on"));
    }

    @Test
    void playerLanguageAndLanguageExists() throws Exception {
        LanguageManager lang = TestServer.start().getLangsManager();
        Player steve = StandInServer.join("Steve");
        lang.setPlayerLanguage(steve, "es_ES");
        assertEquals("&7Ahora estás AFK.", lang.getMessage(steve, "afk-on"));
        lang.setPlayerLanguage(steve, "fr_FR");
        // Unlike the server setting, a player language with no file gives null rather than
        // English.
        assertNull(lang.getMessage(steve, "afk-on"));
        // languageExists takes a two-letter code here; "es" is bundled and "fr" is not.
        assertTrue(lang.languageExists("es"));
        assertFalse(lang.languageExists("fr"));
    }
}
