/*
 * Wraps a single SQLite connection backed by a file in a data folder and runs caller-supplied SQL
 * strings through it, logging failures rather than throwing them. load must run first: it opens or
 * reuses the connection and runs the create statement, while the four query methods check the
 * shared connection field and return false or an empty result if it is still null. Each query
 * method prepares the string, runs it, converts the rows into plain Java values and closes its
 * statement in a finally block. The close helpers release caller-held statements, result sets and
 * the connection itself.
 */
package me.quasanix.sqlitelib;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Database {

    private final Logger logger;
    /**
     * createStatement is the SQL that load runs on every call, right after connecting.
     */
    private final String databaseName, createStatement;
    private final File dataFolder;

    /**
     * Null until load succeeds; getConnection assigns it and later reuses it while it stays open.
     */
    private Connection connection;

    /**
     * Only stores its arguments; no file or connection work happens until load is called.
     */
    Database(String databaseName, String createStatement, Logger logger, File dataFolder) {
        this.logger = logger;
        this.databaseName = databaseName;
        this.createStatement = createStatement;
        this.dataFolder = dataFolder;
    }

    /**
     * Executes a statement & returns boolean result
     * */
    public boolean executeStatement(String statement) {
        // Without a prior successful load there is nothing to run against, so the database is
        // never touched.
        if (connection == null) {
            logger.log(Level.WARNING, "[SQLiteLib] Failed to execute statement! - Not connected to database");
            return false;
        }

        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = connection.prepareStatement(statement);
            // JDBC execute returns true only when the statement produces a result set, so a
            // successful INSERT or UPDATE still returns false; the boolean does not signal
            // success.
            return preparedStatement.execute();
        } catch (SQLException ex) {
            // 19 is SQLite's constraint violation code, which is not logged
            if (ex.getErrorCode() != 19) {
                logger.log(Level.SEVERE, "[SQLiteLib] Failed to execute statement! - " + ex.getMessage());
            }
            return false;
        } finally {
            // Runs on success and on failure alike, so a prepared statement is always released.
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "[SQLiteLib] Failed to close statement! - " + ex.getMessage());
                return false;
            }
        }
    }

    /**
     * Executes a query & returns Object result
     * */
    public Object queryValue(String statement, String column) {
        if (connection == null) {
            logger.log(Level.WARNING, "[SQLiteLib] Failed to query value! - Not connected to database");
            return false;
        }

        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = connection.prepareStatement(statement);
            ResultSet resultSet = preparedStatement.executeQuery();

            // Only the first row is read; a query with no rows yields null, and one returning two
            // rows yields the named column of the first.
            return resultSet.next() ? resultSet.getObject(column) : null;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "[SQLiteLib] Failed to query value! - " + ex.getMessage());
            return null;
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "[SQLiteLib] Failed to close statement! - " + ex.getMessage());
                return null;
            }
        }
    }

    /**
     * Executes a row query & Returns a list of objects
     * */
    public List<Object> queryRow(String statement, String column) {
        if (connection == null) {
            logger.log(Level.WARNING, "[SQLiteLib] Failed to query row! - Not connected to database");
            return new ArrayList<>();
        }

        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = connection.prepareStatement(statement);
            ResultSet resultSet = preparedStatement.executeQuery();

            List<Object> objects = new ArrayList<>();
            // Collects the named column from each result row, in the order the query
            // returns them.
            while(resultSet.next()) {
                objects.add(resultSet.getObject(column));
            }

            return objects;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "[SQLiteLib] Failed to query row! - " + ex.getMessage());
            return new ArrayList<>();
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "[SQLiteLib] Failed to close statement! - " + ex.getMessage());
                return new ArrayList<>();
            }
        }
    }

    /**
     * Executes a query for multiple rows & returns a map
     * */
    public Map<String, List<Object>> queryMultipleRows(String statement, String... columns) {
        if (connection == null) {
            logger.log(Level.WARNING, "[SQLiteLib] Failed to query multiple rows! - Not connected to database");
            return new HashMap<>();
        }

        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = connection.prepareStatement(statement);
            ResultSet resultSet = preparedStatement.executeQuery();

            Map<String, List<Object>> map = new HashMap<>();
            // Each row appends exactly one value to every requested column's list, so index i in
            // every list refers to the same row.
            while(resultSet.next()) {
                // Lists are created only once a row exists, so a query with no rows returns a map
                // with no keys at all. A column named twice shares one key and gets two values per
                // row.
                for (String s : columns) {
                    map.putIfAbsent(s, new ArrayList<>());
                }

                for (String s : columns) {
                    map.get(s).add(resultSet.getObject(s));
                }
            }

            // Example: columns "a" and "b" over rows (1,x) and (2,y) give {a=[1,2], b=[x,y]}.
            return map;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "[SQLiteLib] Failed to query multiple rows! - " + ex.getMessage());
            return new HashMap<>();
        } finally {
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "[SQLiteLib] Failed to close statement! - " + ex.getMessage());
                return new HashMap<>();
            }
        }
    }

    /**
     * Closes PreparedStatement & ResultSet
     * */
    public void close(PreparedStatement preparedStatement, ResultSet resultSet) {
        try {
            if (preparedStatement != null) {
                preparedStatement.close();
            }

            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "[SQLiteLib] Failed to close! - " + ex.getMessage());
        }
    }

    /**
     * Closes database connection
     * */
    public void closeConnection() {
        try {
            // A later load opens a fresh connection, because getConnection treats a closed
            // connection like a missing one.
            connection.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "[SQLiteLib] Failed to close connection! - " + ex.getMessage());
        }
    }

    void load() {
        // Reuses an already open connection or opens one on the database file.
        connection = getConnection();

        try {
            Statement statement = connection.createStatement();
            // The caller's create statement runs on every load, so it must tolerate being run
            // again against an existing file.
            statement.execute(createStatement);
            statement.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "[SQLiteLib] Error executing statement - " + ex.getMessage());
        }
    }

    private Connection getConnection() {
        // The database lives at <dataFolder>/<databaseName>.db; for example, the name "players"
        // maps to players.db.
        File databaseFile = new File(this.dataFolder, databaseName + ".db");

        if (!databaseFile.exists()){
            try {
                // mkdirs creates any missing parent folders so that createNewFile can succeed; an
                // IOException is only logged, and connecting is still attempted.
                databaseFile.getParentFile().mkdirs();
                databaseFile.createNewFile();
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "[SQLiteLib] Error writing file: " + databaseFile.getPath());
            }
        }

        try {
            // Keeps one shared connection instead of opening a new one each time.
            if(connection != null && !connection.isClosed()) {
                return connection;
            }

            // The JDBC URL is built from the file's path string, for example
            // jdbc:sqlite:data/players.db.
            connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile);
            return connection;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "[SQLiteLib] Error getting connection - " + ex.getMessage());
        }

        // Reached only when connecting threw; the failure has already been logged.
        return null;
    }
}
