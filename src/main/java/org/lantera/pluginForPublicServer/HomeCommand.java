/*
 * Handles the /home command. The set subcommand stores the player's current position as
 * comma-joined text under a positive number, in a per-name map handed in by the plugin. The tp
 * subcommand turns those texts back into locations and starts a one-second repeating countdown
 * that teleports the player when it finishes. Countdown tasks are kept per player UUID in
 * teleportTasks, where the move and damage listeners find them and cancel them early. A new tp
 * replaces and cancels any countdown the player already has running.
 */
package org.lantera.pluginForPublicServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class HomeCommand implements CommandExecutor, Listener {

    private final Plugin plugin;
    /**
     * Keyed by player name rather than UUID, and the inner map goes from home number to text of
     * the form world,x,y,z,yaw,pitch. The map object comes from the caller, so whoever else holds
     * it sees changes made here.
     */
    private final Map<String, Map<Integer, String>> playerHomes; // Player name -> home number -> location string
    /**
     * Holds at most one running countdown per player; an entry is removed when its countdown
     * finishes or a listener cancels it.
     */
    private final Map<UUID, BukkitRunnable> teleportTasks = new HashMap<>(); // Track teleport tasks by player UUID

    public HomeCommand(Plugin plugin, Map<String, Map<Integer, String>> playerHomes) {
        this.plugin = plugin;
        this.playerHomes = playerHomes;
        // Registering here lets the move and damage handlers below cancel a countdown from outside
        // the task.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /home <set/tp/setname> ...");
            return true;
        }

        // Subcommand matching ignores case, so SET or Set also reaches handleSetHome; each handler
        // checks the remaining arguments itself.
        switch (args[0].toLowerCase()) {
            case "set":
                return handleSetHome(player, args);
            case "tp":
                return handleTeleportHome(player, args);
            case "setname":
                return handleSetHomeName(player);
            default:
                player.sendMessage(ChatColor.RED + "Invalid subcommand. Use set, tp, or setname.");
                return true;
        }
    }

    private boolean handleSetHome(Player player, String[] args) {
        if (args.length != 2) {
            player.sendMessage(ChatColor.RED + "Usage: /home set <number>");
            return true;
        }

        try {
            // Values such as 0 or -2 parse but are rejected below, while text like two or numbers
            // beyond int range throw NumberFormatException and land in the catch.
            int homeNumber = Integer.parseInt(args[1]);
            if (homeNumber <= 0) {
                player.sendMessage(ChatColor.RED + "Home number must be positive.");
                return true;
            }

            // Save player's location
            Location loc = player.getLocation();
            // Example: standing at 10.5, 64, -3 in world facing yaw 90 and pitch 0 gives
            // world,10.5,64.0,-3.0,90.0,0.0, which getLocationFromString splits back into six
            // parts; a world name containing a comma would yield more parts and not load back.
            String locationString = loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ() + "," + loc.getYaw() + "," + loc.getPitch();
            // Setting a number that already exists overwrites its earlier location.
            playerHomes.computeIfAbsent(player.getName(), k -> new HashMap<>()).put(homeNumber, locationString);

            player.sendMessage(ChatColor.GREEN + "Home " + homeNumber + " set!");
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid home number.");
        }

        return true;
    }

    private boolean handleTeleportHome(Player player, String[] args) {
        if (args.length != 2) {
            player.sendMessage(ChatColor.RED + "Usage: /home tp <number>");
            return true;
        }

        // Every stored home is converted before the requested number is even parsed, and entries
        // whose world is not loaded or whose text fails to parse become null values here.
        Map<Integer, Location> homes = new HashMap<>();
        if (playerHomes.containsKey(player.getName())) {
            for (Map.Entry<Integer, String> entry : playerHomes.get(player.getName()).entrySet()) {
                homes.put(entry.getKey(), getLocationFromString(entry.getValue()));
            }
        }

        // Only an absent or empty inner map reaches this branch, since null values still count
        // toward the size.
        if (homes.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You have no homes set.");
            return true;
        }

        try {
            int homeNumber = Integer.parseInt(args[1]);
            Location homeLocation = homes.get(homeNumber);
            // Null covers both an unused number and a home whose text could not become a location,
            // so both are reported as not set.
            if (homeLocation != null) {
                player.sendMessage(ChatColor.YELLOW + "Teleporting in 3 seconds. Don't move or take damage!");

                // Create a new task for teleportation
                BukkitRunnable task = new BukkitRunnable() {
                    int timer = 3;

                    @Override
                    public void run() {
                        // With a 20-tick delay and period, runs at seconds 1, 2 and 3 print 3, 2
                        // and 1, and the fourth run teleports, about 4 seconds after the command.
                        if (timer > 0) {
                            player.sendMessage(ChatColor.YELLOW + "Teleporting in " + timer + "...");
                            timer--;
                        } else {
                            if (player.isOnline() && !player.isDead() && !player.isInsideVehicle()) {
                                player.teleport(homeLocation);
                                player.sendMessage(ChatColor.GREEN + "Teleported to home " + homeNumber + ".");
                            } else {
                                player.sendMessage(ChatColor.RED + "Teleport cancelled.");
                            }
                            // Dropping the entry before cancelling keeps the listeners from later
                            // finding a finished task.
                            teleportTasks.remove(player.getUniqueId());
                            cancel();
                        }
                    }
                };

                // Store the task in the map, cancelling a countdown that it replaces
                BukkitRunnable replaced = teleportTasks.put(player.getUniqueId(), task);
                // Without this cancel the old countdown would keep going and teleport the player
                // to the earlier home too, and its own later remove would drop the new entry.
                if (replaced != null) {
                    replaced.cancel();
                }

                // Run the task
                task.runTaskTimer(plugin, 20L, 20L);
            } else {
                player.sendMessage(ChatColor.RED + "Home " + homeNumber + " is not set.");
            }
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid home number.");
        }

        return true;
    }


    private boolean handleSetHomeName(Player player) {
        // Not implemented yet
        player.sendMessage(ChatColor.RED + "This feature is not yet implemented.");
        return true;
    }

    public Location getLocationFromString(String s) {
        // Returns null when there are not exactly six parts, when a number fails to parse, or when
        // no loaded world has the stored name, so callers must handle null.
        String[] parts = s.split(",");
        if (parts.length == 6) {
            try {
                World w = Bukkit.getWorld(parts[0]);
                double x = Double.parseDouble(parts[1]);
                double y = Double.parseDouble(parts[2]);
                double z = Double.parseDouble(parts[3]);
                float yaw = Float.parseFloat(parts[4]);
                float pitch = Float.parseFloat(parts[5]);

                if (w == null) {
                    return null;
                }

                return new Location(w, x, y, z, yaw, pitch);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        BukkitRunnable task = teleportTasks.get(player.getUniqueId());

        // Location equality also compares yaw and pitch, so turning the head without walking
        // cancels as well; events from players without a countdown do nothing.
        if (task != null && !event.getFrom().equals(event.getTo())) {
            // Cancel teleportation if player moved
            task.cancel();
            teleportTasks.remove(player.getUniqueId());
            player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved.");
        }
    }

    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        // Any damage cause cancels, including falls or fire, not only hits from other players.
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            BukkitRunnable task = teleportTasks.get(player.getUniqueId());

            if (task != null) {
                // Cancel teleportation if player took damage
                task.cancel();
                teleportTasks.remove(player.getUniqueId());
                player.sendMessage(ChatColor.RED + "Teleport cancelled due to damage.");
            }
        }
    }
}
