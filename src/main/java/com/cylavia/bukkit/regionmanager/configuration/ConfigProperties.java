/*
 * Fills config.yml with default options and stamps it with the running version; fill is shared
 * with MessageProperties, and the player-file helpers find each consenting player's YAML file
 * under the players folder.
 */
package com.cylavia.bukkit.regionmanager.configuration;

import com.cylavia.bukkit.regionmanager.RegionManagerPlugin;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The options of config.yml with their defaults, and the files of players who consented.
 */
public class ConfigProperties
{
	/**
	 * New keys are appended in this order after whatever the admin's file already holds, which is
	 * the key order the startup test expects.
	 */
	private static final Object[][] DEFAULTS = {
		{ "debug", false },
		{ "notify for new versions", true },
		{ "download new versions", false },
		{ "auto-dispossessing.enabled", false },
		{ "auto-dispossessing.check frequency", "1d" },
		{ "auto-dispossessing.offline-time needed to be dispossessed", "3m" },
		{ "auto-dispossessing.ask players for permission to save their last online time", true }
	};

	public static YamlConfiguration update(YamlConfiguration config, String version)
	{
		// Only missing paths are added, so values the admin set are kept.
		fill(config, DEFAULTS);
		// The version is overwritten on every call, unlike the other options.
		config.set("version", version);
		return config;
	}

	/**
	 * Sets each missing path of defaults, given as { path, value } pairs, to its value.
	 */
	public static YamlConfiguration fill(YamlConfiguration config, Object[][] defaults)
	{
		// Each row is { path, value }; a row with a non-String path would throw
		// ClassCastException.
		for (Object[] d : defaults)
			if (!config.contains((String) d[0]))
				config.set((String) d[0], d[1]);
		return config;
	}

	public static File getPlayersFolder()
	{
		return JavaPlugin.getPlugin(RegionManagerPlugin.class).getFile("players");
	}

	public static File getPlayerConfiguration(String playername)
	{
		// The file is named after the player exactly, e.g. "bob" gives bob.yml in the players
		// folder.
		return new File(getPlayersFolder(), playername + ".yml");
	}
}
