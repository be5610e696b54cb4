// Stand-in for Bukkit's CommandSender (see README): only the members RegionManager calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String name);
}
