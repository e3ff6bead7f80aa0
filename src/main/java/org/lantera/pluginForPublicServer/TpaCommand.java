/*
 * Handles /tpa. A player names an online target to create a pending request, which the target
 * answers with accept or decline and the sender may cancel. pendingRequests maps requester UUID to
 * target UUID, so each player has at most one outgoing request, but several requesters may point
 * at one target, and getRequester then picks one by scanning. Accepting teleports the requester to
 * the target at once and marks both in isInvincible. A delayed task tracked in invincibilityEnds
 * clears that mark after 100 ticks, and the damage listener cancels entity-caused damage to any
 * marked player.
 */
package org.lantera.pluginForPublicServer;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class TpaCommand implements CommandExecutor, Listener {

    private final Plugin plugin;
    /**
     * Requester UUID to target UUID; an entry is removed on accept, decline or cancel.
     */
    private final HashMap<UUID, UUID> pendingRequests = new HashMap<>(); // Map to track who requested and who is being requested
    /**
     * Only true values are ever stored, and absence means not invincible, which the listener reads
     * through getOrDefault.
     */
    private final HashMap<UUID, Boolean> isInvincible = new HashMap<>(); // Map to track invincibility
    /**
     * Maps each invincible player to the task that ends their latest 5 seconds.
     */
    private final HashMap<UUID, BukkitRunnable> invincibilityEnds = new HashMap<>();

    public TpaCommand(Plugin plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command!");
            return true;
        }

        Player player = (Player) sender;

        // Check for "accept", "decline" or "cancel" subcommands
        if (args.length == 1) {
            // A single word other than accept, decline or cancel falls through to the request
            // branch below, so a player whose name matches one of these words, ignoring case,
            // cannot be targeted.
            String action = args[0].toLowerCase();

            // Handle accept command
            if (action.equals("accept")) {
                // containsValue scans all requests to see whether anyone targeted this player, and
                // getRequester repeats the scan to find which one.
                if (pendingRequests.containsValue(player.getUniqueId())) {
                    Player requester = Bukkit.getPlayer(getRequester(player.getUniqueId()));
                    if (requester != null && requester.isOnline()) {
                        // The requester moves to the target's position at the moment of
                        // acceptance, with no countdown or cancellation for this teleport.
                        requester.teleport(player.getLocation());
                        requester.sendMessage(ChatColor.GREEN + "Your teleport request to " + ChatColor.YELLOW + player.getName() + ChatColor.GREEN + " was accepted!");
                        player.sendMessage(ChatColor.GREEN + "You accepted the teleport request from " + requester.getName() + ".");

                        // Make both players invincible for 5 seconds
                        isInvincible.put(requester.getUniqueId(), true);
                        isInvincible.put(player.getUniqueId(), true);

                        // Schedule removal of invincibility after 5 seconds, unless a later
                        // accept has extended it for that player
                        BukkitRunnable end = new BukkitRunnable() {
                            @Override
                            public void run() {
                                // The two-argument remove succeeds only while this task is still
                                // the one stored for that player, so an older task leaves a newer
                                // grant alone. Example: accepting at second 0 and again at second
                                // 3 stores a second task; at second 5 the first task finds the
                                // second stored and skips, and invincibility ends at second 8.
                                if (invincibilityEnds.remove(requester.getUniqueId(), this)) {
                                    isInvincible.remove(requester.getUniqueId());
                                    if (requester.isOnline()) {
                                        requester.sendMessage(ChatColor.GREEN + "You are no longer invincible.");
                                    }
                                }

                                if (invincibilityEnds.remove(player.getUniqueId(), this)) {
                                    isInvincible.remove(player.getUniqueId());
                                    if (player.isOnline()) {
                                        player.sendMessage(ChatColor.GREEN + "You are no longer invincible.");
                                    }
                                }
                            }
                        };
                        // Storing one task under both UUIDs lets a single delayed run clear both
                        // players, each only if not superseded.
                        invincibilityEnds.put(requester.getUniqueId(), end);
                        invincibilityEnds.put(player.getUniqueId(), end);
                        end.runTaskLater(plugin, 100L); // 5 seconds = 100 ticks
                    }

                    // The request is removed even when the requester is offline, in which case the
                    // accepting player gets no message at all.
                    pendingRequests.remove(getRequester(player.getUniqueId()));
                } else {
                    player.sendMessage(ChatColor.RED + "You have no pending teleport requests.");
                }
                return true;
            }

            // Handle decline command
            else if (action.equals("decline")) {
                if (pendingRequests.containsValue(player.getUniqueId())) {
                    // With several requesters pending for this player, the first in hash map
                    // iteration order is declined, and the remove below finds the same one.
                    Player requester = Bukkit.getPlayer(getRequester(player.getUniqueId()));
                    if (requester != null && requester.isOnline()) {
                        requester.sendMessage(ChatColor.RED + "Your teleport request to " + ChatColor.YELLOW + player.getName() + ChatColor.RED + " was declined.");
                    }
                    player.sendMessage(ChatColor.RED + "You declined the teleport request.");
                    pendingRequests.remove(getRequester(player.getUniqueId()));
                } else {
                    player.sendMessage(ChatColor.RED + "You have no pending teleport requests.");
                }
                return true;
            }

            // Handle cancel command
            else if (action.equals("cancel")) {
                // Cancel looks up by key, because only the requester side owns the entry.
                if (pendingRequests.containsKey(player.getUniqueId())) {
                    Player target = Bukkit.getPlayer(pendingRequests.get(player.getUniqueId()));
                    if (target != null && target.isOnline()) {
                        target.sendMessage(ChatColor.YELLOW + player.getName() + ChatColor.RED + " has canceled their teleport request.");
                    }
                    player.sendMessage(ChatColor.RED + "You canceled your teleport request.");
                    pendingRequests.remove(player.getUniqueId());
                } else {
                    player.sendMessage(ChatColor.RED + "You have no pending teleport requests to cancel.");
                }
                return true;
            }
        }

        // Send a teleport request to the named player
        if (args.length == 1) {
            Player target = Bukkit.getPlayer(args[0]);

            // The target must be online and not the player themselves
            if (target != null && target.isOnline()) {
                if (target.getUniqueId().equals(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "You cannot send a teleport request to yourself.");
                    return true;
                }

                // Check if the player has already sent a teleport request
                if (pendingRequests.containsKey(player.getUniqueId())) {
                    // A second outgoing request is refused until the first is accepted, declined
                    // or cancelled, though a target can hold requests from several players at
                    // once. The target is looked up as an offline player because they may have
                    // left since the request was made.
                    player.sendMessage(ChatColor.RED + "You have already sent a teleport request to " + Bukkit.getOfflinePlayer(pendingRequests.get(player.getUniqueId())).getName() + ".");
                    return true;
                }

                // Send the teleport request
                pendingRequests.put(player.getUniqueId(), target.getUniqueId());
                player.sendMessage(ChatColor.GOLD + "Teleport request sent to " + ChatColor.YELLOW + target.getName() + ChatColor.GOLD + ".");
                target.sendMessage(ChatColor.YELLOW + player.getName() + ChatColor.GOLD + " has requested to teleport to you. Type '/tpa accept' to accept or '/tpa decline' to decline.");
                return true;
            } else {
                player.sendMessage(ChatColor.RED + "The player '" + ChatColor.YELLOW + args[0] + ChatColor.RED + "' is not online.");
                return true;
            }
        }

        // Single usage description
        player.sendMessage(ChatColor.RED + "Usage: /tpa <username> OR /tpa <accept/decline/cancel>");
        return true;
    }

    // Helper method to get the requester UUID from the target UUID
    private UUID getRequester(UUID targetUUID) {
        // Linear scan over all requests that returns the first requester in HashMap order whose
        // target matches, or null when none does.
        for (UUID requesterUUID : pendingRequests.keySet()) {
            if (pendingRequests.get(requesterUUID).equals(targetUUID)) {
                return requesterUUID;
            }
        }
        return null;
    }

    // Prevent invincible players from taking damage
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        Entity damaged = event.getEntity();
        if (damaged instanceof Player) {
            Player damagedPlayer = (Player) damaged;
            // Only damage caused by another entity is blocked, so falls, fire and other non-entity
            // damage still apply while invincible.
            if (isInvincible.getOrDefault(damagedPlayer.getUniqueId(), false)) {
                event.setCancelled(true);

                // Tell an attacking player why the hit was blocked
                if (event.getDamager() instanceof Player) {
                    // Only a player damager is told; for a projectile the damager is the
                    // projectile itself, so the shooter gets no message.
                    Player damager = (Player) event.getDamager();
                    damager.sendMessage(ChatColor.RED + damagedPlayer.getName() + " is currently invincible!");
                }
            }
        }
    }
}
