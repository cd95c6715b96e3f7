/*
 * Loads a database through SQLiteLib from a logger, a folder, a name and the statement that
 * creates its table, then fills three rows. It checks three query shapes: one column of the
 * matching row, one column over all rows in order, and a map from each column to its values.
 */
package me.quasanix.sqlitelib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SQLiteLibTest {
    @TempDir
    File dir;

    @Test
    void otherCodeLoadsItsOwnDatabaseAndQueriesValuesRowsAndColumns() {
        Database database = SQLiteLib.loadDatabase(Logger.getLogger("test"), new File(dir, "data"), "kv", "CREATE TABLE kv (k text, v integer)");
        database.executeStatement("INSERT INTO kv VALUES ('a', 1), ('b', 2), ('c', 3)");
        assertEquals(2, database.queryValue("SELECT * FROM kv WHERE k = 'b'", "v"));
        assertEquals(List.of("a", "b", "c"), database.queryRow("SELECT * FROM kv", "k"));
        assertEquals(Map.of("k", List.of("a", "b", "c"), "v", List.of(1, 2, 3)), database.queryMultipleRows("SELECT * FROM kv", "k", "v"));
        // No matching rows give an empty map, not keys with empty lists.
        assertEquals(Map.of(), database.queryMultipleRows("SELECT * FROM kv WHERE v > 3", "k", "v"));
        database.closeConnection();
    }
}
