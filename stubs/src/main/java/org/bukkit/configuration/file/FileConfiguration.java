// Stand-in for Bukkit's FileConfiguration: dotted keys looked up in YAML maps, the first that holds a value wins.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {
    private final Map<?, ?>[] layers;

    public FileConfiguration(Map<?, ?>... layers) {
        this.layers = layers;
    }

    private Object get(String path) {
        for (Map<?, ?> layer : layers) {
            Object value = layer;
            for (String key : path.split("\\.")) {
                value = value instanceof Map<?, ?> map ? map.get(key) : null;
            }
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }
}
