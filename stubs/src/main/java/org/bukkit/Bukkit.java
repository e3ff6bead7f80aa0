/* Stand-in for the Bukkit API: static access to the one running stand-in Server. */
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static Logger getLogger() {
        return server.logger;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static World getWorld(String name) {
        return server.world.getName().equals(name) ? server.world : null;
    }

    /** The online player of that name, in any case, or null. */
    public static Player getPlayer(String name) {
        Player player = server.players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    /** The online player with that id, or null. */
    public static Player getPlayer(UUID id) {
        Player player = (Player) getOfflinePlayer(id);
        return player != null && player.isOnline() ? player : null;
    }

    /** Any player who has joined, online or not, or null. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        // Null for an id never seen, where Bukkit gives an OfflinePlayer instead.
        return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }
}
