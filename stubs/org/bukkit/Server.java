// Stand-in for Bukkit's Server (see README): only the members RegionManager calls.
package org.bukkit;

import java.io.File;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	String getBukkitVersion();

	File getUpdateFolderFile();

	List<World> getWorlds();

	Player getPlayerExact(String name);

	PluginCommand getPluginCommand(String name);
}
