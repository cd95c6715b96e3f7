// Stand-in for ACF's BaseCommand: runs the @Subcommand or @HelpCommand method for a command typed at the stand-in server.
package co.aikar.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class BaseCommand implements Command {
    CommandCompletions completions;

    @Override
    public void execute(CommandSender sender, String[] args) throws Exception {
        Method method = find(args.length > 0 ? args[0] : "");
        for (CommandPermission permission : new CommandPermission[] {getClass().getAnnotation(CommandPermission.class), method.getAnnotation(CommandPermission.class)}) {
            if (permission != null && !sender.hasPermission(permission.value())) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to perform this command.");
                return;
            }
        }
        Parameter[] parameters = method.getParameters();
        Object[] values = new Object[parameters.length];
        int next = method.isAnnotationPresent(Subcommand.class) ? 1 : args.length;
        for (int i = 0; i < parameters.length; i++) {
            Class<?> type = parameters[i].getType();
            if (type == CommandSender.class) {
                values[i] = sender;
            } else if (type == CommandHelp.class) {
                values[i] = new CommandHelp(sender, Arrays.stream(getClass().getDeclaredMethods()).filter(m -> m.isAnnotationPresent(Subcommand.class)).map(this::usage).sorted().toList());
            } else {
                Default fallback = parameters[i].getAnnotation(Default.class);
                String arg = next < args.length ? args[next++] : fallback == null ? null : fallback.value();
                if (arg == null || type == int.class && !arg.matches("-?\\d{1,9}")) {
                    sender.sendMessage(ChatColor.RED + "Usage: " + usage(method));
                    return;
                }
                values[i] = type == int.class ? Integer.valueOf(arg) : arg;
            }
        }
        method.setAccessible(true);
        method.invoke(this, values);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        int index = args.length - 2;
        CommandCompletion completion = index < 0 ? null : find(args[0]).getAnnotation(CommandCompletion.class);
        String[] ids = completion == null ? new String[0] : completion.value().split(" ");
        if (index < 0 || index >= ids.length) {
            return List.of();
        }
        // Every id loses its first character and is looked up as a registered completion; ACF also
        // takes literal choices such as on|off, which this stub does not.
        return completions.handlers.get(ids[index].substring(1)).apply(sender).stream().filter(name -> name.startsWith(args[index + 1])).toList();
    }

    private Method find(String subcommand) {
        Method help = null;
        for (Method method : getClass().getDeclaredMethods()) {
            Subcommand annotation = method.getAnnotation(Subcommand.class);
            // The whole value must match here, while ACF splits @Subcommand on | into aliases such
            // as list|l.
            if (annotation != null && annotation.value().equalsIgnoreCase(subcommand)) {
                return method;
            }
            if (method.isAnnotationPresent(HelpCommand.class)) {
                help = method;
            }
        }
        return help;
    }

    private String usage(Method method) {
        StringBuilder usage = new StringBuilder("/" + getClass().getAnnotation(CommandAlias.class).value() + " " + method.getAnnotation(Subcommand.class).value());
        for (Parameter parameter : method.getParameters()) {
            if (parameter.getType() == String.class || parameter.getType() == int.class) {
                usage.append(parameter.isAnnotationPresent(Default.class) ? " [" : " <").append(parameter.getName()).append(parameter.isAnnotationPresent(Default.class) ? "]" : ">");
            }
        }
        return usage.toString();
    }
}
