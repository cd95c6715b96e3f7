/*
 * Handles the cmdlog command. notify toggles whether a player's commands are broadcast, and search
 * shows a player's logged commands as a paged table. Both resolve the name to an online player
 * first, then to an offline player who has played before, and run their queries on a task chain.
 * search reads rows asynchronously, then builds and sends the page on the main thread through
 * handlePages and getPages. Message formats and the page size are read from the config once, in
 * the constructor.
 */
package me.quasanix.commandlog.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.quasanix.commandlog.CommandLog;
import me.quasanix.commandlog.utils.TableGenerator;
import me.quasanix.sqlitelib.Database;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

@CommandAlias("cmdlog")
@CommandPermission("cmdlog")
public class MainCommand extends BaseCommand {
    private Database database;

    private final String configNotifyEnable;
    private final String configNotifyDisable;

    private final String configHeaderCommand;
    private final String configHeaderDate;

    private final String configEntryCommand;
    private final String configEntryDate;

    private final String configFooter;

    /**
     * Rows per page; zero or a negative value gives one page holding every row (see getPages).
     */
    private final int configPageSize;

    public MainCommand(final FileConfiguration config, final Database database) {
        this.database = database;

        this.configHeaderCommand = config.getString("search.header.command");
        this.configHeaderDate = config.getString("search.header.date");

        this.configEntryCommand = config.getString("search.entry.command");
        this.configEntryDate = config.getString("search.entry.date");

        this.configFooter = config.getString("search.footer");

        this.configPageSize = config.getInt("search.page-size");

        this.configNotifyEnable = config.getString("notify.enable");
        this.configNotifyDisable = config.getString("notify.disable");
    }

    @HelpCommand
    private void helpCommand(CommandSender sender, CommandHelp help) {
        help.showHelp();
    }

