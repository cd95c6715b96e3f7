/*
 * Plugin entry point: it opens the SQLite log database and creates the commands and players
 * tables. It prunes old command rows, adds a players row for every offline player the server
 * knows, and registers the command listener, the join listener and the cmdlog command. One static
 * task-chain factory, created first in onEnable, is shared through newChain so that other classes
 * can run database work off the main thread. onDisable closes the connection opened here.
 */
package me.quasanix.commandlog;

import co.aikar.commands.PaperCommandManager;
import co.aikar.taskchain.BukkitTaskChainFactory;
import co.aikar.taskchain.TaskChain;
import co.aikar.taskchain.TaskChainFactory;

import java.util.ArrayList;
import java.util.Collection;

import me.quasanix.commandlog.commands.MainCommand;
import me.quasanix.commandlog.listeners.CommandListener;
import me.quasanix.commandlog.listeners.JoinListener;
import me.quasanix.sqlitelib.Database;
import me.quasanix.sqlitelib.SQLiteLib;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public final class CommandLog extends JavaPlugin {
    /**
     * Static so newChain can be called from any class without a plugin reference; it is null until
     * onEnable runs, so newChain must not be called before then.
     */
    private static TaskChainFactory taskChainFactory;
    private Database database;

    public static <T> TaskChain<T> newChain() {
        return taskChainFactory.newChain();
    }

    @Override
    public void onEnable() {
        taskChainFactory = BukkitTaskChainFactory.create(this);

        // date holds Unix seconds, as written by strftime('%s', 'now') in the command listener.
        String createCommandsStatement = "CREATE TABLE IF NOT EXISTS commands (id integer PRIMARY KEY, uuid text NOT NULL, command text NOT NULL, date integer NOT NULL);";
        this.database = SQLiteLib.loadDatabase(this, "log", createCommandsStatement);

        String createPlayersStatement = "CREATE TABLE IF NOT EXISTS players (uuid text PRIMARY KEY, enabled integer NOT NULL);";
        this.database.executeStatement(createPlayersStatement);

        int deletionDays = getConfig().getInt("automatic-log-delete");
        if (deletionDays > 0) {
            // Example: with automatic-log-delete set to 30, rows dated at or before the epoch
            // second of 30 days ago are removed; zero or a negative value turns pruning off.
            String deleteStatement = "DELETE FROM commands WHERE date <= strftime('%s', datetime('now', '-" + deletionDays + " days'))";
            database.executeStatement(deleteStatement);
        }

        registerAllPlayers();
        this.saveDefaultConfig();

        Bukkit.getPluginManager().registerEvents(new CommandListener(this.getConfig(), this.database), this);
        Bukkit.getPluginManager().registerEvents(new JoinListener(this.database), this);

        PaperCommandManager commandManager = new PaperCommandManager(this);

        commandManager.enableUnstableAPI("help");

        commandManager.registerCommand(new MainCommand(this.getConfig(), this.database));

        commandManager.getCommandCompletions().registerCompletion("allPlayers", c -> {
            Collection<String> values = new ArrayList<>();
            for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
                values.add(player.getName());
            }
            return values;
        });
    }

    @Override
    public void onDisable() {
        this.database.closeConnection();
    }

    private void registerAllPlayers() {
        for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
            // uuid is the primary key, so for a player already stored SQLite rejects this insert
            // and the existing enabled value stays.
            String statement = "INSERT INTO players (uuid, enabled) VALUES ('" + player.getUniqueId().toString() + "', 0)";
            CommandLog.newChain().async(() -> this.database.executeStatement(statement)).execute();
        }
    }
}
