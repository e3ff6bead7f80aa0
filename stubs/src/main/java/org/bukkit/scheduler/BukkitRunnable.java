/* Stand-in for the Bukkit API: a task that the stand-in server runs on its ticks, 20 to a second. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private long due;
    private long period;
    private boolean cancelled;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        this.period = period;
        runTaskLater(plugin, delay);
    }

    public void runTaskLater(Plugin plugin, long delay) {
        due = Bukkit.getServer().schedule(this) + delay;
    }

    public void cancel() {
        // There is no check here, while Bukkit throws if the task was never scheduled.
        cancelled = true;
    }

    /** Called by the server on each tick; answers false once the task is done or cancelled. */
    public boolean runIfDue(long tick) {
        if (cancelled) {
            return false;
        }
        if (tick < due) {
            return true;
        }
        run();
        due = tick + period;
        return period > 0 && !cancelled;
    }
}
