/*
 * Runs a server with players joining, chatting and quitting, and checks the consent flow of
 * auto-dispossessing. Only non-op players are asked. A yes is swallowed and thanked, a no gets the
 * player kicked without a file, and a quit stores the logout time. Tracking stays off without
 * auto-dispossessing and runs unasked when asking is turned off.
 */
package com.cylavia.bukkit.regionmanager.events;

import static com.cylavia.bukkit.regionmanager.ServerRun.pluginFile;
import static com.cylavia.bukkit.regionmanager.ServerRun.run;
import static com.cylavia.bukkit.regionmanager.ServerRun.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylavia.bukkit.regionmanager.configuration.MessageProperties;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventManagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void asksForConsentAndRecordsTheQuit() throws Exception
	{
		File root = folder.getRoot();
		write(pluginFile(root, "config.yml"), "notify for new versions: false\nauto-dispossessing:\n  enabled: true\n");
		long start = System.currentTimeMillis();
		// bob joins as op; the 7000 ms pause gives time for alice to be asked before she chats,
		// then she chats normally and answers yes, dave answers no, and alice quits.
		String out = run(root, true, "join alice", "join bob op", 7000, "chat alice hello there", "chat alice yes",
				"join dave", "chat dave no", 500, "quit alice");
		String ask = MessageProperties.getNotifAskForPermission();
		assertTrue(out.contains("[to alice] " + ask));
		// The op bob is never asked, and below, no file is kept for him.
		assertFalse(out.contains("[to bob] " + ask));
		assertTrue(out.contains("<alice> hello there"));
		// The answer is taken as consent and never shown as chat, while ordinary chat still is.
		assertFalse(out.contains("<alice> yes"));
		assertTrue(out.contains("[to alice] " + MessageProperties.getNotifPermissionGiven()));
		assertTrue(out.contains("dave was kicked: [RegionManager] Not allowing to save personal data."));
		assertFalse(pluginFile(root, "players/dave.yml").exists());
		assertFalse(pluginFile(root, "players/bob.yml").exists());
		YamlConfiguration alice = YamlConfiguration.loadConfiguration(pluginFile(root, "players/alice.yml"));
		assertEquals("alice", alice.getString("playername"));
		// The stored logout is at least the time the test began.
		assertTrue(alice.getLong("last logout") >= start);
	}

	@Test
	public void tracksPlayersWithoutAskingOnlyWhenAskingIsOff() throws Exception
	{
		File root = folder.getRoot();
		File config = write(pluginFile(root, "config.yml"), "notify for new versions: false\n");
		File erin = pluginFile(root, "players/erin.yml");
		// With auto-dispossessing off, a join leaves no player file.
		run(root, true, "join erin");
		assertFalse(erin.exists());

		write(config, "notify for new versions: false\nauto-dispossessing:\n  enabled: true\n"
				+ "  ask players for permission to save their last online time: false\n");
		run(root, true, "join erin");
		// After a join without a quit the file holds -1, which dispossess skips.
		assertEquals(-1, YamlConfiguration.loadConfiguration(erin).getLong("last logout"));
		long start = System.currentTimeMillis();
		run(root, true, "join erin", "quit erin");
		assertTrue(YamlConfiguration.loadConfiguration(erin).getLong("last logout") >= start);
	}
}
