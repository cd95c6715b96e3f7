// Stand-in for Bukkit's server API, and the stand-in server itself: loads plugins and plays console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Bukkit {
    private static final Logger LOGGER = Logger.getLogger("Server");
    private static final Pattern PLAYER_COMMAND = Pattern.compile("(\\S+): /(.*)");
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private static final AtomicInteger pending = new AtomicInteger();
    static final Set<String> known = new LinkedHashSet<>();
    private static final Map<String, Player> online = new LinkedHashMap<>();
    private static final List<Handler> handlers = new ArrayList<>();
    private static final Map<String, Command> commands = new HashMap<>();
    private static ExecutorService mainThread;
    private static ExecutorService asyncThread;
    private static File playersFile;

    private record Handler(EventPriority priority, Listener listener, Method method) {
    }

    public interface Task {
        void run() throws Exception;
    }

    public static void main(String[] args) throws Exception {
        List<URL> plugins = new ArrayList<>();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            plugins.add(jar.toURI().toURL());
        }
        run(new File("."), new InputStreamReader(System.in), plugins.toArray(URL[]::new));
    }

    /** Loads the plugins, plays each line once the work of the last one is done, and stops at "stop" or the end. */
    public static void run(File folder, Reader input, URL... plugins) throws Exception {
        mainThread = Executors.newSingleThreadExecutor();
        asyncThread = Executors.newSingleThreadExecutor();
        online.clear();
        handlers.clear();
        commands.clear();
        known.clear();
        playersFile = new File(folder, "players.txt");
        if (playersFile.exists()) {
            known.addAll(Files.readAllLines(playersFile.toPath()));
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        for (URL url : plugins) {
            loaded.add(JavaPlugin.load(url, new File(folder, "plugins")));
        }
        loaded.forEach(plugin -> schedule(false, plugin::onEnable));
        settle();
        BufferedReader reader = new BufferedReader(input);
        for (String line; (line = reader.readLine()) != null && !line.trim().equals("stop"); settle()) {
            String typed = line;
            schedule(false, () -> handle(typed));
        }
        loaded.forEach(plugin -> schedule(false, plugin::onDisable));
        settle();
        mainThread.shutdown();
        asyncThread.shutdown();
    }

    /** Runs a task on the main thread, or off it in the order submitted; an exception is logged. */
    public static void schedule(boolean async, Task task) {
        pending.incrementAndGet();
        (async ? asyncThread : mainThread).execute(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                log(ex);
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    private static void settle() throws InterruptedException {
        while (pending.get() > 0) {
            Thread.sleep(5);
        }
    }

    private static void log(Exception ex) {
        LOGGER.log(Level.SEVERE, "Error", ex instanceof InvocationTargetException target ? target.getCause() : ex);
    }

    private static void handle(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        Matcher playerCommand = PLAYER_COMMAND.matcher(line.trim());
        if (words[0].equals("join") && words.length > 1) {
            Player player = new Player(words[1], Arrays.asList(words).subList(2, words.length));
            if (known.add(words[1])) {
                Files.write(playersFile.toPath(), known);
            }
            online.put(words[1], player);
            callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit") && words.length > 1) {
            online.remove(words[1]);
        } else if (words[0].equals("tab") && words.length > 2) {
            String[] args = line.stripLeading().split(" ", 3)[2].split(" ", -1);
            Command command = commands.get(args[0]);
            CommandSender sender = words[1].equals("console") ? CONSOLE : online.get(words[1]);
            System.out.println(command == null ? "" : String.join(" ", command.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length))));
        } else if (playerCommand.matches()) {
            Player player = online.get(playerCommand.group(1));
            if (player == null) {
                System.out.println(playerCommand.group(1) + " is not online");
                return;
            }
            callEvent(new PlayerCommandPreprocessEvent(player, "/" + playerCommand.group(2)));
            // The command runs even if a listener cancelled the event; Bukkit does not run a
            // cancelled command.
            dispatch(player, playerCommand.group(2));
        } else {
            dispatch(CONSOLE, line);
        }
    }

    private static void dispatch(CommandSender sender, String commandLine) throws Exception {
        String[] args = commandLine.trim().split("\\s+");
        // Names match case-sensitively here; Bukkit lowercases the typed label before lookup.
        Command command = commands.get(args[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, Arrays.copyOfRange(args, 1, args.length));
        }
    }

    private static void callEvent(Object event) {
        for (Handler handler : handlers) {
            // Every matching handler runs whatever its ignoreCancelled setting; Bukkit skips
            // ignoreCancelled handlers for cancelled events.
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException ex) {
                    log(ex);
                }
            }
        }
    }

    private static void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                method.setAccessible(true);
                handlers.add(new Handler(annotation.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public static void registerCommand(String name, Command command) {
        commands.put(name, command);
    }

    public static PluginManager getPluginManager() {
        return Bukkit::registerEvents;
    }

    public static Player getPlayer(String name) {
        // Exact name only; Bukkit's getPlayer also matches case-insensitively and by the start of
        // a name.
        return online.get(name);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return new OfflinePlayer(name);
    }

    public static OfflinePlayer[] getOfflinePlayers() {
        return known.stream().map(OfflinePlayer::new).toArray(OfflinePlayer[]::new);
    }

    public static Collection<Player> getOnlinePlayers() {
        // The live, modifiable view of the map; Bukkit's collection is unmodifiable.
        return online.values();
    }
}
