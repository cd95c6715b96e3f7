// Stand-in for ACF's PaperCommandManager: registers commands and completions with the stand-in server.
package co.aikar.commands;

import co.aikar.commands.annotation.CommandAlias;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class PaperCommandManager {
    private final CommandCompletions completions = new CommandCompletions();

    public PaperCommandManager(Plugin plugin) {
    }

    public void enableUnstableAPI(String api) {
    }

    public CommandCompletions getCommandCompletions() {
        return completions;
    }

    public void registerCommand(BaseCommand command) {
        command.completions = completions;
        // Registered under the whole alias; ACF splits @CommandAlias on | into several names.
        Bukkit.registerCommand(command.getClass().getAnnotation(CommandAlias.class).value(), command);
    }
}
