/*
 * Enables the plugin by binding the spawn, tpa and home commands to executors that each register
 * themselves as listeners, and gives the home executor a new empty homes map.
 */
package org.lantera.pluginForPublicServer;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginForPublicServer extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        Map<String, Map<Integer, String>> playerHomes = new HashMap<>();

        // Register commands
        getCommand("spawn").setExecutor(new SpawnCommand(this));
        getCommand("tpa").setExecutor(new TpaCommand(this));
        getCommand("home").setExecutor(new HomeCommand(this, playerHomes));


    }

    @Override
    public void onDisable() {
        Bukkit.getLogger().info("Plugin turned off!");
    }
}
