/*
 * Static entry points that build a Database and call load before returning it, so callers receive
 * an object whose connection is open and whose create statement has already run. One overload
 * takes its logger and data folder from a Bukkit Plugin, and the other accepts both directly. Both
 * first check that the SQLite JDBC driver class can be loaded, and only log an error if it cannot.
 */
package me.quasanix.sqlitelib;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public final class SQLiteLib {

    @NotNull
    public static Database loadDatabase(Plugin plugin, String databaseName, String createStatement) {
        checkSQLite(plugin.getLogger());

        Database database = new Database(databaseName, createStatement, plugin.getLogger(), plugin.getDataFolder());
        database.load();
        return database;
    }

    @NotNull
    public static Database loadDatabase(Logger logger, File dataFolder, String databaseName, String createStatement) {
        checkSQLite(logger);

        Database database = new Database(databaseName, createStatement, logger, dataFolder);
        database.load();
        return database;
    }


    private static void checkSQLite(Logger logger) {
        try {
            // Loading the driver class lets it register itself with DriverManager, which
            // getConnection relies on.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException ex) {
            logger.log(Level.SEVERE, "[SQLiteLib] Error - SQLite not found!");
        }
    }
}
