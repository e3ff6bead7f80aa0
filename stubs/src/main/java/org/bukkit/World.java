/* Stand-in for the Bukkit API: a world is only a name and a spawn location. */
package org.bukkit;

public class World {

    private final String name;
    private final Location spawnLocation;

    public World(String name, double spawnX, double spawnY, double spawnZ) {
        this.name = name;
        this.spawnLocation = new Location(this, spawnX, spawnY, spawnZ, 0, 0);
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return spawnLocation;
    }
}
