// Stand-in for ACF's CommandHelp: the usage of each subcommand, sent to whoever asked for help.
package co.aikar.commands;

import java.util.List;

import org.bukkit.command.CommandSender;

public final class CommandHelp {
    private final CommandSender sender;
    private final List<String> usages;

    CommandHelp(CommandSender sender, List<String> usages) {
        this.sender = sender;
        this.usages = usages;
    }

    public void showHelp() {
        usages.forEach(sender::sendMessage);
    }
}
