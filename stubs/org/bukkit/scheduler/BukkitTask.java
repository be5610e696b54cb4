// Stand-in for Bukkit's BukkitTask (see README).
package org.bukkit.scheduler;

public interface BukkitTask {
	int getTaskId();
}
