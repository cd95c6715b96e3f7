/*
 * Each test plays console lines through Bukkit.run in a fresh temporary folder, loading the
 * plug-in from the location of its compiled classes. It then checks what was printed and what
 * plugins/CommandLog/log.db holds, read straight through SQLite JDBC. Every run call is a whole
 * start and stop, so a later run sees earlier ones only through files left in the folder:
 * players.txt, config.yml and the database. Tests edit those files between runs to set the scene.
 * run fails the test whenever anything is logged as SEVERE.
 */
package me.quasanix.commandlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the stand-in server in a temporary folder with the plug-in loaded from its plugin.yml and classes. */
class CommandLogTest {
    /**
     * The server's reply to a command name that nobody registered, such as /spawn or /gamemode in
     * these tests.
     */
    private static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";

    @TempDir
    Path dir;

    @Test
    void startWritesConfigAndDatabaseAndRegistersKnownPlayers() throws Exception {
        run("join Alice");
        // Emptying the table leaves Alice only in players.txt, so the row checked below has to be
        // added again at start-up from the known players.
        sql("DELETE FROM players");
        run();
        assertTrue(Files.exists(dir.resolve("plugins/CommandLog/config.yml")));
        // Enabled is stored as 0, so a newly added player starts with notify off.
        assertEquals(List.of(List.of(uuid("Alice"), 0)), sql("SELECT uuid, enabled FROM players"));
        assertEquals(List.of(), sql("SELECT * FROM commands"));
    }

    @Test
    void oldLogsGoAfterTheConfiguredDaysAndZeroKeepsAll() throws Exception {
        run();
        long now = System.currentTimeMillis() / 1000;
        // Dates are Unix seconds: /old is 3 × 86400 = 259200 seconds old and /new is 86400, so a
        // two-day limit removes /old alone.
        sql("INSERT INTO commands (uuid, command, date) VALUES ('a', '/old', ?), ('a', '/new', ?)", now - 3 * 86400, now - 86400);
        run();
        assertEquals(2, sql("SELECT * FROM commands").size());
        // The file is replaced by this one key, and the next start reads it and deletes the older
        // row.
        Files.writeString(dir.resolve("plugins/CommandLog/config.yml"), "automatic-log-delete: 2\n");
        run();
        assertEquals(List.of(List.of("/new")), sql("SELECT command FROM commands"));
    }

    @Test
    void commandsOfPlayersHoldingLogAreStoredWithQuotesIntact() throws Exception {
        run();
        // As if each player's join row hasn't landed yet when they type a command
        sql("CREATE TRIGGER late AFTER INSERT ON players BEGIN DELETE FROM players; END");
        // Words after a joining name are that player's permissions. Alice holds cmdlog.log and Bob
        // holds none, so only her command is stored, with its quotes as typed.
        run("join Alice cmdlog.log", "join Bob", "Alice: /say it's 'me'", "Bob: /gamemode creative");
        List<List<Object>> rows = sql("SELECT uuid, command, date FROM commands");
        assertEquals(1, rows.size());
        assertEquals(List.of(uuid("Alice"), "/say it's 'me'"), rows.get(0).subList(0, 2));
        // Stored dates are Unix seconds, checked here to lie within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - (int) rows.get(0).get(2)) < 60);
    }

    @Test
    void firstJoinAddsPlayerWithNotifyOffAndRejoinAddsNoRowSilently() throws Exception {
        // Joining twice under one name still leaves a single row.
        run("join Alice", "quit Alice", "join Alice");
        assertEquals(List.of(List.of(uuid("Alice"), 0)), sql("SELECT uuid, enabled FROM players"));
    }

    @Test
    void notifyTurnsOnThenOffAndRefusesUnknownPlayer() throws Exception {
        // §a and §c are the green and red colour codes. Two toggles end back at off, and a name
        // never seen gets the not-found reply.
        assertEquals(List.of("§aNotify is now on for Alice", "§cNotify is now off for Alice", "§cPlayer 'Nobody' not found!"),
                run("join Alice", "cmdlog notify Alice", "cmdlog notify Alice", "cmdlog notify Nobody"));
        assertEquals(List.of(List.of(0)), sql("SELECT enabled FROM players"));
    }

    @Test
    void watchedPlayersCommandsAlertOnlineStaff() throws Exception {
        // Only Alice's command after notify is turned on reaches Staff, who holds cmdlog.notify,
        // and Other sees nothing. The alert prints before Alice's own reply because the command
        // event is called ahead of dispatch.
        assertEquals(List.of("[Alice] " + UNKNOWN, "§aNotify is now on for Alice", "[Staff] §c[CommandLog] §fAlice: §7/gamemode creative", "[Alice] " + UNKNOWN),
                run("join Alice", "join Staff cmdlog.notify", "join Other", "Alice: /spawn", "cmdlog notify Alice", "Alice: /gamemode creative"));
    }

