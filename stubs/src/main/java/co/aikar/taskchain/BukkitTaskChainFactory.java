// Stand-in for TaskChain's BukkitTaskChainFactory: the factory for chains that run on the stand-in server.
package co.aikar.taskchain;

import org.bukkit.plugin.Plugin;

public final class BukkitTaskChainFactory {
    public static TaskChainFactory create(Plugin plugin) {
        return new TaskChainFactory();
    }
}
