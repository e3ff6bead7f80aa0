/* Stand-in for the Bukkit API: a player on the stand-in server. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements Entity, CommandSender, OfflinePlayer {

    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    private double health = 20;
    private boolean online;
    private boolean insideVehicle;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isDead() {
        return health <= 0;
    }

    public void damage(double amount) {
        // Health can drop below zero and no death follows, unlike Bukkit, where health stops at
        // zero and the player dies.
        health -= amount;
    }

    public boolean isInsideVehicle() {
        return insideVehicle;
    }

    public void setInsideVehicle(boolean insideVehicle) {
        this.insideVehicle = insideVehicle;
    }
}
