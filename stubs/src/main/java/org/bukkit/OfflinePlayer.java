// Stand-in for Bukkit's OfflinePlayer: a player of the stand-in server known by name, with an offline-mode UUID.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {
    private final String name;

    public OfflinePlayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean hasPlayedBefore() {
        return Bukkit.known.contains(name);
    }
}
