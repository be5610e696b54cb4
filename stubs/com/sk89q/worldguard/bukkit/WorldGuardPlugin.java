// Stand-in for WorldGuard (see README): a region manager for each world, over the file
// plugins/WorldGuard/worlds/<world>/regions.yml.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.protection.managers.RegionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
	private final Map<String, RegionManager> managers = new HashMap<String, RegionManager>();

	public RegionManager getRegionManager(World world) {
		if (!managers.containsKey(world.getName())) {
			File file = new File(getDataFolder(), "worlds/" + world.getName() + "/regions.yml");
			// The new manager holds no regions until load() is called, unlike WorldGuard, which
			// hands out managers already loaded.
			managers.put(world.getName(), new RegionManager(file));
		}
		return managers.get(world.getName());
	}
}
