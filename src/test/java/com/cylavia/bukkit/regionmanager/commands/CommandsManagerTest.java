/*
 * Drives the config subcommand from the console and as a player. It checks that values are set,
 * saved, listed and applied to the dispossess timer, and that wrong options, wrong values, missing
 * values, players without permission and a missing subcommand are all refused.
 */
package com.cylavia.bukkit.regionmanager.commands;

import static com.cylavia.bukkit.regionmanager.ServerRun.pluginFile;
import static com.cylavia.bukkit.regionmanager.ServerRun.run;
import static com.cylavia.bukkit.regionmanager.ServerRun.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandsManagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void setsSavesAndListsOptions() throws Exception
	{
		// Auto-dispossessing is on so that changing its frequency restarts the timer and, with
		// debug set first, logs the new interval.
		File config = write(pluginFile(folder.getRoot(), "config.yml"), "notify for new versions: false\nauto-dispossessing:\n  enabled: true\n");
		// Both command labels reach the same executor; the option name holds a space and the value
		// "1d 12h" is two words.
		String out = run(folder.getRoot(), true, "rm config debug true", "regionmanager config auto-dispossessing.check frequency 1d 12h", "rm config");
		assertTrue(out.contains("debug is now true."));
		// 1d 12h is 36 h, i.e. 36 * 3600 * 1000 = 129600000 ms.
		assertTrue(out.contains("[DEBUG] checking offline-time every 129600000ms"));
		assertTrue(out.contains("\nauto-dispossessing.check frequency: 1d 12h\n"));
		YamlConfiguration c = YamlConfiguration.loadConfiguration(config);
		assertTrue(c.getBoolean("debug"));
		assertEquals("1d 12h", c.getString("auto-dispossessing.check frequency"));
	}

	@Test
	public void refusesWrongOptionsValuesAndSenders() throws Exception
	{
		File config = write(pluginFile(folder.getRoot(), "config.yml"), "notify for new versions: false\n");
		// In order: a value that isn't a boolean, an unknown option, a missing value, a player
		// without the permission, and "rm" with no subcommand, which prints the usage line.
		String out = run(folder.getRoot(), true, "rm config debug maybe", "rm config colour red", "rm config debug",
				"join alice", "chat alice /rm config debug true", "rm");
		assertTrue(out.contains("The option debug takes true or false."));
		assertTrue(out.contains("There is no option 'colour'."));
		assertTrue(out.contains("Please give a value for debug."));
		assertTrue(out.contains("[to alice] You are not allowed to change the options of RegionManager."));
		assertTrue(out.contains("\n/rm config [<option> <value>]\n"));
		// None of the refused commands reached the file, so debug is still false.
		assertFalse(YamlConfiguration.loadConfiguration(config).getBoolean("debug"));
	}
}
