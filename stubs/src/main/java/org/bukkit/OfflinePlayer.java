/* Stand-in for the Bukkit API: a player who may have left. */
package org.bukkit;

public interface OfflinePlayer {

    String getName();
}
