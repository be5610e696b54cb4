// Stand-in for Bukkit's Player (see README): only the members RegionManager calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	boolean isOp();

	void kickPlayer(String message);
}
