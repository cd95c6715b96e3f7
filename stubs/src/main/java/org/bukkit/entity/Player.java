// Stand-in for Bukkit's Player: an online player of the stand-in server with the permissions given at join.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
    private final List<String> permissions;

    public Player(String name, List<String> permissions) {
        super(name);
        this.permissions = permissions;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + getName() + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
