// Stand-in for WorldGuard's RegionManager (see README): the regions of one world, kept as
// "regions: <id>: owners: players: [names]"; save writes back all that load read.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class RegionManager {
	private final File file;
	private YamlConfiguration data = new YamlConfiguration();

	public RegionManager(File file) {
		this.file = file;
	}

	public void load() throws ProtectionDatabaseException {
		// An unreadable file gives empty data here and never throws, unlike WorldGuard, whose load
		// throws ProtectionDatabaseException.
		data = YamlConfiguration.loadConfiguration(file);
	}

	public void save() throws ProtectionDatabaseException {
		try {
			data.save(file);
		} catch (IOException e) {
			throw new ProtectionDatabaseException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, ProtectedRegion> getRegions() {
		Map<String, ProtectedRegion> regions = new LinkedHashMap<String, ProtectedRegion>();
		if (data.isConfigurationSection("regions")) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("regions")).entrySet()) {
				regions.put(e.getKey(), new ProtectedRegion(e.getKey(), (Map<String, Object>) e.getValue()));
			}
		}
		return regions;
	}
}
