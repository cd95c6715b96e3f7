// Stand-in for Bukkit's Plugin: what other code asks of a plugin of the stand-in server.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    Logger getLogger();

    File getDataFolder();
}
