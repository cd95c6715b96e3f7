/*
 * Runs at monitor priority on each player command. If the sender's players row has enabled set to
 * 1, every online player holding cmdlog.notify gets the configured message, with the sender's name
 * and the raw command line filled in. Then, if the sender holds cmdlog.log, the command is stored
 * with the current Unix time.
 */
package me.quasanix.commandlog.listeners;

import me.quasanix.commandlog.CommandLog;
import me.quasanix.sqlitelib.Database;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public final class CommandListener implements Listener {
    private final Database database;

    private final String configNotifyMessage;

    public CommandListener(final FileConfiguration config, final Database database) {
        this.database = database;

        this.configNotifyMessage = config.getString("notify.message");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    private void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();

        // This lookup runs synchronously inside the event handler, unlike the insert below, which
        // goes through a task chain.
        if (checkNotifyEnabled(player)) {
            for (Player receivingPlayer : Bukkit.getOnlinePlayers()) {
                if (receivingPlayer.hasPermission("cmdlog.notify")) {
                    String msg = this.configNotifyMessage.replace("%player%", player.getName()).replace("%command%", event.getMessage());
                    receivingPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                }
            }
        }

        if (player.hasPermission("cmdlog.log")) {
            // Double single quotes so the command text stays inside the SQL string literal
            String escapedCommand = event.getMessage().replace("'", "''");
            // uuid comes from the player's UUID and date from SQLite's current epoch seconds,
            // matching the column layout created at startup.
            String statement = "INSERT INTO commands (uuid, command, date) VALUES ('" + player.getUniqueId().toString() + "', '" + escapedCommand + "', strftime('%s', 'now'))";
            CommandLog.newChain()
                    .async(() -> this.database.executeStatement(statement))
                    .execute();
        }
    }

    private boolean checkNotifyEnabled(Player player) {
        String selectStatement = "SELECT * FROM players WHERE uuid = '" + player.getUniqueId() + "'";
        Object queriedValue = this.database.queryValue(selectStatement, "enabled");
        // A missing row gives null and counts as disabled.
        return queriedValue != null && (int) queriedValue == 1;
    }
}
