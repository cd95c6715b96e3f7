// Stand-in for Bukkit's PluginManager: hands a plugin's listeners to the stand-in server.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
}
