// Stand-in del servidor de Minecraft: lo que dice plugin.yml
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> data;

    /**
     * Unlike Bukkit, missing name, version or main is not rejected.
     */
    public PluginDescriptionFile(InputStream stream) {
        this.data = new Yaml().load(stream);
    }

    public String getName() {
        return String.valueOf(data.get("name"));
    }

    public String getVersion() {
        return String.valueOf(data.get("version"));
    }

    public String getMain() {
        return String.valueOf(data.get("main"));
    }
}
