// Stand-in for Bukkit's Command: what the stand-in server runs for a typed command and asks for Tab completions.
package org.bukkit.command;

import java.util.List;

public interface Command {
    void execute(CommandSender sender, String[] args) throws Exception;

    List<String> tabComplete(CommandSender sender, String[] args);
}