    @Subcommand("notify")
    @CommandCompletion("@allPlayers")
    @CommandPermission("cmdlog.notify")
    private void notifyCommand(final CommandSender sender, final String target) {
        // Online players are tried first; the offline lookup is accepted only if that player has
        // joined before.
        OfflinePlayer player = Bukkit.getPlayer(target);
        if (player == null) {
            player = Bukkit.getOfflinePlayer(target);
            if (!player.hasPlayedBefore()) {
                sender.sendMessage(ChatColor.RED + "Player '" + target + "' not found!");
                return;
            }
        }
        // Effectively final copy, so the async lambda can capture the resolved player.
        OfflinePlayer targetPlayer = player;
        String selectStatement = "SELECT * FROM players WHERE uuid = '" + player.getUniqueId() + "'";

        CommandLog.newChain()
                .async(() -> {
                    Object queriedValue = this.database.queryValue(selectStatement, "enabled");
                    int newEnabled;
                    // Flips the stored flag: 0 becomes 1 and any other value becomes 0.
                    if ((int) queriedValue == 0) {
                        newEnabled = 1;
                    } else {
                        newEnabled = 0;
                    }
                    this.database.executeStatement("UPDATE players SET enabled = " + newEnabled + " WHERE uuid = '" + targetPlayer.getUniqueId() + "'");
                    // A newEnabled of 1 picks the enable message and 0 the disable one; %player%
                    // is filled with the name as typed.
                    String msg = newEnabled == 0 ? this.configNotifyDisable : this.configNotifyEnable;
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msg.replace("%player%", target)));
                })
                .execute();
    }

    @Subcommand("search")
    @CommandCompletion("@allPlayers")
    @CommandPermission("cmdlog.search")
    private void searchCommand(final CommandSender sender, final String target, @Default("1") final int page) {
        OfflinePlayer player = Bukkit.getPlayer(target);
        if (player == null) {
            player = Bukkit.getOfflinePlayer(target);
            if (!player.hasPlayedBefore()) {
                sender.sendMessage(ChatColor.RED + "Player '" + target + "' not found!");
                return;
            }
        }
        String selectStatement = "SELECT * FROM commands WHERE uuid = '" + player.getUniqueId() + "'";
        CommandLog.newChain()
                .asyncFirst(() -> {
                    Map<String, List<Object>> queriedValues = new HashMap<>();
                    // The same query runs twice, once per column; handlePages pairs the two lists
                    // by index, so both must come back in the same row order.
                    queriedValues.put("command", this.database.queryRow(selectStatement, "command"));
                    queriedValues.put("date", this.database.queryRow(selectStatement, "date"));
                    return queriedValues;
                })
                .syncLast(queriedValues -> handlePages(sender, queriedValues, page))
                .execute();
    }

    /**
     * Commands and dates are paged separately with the same page size, so page i of each list
     * covers the same rows. pageNumber is 1-based, and only the loop pass where i equals
     * pageNumber - 1 renders. A number out of range never matches and falls through to the
     * messages below.
     */
    private void handlePages(final CommandSender sender, final Map<String, List<Object>> queriedValues, final int pageNumber) {
        List<List<Object>> commandPages = getPages(queriedValues.get("command"), this.configPageSize);
        List<List<Object>> datePages = getPages(queriedValues.get("date"), this.configPageSize);

        int commandPagesSize = commandPages.size();
        for (int i = 0; i < commandPagesSize; i++) {
            if (i != pageNumber - 1) {
                continue;
            }
            TableGenerator tableGenerator = new TableGenerator(TableGenerator.Alignment.LEFT, TableGenerator.Alignment.LEFT);
            tableGenerator.addRow(this.configHeaderCommand, this.configHeaderDate);

            List<Object> commandPage = commandPages.get(i);
            List<Object> datePage = datePages.get(i);

            for (int j = 0; j < commandPage.size(); j++) {
                String commandString = (String) commandPage.get(j);
                // Stored seconds are widened to milliseconds; for example, a stored 60 becomes
                // 60000 ms, one minute after the epoch.
                Date date = new Date(((int) datePage.get(j)) * 1000L);
                String commandText = this.configEntryCommand.replace("%command%", commandString);
                String dateText = this.configEntryDate.replace("%date%", date.toString());
                tableGenerator.addRow(commandText, dateText);
            }

            for (String line : tableGenerator.generate(((sender instanceof Player) ? TableGenerator.Receiver.CLIENT : TableGenerator.Receiver.CONSOLE), true, true)) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', line));
            }
            String footer = this.configFooter.replace("%page%", Integer.toString(pageNumber)).replace("%maxPage%", Integer.toString(commandPagesSize));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', footer));
            return;
        }
        // Reached only when no page matched: an empty result means nothing is logged, and
        // otherwise the requested page is out of range.
        if (queriedValues.get("command").size() == 0) {
            sender.sendMessage(ChatColor.RED + "No Data Found");
        } else {
            sender.sendMessage(ChatColor.RED + "Invalid Page");
        }
    }

    /**
     * Splits the collection into consecutive sublist views of pageSize items, with the last page
     * shorter. A null, non-positive or oversized pageSize becomes the list size, giving a single
     * page. Example: 7 items with pageSize 3 give ceil(7/3) = 3 pages of 3, 3 and 1 items. An
     * empty collection yields no pages: pageSize becomes 0, the division gives NaN, and NaN casts
     * to 0.
     */
    private static <T> List<List<T>> getPages(final Collection<T> c, Integer pageSize) {
        if (c == null) {
            return Collections.emptyList();
        }
        List<T> list = new ArrayList<>(c);
        if (pageSize == null || pageSize <= 0 || pageSize > list.size()) {
            pageSize = list.size();
        }
        int numPages = (int) Math.ceil((double) list.size() / pageSize);
        List<List<T>> pages = new ArrayList<>(numPages);
        for (int pageNum = 0; pageNum < numPages; ) {
            // pageNum is incremented inside the end index, so each pass takes items from
            // pageNum*pageSize up to (pageNum+1)*pageSize, clipped to the list size.
            pages.add(list.subList(pageNum * pageSize, Math.min(++pageNum * pageSize, list.size())));
        }
        return pages;
    }
}