    @Test
    void searchShowsPagesOfLinedUpCommandsAndDates() throws Exception {
        run("join Alice cmdlog.log", "join Bob", "Alice: /m", "Alice: /iii", "Alice: /gamemode creative");
        // Config is read at start, so this page size of 2 applies to the next run and splits
        // Alice's 3 commands into 2 pages.
        Files.writeString(dir.resolve("plugins/CommandLog/config.yml"), "search:\n  page-size: 2\n");
        // The console measures widths in characters and Mod's chat in font pixels. /m and /iii
        // take 2 and 4 characters under Command's 7, so they get 7 and 5 spaces. In pixels both
        // are 12 under its 42, so each gets 2 + round(30 / 4) = 2 + 8 = 10 spaces.
        List<String> lines = run("join Mod cmdlog cmdlog.search", "cmdlog search Alice", "Mod: /cmdlog search Alice", "cmdlog search Alice 2",
                "cmdlog search Alice 3", "cmdlog search Alice 0", "cmdlog search Bob", "cmdlog search Nobody");
        // Pages 3 and 0 are out of range, Bob held no cmdlog.log so nothing of his was stored, and
        // Nobody never joined. Dates follow Date.toString and are masked to DATE because they
        // change with time.
        assertEquals("""
                §6Command§r  §6Date§r
                §7/m§r       §fDATE§r
                §7/iii§r     §fDATE§r
                §ePage 1 of 2
                [Mod] §6Command§r  §6Date§r
                [Mod] §7/m§r          §fDATE§r
                [Mod] §7/iii§r          §fDATE§r
                [Mod] §ePage 1 of 2
                §6Command§r             §6Date§r
                §7/gamemode creative§r  §fDATE§r
                §ePage 2 of 2
                §cInvalid Page
                §cInvalid Page
                §cNo Data Found
                §cPlayer 'Nobody' not found!
                """, String.join("\n", lines).replaceAll("§f\\w{3} \\w{3} \\d\\d [\\d:]{8} \\S+ \\d{4}§r", "§fDATE§r") + "\n");
    }

    @Test
    void helpShowsSubcommandsWithUsage() throws Exception {
        // Help lists each subcommand's usage, sorted, with required arguments in <> and ones with
        // a default in [].
        assertEquals(List.of("/cmdlog notify <target>", "/cmdlog search <target> [page]"), run("cmdlog"));
    }

    @Test
    void tabOffersKnownPlayers() throws Exception {
        // Completions come from every player the server knows, Bob included after he quit,
        // filtered by the typed start. The trailing space in the second line is an empty argument,
        // so both names are offered.
        assertEquals(List.of("Alice", "Alice Bob"), run("join Alice", "join Bob", "quit Bob", "tab console cmdlog search A", "tab Alice cmdlog notify "));
    }

    @Test
    void searchNeedsBothPermissions() throws Exception {
        String denied = "§cYou do not have permission to perform this command.";
        // NoBase holds cmdlog.search without cmdlog and NoSearch holds the reverse, and each is
        // refused.
        assertEquals(List.of("[NoBase] " + denied, "[NoSearch] " + denied),
                run("join Alice cmdlog.log", "join NoBase cmdlog.search", "join NoSearch cmdlog", "NoBase: /cmdlog search Alice", "NoSearch: /cmdlog search Alice"));
    }

    @Test
    void stopEndsTheServerAndRowsStayForTheNextStart() throws Exception {
        // Lines after stop are never played, so /spawn is not logged.
        run("join Alice cmdlog.log", "Alice: /gamemode creative", "stop", "Alice: /spawn");
        // On Linux each entry of /proc/self/fd links to a file this process has open; none may be
        // the database once the server has stopped.
        for (File open : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(dir.resolve("plugins/CommandLog/log.db").toRealPath().toString(), open.getCanonicalPath());
        }
        // A fresh start still finds the row stored before stop: a header, one command and a single
        // page.
        List<String> lines = run("cmdlog search Alice");
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).startsWith("§7/gamemode creative§r  §f"));
        assertEquals("§ePage 1 of 1", lines.get(2));
    }

    /** Plays the console lines, fails on a logged error and returns what was printed. */
    private List<String> run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Log records, including the SEVERE ones the server writes for failed tasks, go into the
        // same buffer as printed lines.
        Handler log = new StreamHandler(out, new SimpleFormatter());
        Logger.getLogger("").addHandler(log);
        // Messages to the console and to players are printed to standard output, captured here.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // The folder or jar the plug-in's classes were loaded from is passed as its plugin
            // location.
            Bukkit.run(dir.toFile(), new StringReader(String.join("\n", lines)), CommandLog.class.getProtectionDomain().getCodeSource().getLocation());
        } finally {
            System.setOut(console);
            // StreamHandler buffers its output, so without this flush a logged error could miss
            // the check below.
            log.flush();
            Logger.getLogger("").removeHandler(log);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        // The whole output becomes the failure message, so the error's stack trace is shown.
        assertFalse(printed.contains("SEVERE"), printed);
        return printed.lines().toList();
    }

    private List<List<Object>> sql(String statement, Object... values) throws Exception {
        // Each call opens its own connection to the plug-in's database file and closes it on
        // return.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/CommandLog/log.db"));
             PreparedStatement prepared = connection.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters count from 1.
                prepared.setObject(i + 1, values[i]);
            }
            List<List<Object>> rows = new ArrayList<>();
            // execute is true only for a statement with a result set, so DELETE, INSERT and CREATE
            // give an empty list.
            if (prepared.execute()) {
                ResultSet result = prepared.getResultSet();
                while (result.next()) {
                    List<Object> row = new ArrayList<>();
                    for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                        row.add(result.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /**
     * The name-based UUID the server derives, as text, to compare with the uuid column.
     */
    private static String uuid(String name) {
        return Bukkit.getOfflinePlayer(name).getUniqueId().toString();
    }
}
