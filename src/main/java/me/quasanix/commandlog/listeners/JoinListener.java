/*
 * On each join, asynchronously inserts a players row with notification off for the joining player;
 * for a returning player the uuid primary key rejects the insert, so the existing enabled value
 * stays.
 */
package me.quasanix.commandlog.listeners;

import me.quasanix.commandlog.CommandLog;
import me.quasanix.sqlitelib.Database;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {
    private final Database database;

    public JoinListener(Database database) {
        this.database = database;
    }

    @EventHandler
    private void onJoin(PlayerJoinEvent event) {
        String statement = "INSERT INTO players (uuid, enabled) VALUES ('" + event.getPlayer().getUniqueId().toString() + "', 0)";
        CommandLog.newChain().async(() -> this.database.executeStatement(statement)).execute();
    }
}
