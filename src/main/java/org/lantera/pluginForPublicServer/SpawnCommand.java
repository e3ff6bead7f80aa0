/*
 * Handles /spawn by starting a per-player countdown that teleports the player to the spawn point
 * of the world they are in when the command runs. On each run the task compares the player's
 * location with the one captured at the start. The move and damage listeners share
 * cancelTeleportTask, which cancels the task and drops its entry in teleportTasks. A new /spawn
 * replaces and cancels any countdown the player already has.
 */
package org.lantera.pluginForPublicServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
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

public class SpawnCommand implements CommandExecutor, Listener {

    private final Plugin plugin;
    private final Map<UUID, BukkitRunnable> teleportTasks = new HashMap<>();

    public SpawnCommand(Plugin plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        Player player = (Player) sender;

        // Get the world's spawn location
        Location spawnLocation = player.getWorld().getSpawnLocation();

        // Initiate the countdown message
        player.sendMessage(ChatColor.YELLOW + "Teleporting to spawn in 3 seconds. Don't move or take damage!");

        // Both locations are captured once: the destination stays the spawn of the world the
        // player stood in, and this one is what every run of the task compares against.
        Location originalLocation = player.getLocation();

        // Run a task that counts down 3 seconds and checks for movement
        BukkitRunnable task = new BukkitRunnable() {
            // Each run first checks that the player still stands exactly at originalLocation, and
            // Location equality includes yaw and pitch, so a head turn also cancels.
            int timer = 3;

            @Override
            public void run() {
                // Check if the player has moved during the countdown
                if (!player.getLocation().equals(originalLocation)) {
                    player.sendMessage(ChatColor.RED + "Teleport cancelled because you moved.");
                    cancel();
                    teleportTasks.remove(player.getUniqueId());
                    return;
                }

                // Runs at seconds 1, 2 and 3 print 3, 2 and 1, and the fourth run, about 4 seconds
                // in, teleports.
                if (timer > 0) {
                    player.sendMessage(ChatColor.YELLOW + "Teleporting in " + timer + "...");
                    timer--;
                } else {
                    // Finish the countdown and check player's status
                    if (player.isOnline() && !player.isDead() && !player.isInsideVehicle()) {
                        player.teleport(spawnLocation);
                        player.sendMessage(ChatColor.GREEN + "You have been teleported to the world's spawn!");
                    } else {
                        player.sendMessage(ChatColor.RED + "Teleport cancelled.");
                    }
                    teleportTasks.remove(player.getUniqueId());
                    cancel();
                }
            }
        };

        // Store the task in the map, cancelling a countdown that it replaces
        BukkitRunnable replaced = teleportTasks.put(player.getUniqueId(), task);
        if (replaced != null) {
            replaced.cancel();
        }

        // Run the task with a 1-second interval
        task.runTaskTimer(plugin, 20L, 20L); // 20 ticks = 1 second

        return true;
    }

    // Listener method to cancel teleport if player moves
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Every move event cancels the countdown, whether or not the position actually changed.
        cancelTeleportTask(event.getPlayer());
    }

    // Listener method to cancel teleport if player takes damage
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            cancelTeleportTask((Player) event.getEntity());
        }
    }

    private void cancelTeleportTask(Player player) {
        BukkitRunnable task = teleportTasks.get(player.getUniqueId());

        if (task != null) {
            // The message is skipped for dead players and players in a vehicle, but the task is
            // still cancelled and removed.
            if (!player.isDead() && !player.isInsideVehicle()) {
                player.sendMessage(ChatColor.RED + "Teleport cancelled.");
            }
            task.cancel();
            teleportTasks.remove(player.getUniqueId());
        }
    }
}
