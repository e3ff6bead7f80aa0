/* Stand-in for the Bukkit API: anything that can be hurt or hurt others; here only players. */
package org.bukkit.entity;

public interface Entity {
}
