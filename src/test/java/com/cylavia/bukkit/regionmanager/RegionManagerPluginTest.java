/*
 * Runs a whole server through ServerRun in a temporary folder and checks the plugin's lifecycle.
 * The tests cover how config.yml is completed and survives restarts, the disabling without
 * WorldGuard, and the timed dispossessing against real region files. They also cover how the
 * offline-time setting is parsed into milliseconds.
 */
package com.cylavia.bukkit.regionmanager;

import static com.cylavia.bukkit.regionmanager.ServerRun.pluginFile;
import static com.cylavia.bukkit.regionmanager.ServerRun.run;
import static com.cylavia.bukkit.regionmanager.ServerRun.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Host;

public class RegionManagerPluginTest
{
	/**
	 * DAY is 24 * 3600 * 1000 = 86,400,000 ms.
	 */
	private static final long SECOND = 1000, DAY = 24 * 3600 * SECOND;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void enablesWithEveryOptionAndKeepsEditsAcrossRestarts() throws Exception
	{
		// The file starts with one option only, so startup must add all the others.
		File config = write(pluginFile(folder.getRoot(), "config.yml"), "notify for new versions: false\n");
		String out = run(folder.getRoot(), true);
		assertTrue(out.contains("RegionManager was enabled"));
		assertTrue(out.contains("RegionManager was disabled"));
		assertFalse(out.contains("[DEBUG]"));
		assertTrue(new String(Files.readAllBytes(config.toPath()), "UTF-8").startsWith("# Please change these options via the in-game command /rm config.\n"));
		assertTrue(pluginFile(folder.getRoot(), "messages.yml").exists());
		YamlConfiguration c = YamlConfiguration.loadConfiguration(config);
		// The admin's key comes first, then the defaults in their table order, with the
		// auto-dispossessing section listed before its children, and version last.
		assertEquals(Arrays.asList("notify for new versions", "debug", "download new versions", "auto-dispossessing",
				"auto-dispossessing.enabled", "auto-dispossessing.check frequency",
				"auto-dispossessing.offline-time needed to be dispossessed",
				"auto-dispossessing.ask players for permission to save their last online time", "version"),
				Arrays.asList(c.getKeys(true).toArray()));
		assertFalse(c.getBoolean("notify for new versions"));

		// The second run proves that edits made in the file survive a restart and that debug then
		// prints its lines.
		c.set("debug", true);
		c.set("auto-dispossessing.check frequency", "2d");
		c.save(config);
		out = run(folder.getRoot(), true);
		assertTrue(out.contains("[DEBUG] loading needed components..."));
		assertEquals("2d", YamlConfiguration.loadConfiguration(config).getString("auto-dispossessing.check frequency"));
	}

	@Test
	public void disablesItselfWithoutWorldGuard() throws Exception
	{
		write(pluginFile(folder.getRoot(), "config.yml"), "notify for new versions: false\n");
		// Without WorldGuard the plugin disables itself, so "rm config" reaches no executor and
		// the server answers "Unknown command.".
		String out = run(folder.getRoot(), false, "rm config");
		assertTrue(out.contains("WorldGuard was not detected. Disabling RegionManager..."));
		assertTrue(out.contains("RegionManager was disabled"));
		assertFalse(out.contains("RegionManager was enabled"));
		assertTrue(out.contains("Unknown command."));
		assertFalse(out.contains("Exception"));
	}

	@Test
	public void dispossessesOfflinePlayersOnTheTimer() throws Exception
	{
		File root = folder.getRoot();
		// The timer runs every 10 s and needs 30 days offline.
		write(pluginFile(root, "config.yml"), "notify for new versions: false\nauto-dispossessing:\n  enabled: true\n"
				+ "  check frequency: 10sec\n  offline-time needed to be dispossessed: 30d\n");
		File world = write(new File(root, "plugins/WorldGuard/worlds/world/regions.yml"),
				"regions:\n  home:\n    owners:\n      players: [bob, carol, dave]\n    priority: 1\n");
		File nether = write(new File(root, "plugins/WorldGuard/worlds/world_nether/regions.yml"),
				"regions:\n  farm:\n    owners:\n      players: [bob]\n");
		long now = System.currentTimeMillis();
		// Each entry is "name days": the logout lies that many days plus 60 s back, so bob and
		// dave are over 100 days away and carol is only a minute away.
		for (String player : new String[] { "bob 100", "carol 0", "dave 100" })
		{
			String[] p = player.split(" ");
			long lastLogout = now - Long.parseLong(p[1]) * DAY - 60 * SECOND;
			write(pluginFile(root, "players/" + p[0] + ".yml"), "playername: " + p[0] + "\nlast logout: " + lastLogout + "\n");
		}

		// dave joins so that he is online during the pass; the 7000 ms pause lets the
		// dispossessing pass run before stop.
		String out = run(root, true, "join dave", 7000);
		assertTrue(out.contains("bob was dispossessed of region 'home' in world 'world'"));
		assertTrue(out.contains("bob was dispossessed of region 'farm' in world 'world_nether'"));
		YamlConfiguration regions = YamlConfiguration.loadConfiguration(world);
		// bob is gone; carol stays because her logout is too recent, and dave stays because he is
		// online.
		assertEquals(Arrays.asList("carol", "dave"), regions.get("regions.home.owners.players"));
		// The untouched priority proves that the write-back keeps region data other than owners.
		assertEquals(1, regions.get("regions.home.priority"));
		// bob was the only owner of farm, so an empty list remains rather than the key being
		// dropped.
		assertEquals(Collections.emptyList(), YamlConfiguration.loadConfiguration(nether).get("regions.farm.owners.players"));
	}

	@Test
	public void offlineTimeAddsItsUnitsAndSkipsInvalidTokens() throws Exception
	{
		// The host is only built, not run, so the plugin's parsing can be called directly.
		RegionManagerPlugin plugin = (RegionManagerPlugin) new Host(folder.getRoot(), true).plugin;
		// A year counts 360 days and "m" is a 30-day month; minutes are written "min".
		assertEquals(360 * DAY, offlineTime(plugin, "1y"));
		assertEquals(2 * 30 * DAY, offlineTime(plugin, "2m"));
		assertEquals(3 * DAY, offlineTime(plugin, "3d"));
		assertEquals(4 * 3600 * SECOND, offlineTime(plugin, "4h"));
		assertEquals(5 * 60 * SECOND, offlineTime(plugin, "5min"));
		assertEquals(6 * SECOND, offlineTime(plugin, "6sec"));
		assertEquals(7 * SECOND, offlineTime(plugin, "7s"));
		// Tokens add up: one day plus 12 hours.
		assertEquals(DAY + 12 * 3600 * SECOND, offlineTime(plugin, "1d 12h"));
		// The unknown token "5x" is skipped, leaving 10 s.
		assertEquals(10 * SECOND, offlineTime(plugin, "10sec 5x"));
	}

	private static long offlineTime(RegionManagerPlugin plugin, String value)
	{
		// The option is set in memory only, never saved, so each call parses just the value given.
		plugin.getConfig().set("auto-dispossessing.offline-time needed to be dispossessed", value);
		return plugin.getDispossessOfflineTime();
	}
}
