// Stand-in for ACF's CommandCompletions: completions registered by name for @CommandCompletion("@name").
package co.aikar.commands;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.command.CommandSender;

public final class CommandCompletions {
    final Map<String, Function<CommandSender, Collection<String>>> handlers = new HashMap<>();

    /**
     * The handler gets only the sender here, unlike ACF, which passes a completion context.
     */
    public void registerCompletion(String id, Function<CommandSender, Collection<String>> handler) {
        handlers.put(id, handler);
    }
}
