// Stand-in for Bukkit's JavaPlugin: a plugin the stand-in server loads by its plugin.yml, with its data folder and config.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads a plugin from its jar's plugin.yml and layers the data folder's config.yml over the jar's
 * one.
 */
public abstract class JavaPlugin implements Plugin {
    private URLClassLoader loader;
    private File dataFolder;
    private FileConfiguration config;

    public static JavaPlugin load(URL url, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {url}, JavaPlugin.class.getClassLoader());
        Map<?, ?> description = read(loader.findResource("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.loader = loader;
        plugin.dataFolder = new File(pluginsFolder, (String) description.get("name"));
        File file = new File(plugin.dataFolder, "config.yml");
        // Config is read once here, unlike Bukkit, which reads it on first getConfig and on
        // reloadConfig.
        plugin.config = new FileConfiguration(read(file.exists() ? file.toURI().toURL() : null), read(loader.findResource("config.yml")));
        return plugin;
    }

    private static Map<?, ?> read(URL url) throws IOException {
        if (url == null) {
            return Map.of();
        }
        try (InputStream in = url.openStream()) {
            Map<?, ?> map = new Yaml().load(in);
            return map == null ? Map.of() : map;
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger(dataFolder.getName());
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = loader.findResource("config.yml").openStream()) {
                Files.copy(in, file.toPath());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }
}
