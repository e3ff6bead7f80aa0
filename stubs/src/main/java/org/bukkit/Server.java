/*
 * Stand-in for a Bukkit server, with one world, "world". It loads the plug-in named in plugin.yml
 * on the classpath and plays console lines (see line) on it; main reads them from standard input.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final World world = new World("world", 0.5, 64, 0.5);
    final Map<String, Player> players = new LinkedHashMap<>(); // lower-case name -> player, online or not
    final PluginManager pluginManager = new PluginManager();
    final Logger logger = new Logger("Server", null) {
        @Override
        public void log(LogRecord record) {
            print("[log] " + record.getMessage());
        }
    };
    private final Consumer<String> out;
    private final CommandSender console = message -> print("[console] " + message);
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final JavaPlugin plugin;
    private long tick;

    /** Starts the server, which prints to out, and enables the plug-in. */
    @SuppressWarnings("unchecked")
    public Server(Consumer<String> out) {
        this.out = out;
        Bukkit.server = this;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
                commands.put(name, new PluginCommand(name));
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("The plug-in could not be loaded", e);
        }
        plugin.onEnable();
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    /** Plays one console line, as the README lists them; stop is left to the caller. */
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            // Join and quit fire no events, unlike Bukkit, which fires PlayerJoinEvent and
            // PlayerQuitEvent for them.
            case "join" -> players.computeIfAbsent(words[1].toLowerCase(), k -> new Player(words[1], world.getSpawnLocation())).setOnline(true);
            case "quit" -> player(words[1]).setOnline(false);
            case "move" -> {
                Player player = player(words[1]);
                Location from = player.getLocation();
                Location to = new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        words.length > 6 ? Float.parseFloat(words[5]) : from.getYaw(), words.length > 6 ? Float.parseFloat(words[6]) : from.getPitch());
                pluginManager.callEvent(new PlayerMoveEvent(player, from, to));
                // The move always lands, since this event cannot be cancelled, unlike Bukkit,
                // where a cancelled PlayerMoveEvent keeps the player at the from location.
                player.teleport(to);
            }
            case "damage" -> {
                Player player = player(words[1]);
                EntityDamageEvent event = words.length > 3 ? new EntityDamageByEntityEvent(player(words[3]), player) : new EntityDamageEvent(player);
                if (!pluginManager.callEvent(event).isCancelled()) {
                    player.damage(Double.parseDouble(words[2]));
                }
            }
            case "ride" -> player(words[1]).setInsideVehicle(!player(words[1]).isInsideVehicle());
            case "wait" -> runTicks(Math.round(Double.parseDouble(words[1]) * 20));
            case "where" -> {
                Location at = player(words[1]).getLocation();
                print(words[1] + " at " + at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ() + " " + at.getYaw() + " " + at.getPitch());
            }
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException("Unknown line: " + line);
                }
                CommandSender sender = words[0].equals("console") ? console : player(words[0]);
                String label = words[1].substring(1);
                PluginCommand command = commands.get(label.toLowerCase());
                if (command == null) {
                    sender.sendMessage("Unknown command: /" + label);
                } else {
                    // Aliases are not looked up and a false return from the executor is dropped,
                    // unlike Bukkit, which resolves aliases from plugin.yml and sends the
                    // command's usage text on false.
                    command.execute(sender, label, Arrays.copyOfRange(words, 2, words.length));
                }
            }
        }
    }

    public void stop() {
        // Only onDisable runs; the plug-in's tasks and listeners stay registered, unlike Bukkit,
        // which cancels and unregisters them when it disables a plug-in.
        plugin.onDisable();
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Adds a task to run on the coming ticks, and answers the current tick. */
    public long schedule(BukkitRunnable task) {
        tasks.add(task);
        return tick;
    }

    /** Prints a line with its colour codes removed. */
    public void print(String line) {
        out.accept(line.replaceAll("\u00A7.", ""));
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void runTicks(long count) {
        for (long end = tick + count; tick < end; ) {
            tick++;
            for (BukkitRunnable task : List.copyOf(tasks)) {
                if (!task.runIfDue(tick)) {
                    tasks.remove(task);
                }
            }
        }
    }
}
