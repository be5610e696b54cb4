/*
 * Checks the update notices and the download against a local HTTP server that serves one plugin
 * jar. Each test serves a file whose name carries the supported server versions in brackets and
 * the plugin version, and points the plugin at it through a system property. The plugin then
 * reports a newer version to the console and to ops, reports being up to date, warns when the
 * check fails, and downloads into the update folder. The Version parsing and ordering are tested
 * on their own.
 */
package com.cylavia.bukkit.util.net;

import static com.cylavia.bukkit.regionmanager.ServerRun.pluginFile;
import static com.cylavia.bukkit.regionmanager.ServerRun.run;
import static com.cylavia.bukkit.regionmanager.ServerRun.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylavia.bukkit.regionmanager.configuration.MessageProperties;
import com.cylavia.bukkit.util.net.Updater.Version;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.UpdateServer;

public class UpdaterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer updates;

	/**
	 * The served file holds "version " plus its name, so a download can be recognised by its
	 * content; port 0 lets the system choose a free port.
	 */
	private File serve(String file) throws IOException
	{
		File files = folder.newFolder("updates");
		write(new File(files, file), "version " + file);
		updates = UpdateServer.start(files, 0);
		System.setProperty("updater.host", "http://localhost:" + updates.getAddress().getPort());
		// A separate server folder keeps the server's files apart from the served ones.
		return folder.newFolder("server");
	}

	/**
	 * Stops the server and clears both properties so that they don't leak into other tests in the
	 * same JVM.
	 */
	@After
	public void stopUpdates()
	{
		if (updates != null)
			updates.stop(0);
		System.clearProperty("updater.host");
		System.clearProperty("bukkit.version");
	}

	@Test
	public void tellsTheConsoleAndOpsOfANewVersion() throws Exception
	{
		// The running plugin is 1.0.0 and the served build is 1.1.0.
		File server = serve("RegionManager [1.6.4, 1.7.10] 1.1.0.jar");
		// bob is an op and joins twice; alice is not an op.
		String out = run(server, true, "join bob op", "join alice", "quit bob", "join bob op");
		String newVersion = MessageProperties.getNotifOtherVersion("1.0.0", "1.1.0");
		assertTrue(out.contains("[INFO] [RegionManager] " + newVersion));
		// Three notices: one on the console and one for each of bob's joins; the split count works
		// because other lines follow the last notice.
		assertEquals(3, out.split("\\Q" + newVersion).length - 1);
		assertTrue(out.contains("[to bob] " + newVersion));
		assertFalse(out.contains("[to alice]"));
		assertFalse(out.contains("Exception"));
	}

	@Test
	public void tellsWhenUpToDateOrUnreachable() throws Exception
	{
		File server = serve("RegionManager [1.7.10] 1.0.0.jar");
		assertTrue(run(server, true).contains(MessageProperties.getNotifUpToDate("1.0.0", "1.0.0")));
		// With the server stopped the next check fails, and the plugin warns but still enables.
		updates.stop(0);
		String out = run(server, true);
		assertTrue(out.contains("[WARNING] [RegionManager] " + MessageProperties.getErrorNoVersionCheckPossible()));
		assertTrue(out.contains("RegionManager was enabled"));
	}

	@Test
	public void refusesVersionsWithoutThreeParts() throws Exception
	{
		// "1.1" has only two parts and is refused.
		File server = serve("RegionManager [1.7.10] 1.1.jar");
		write(pluginFile(server, "config.yml"), "download new versions: true\n");
		String out = run(server, true);
		File updates = new File(folder.getRoot(), "updates");
		new File(updates, "RegionManager [1.7.10] 1.1.jar").renameTo(new File(updates, "RegionManager [1.8] 1.1.0.jar"));
		// The renamed file has three parts but supports only "1.8", the server version taken from
		// this property, so this check fails too, giving two warnings in all.
		System.setProperty("bukkit.version", "1.8-R0.1-SNAPSHOT");
		out += run(server, true);
		assertFalse(out.contains(MessageProperties.getNotifDownloadSuccessful()));
		assertEquals(2, out.split("\\Q" + MessageProperties.getErrorNoVersionCheckPossible()).length - 1);
	}

	@Test
	public void downloadsTheNewVersionIntoTheUpdateFolder() throws Exception
	{
		File server = serve("RegionManager [1.7.10] 1.1.0.jar");
		write(pluginFile(server, "config.yml"), "download new versions: true\n");
		// A jar already in the update folder must be removed by the download.
		File old = write(new File(server, "plugins/update/Old.jar"), "old");
		assertTrue(run(server, true).contains(MessageProperties.getNotifDownloadSuccessful()));
		assertFalse(old.exists());
		// The download is stored under a fixed name with the served bytes.
		File jar = new File(server, "plugins/update/RegionManager.jar");
		assertEquals("version RegionManager [1.7.10] 1.1.0.jar", new String(Files.readAllBytes(jar.toPath()), "UTF-8"));
	}

	@Test
	public void versionsParseAndCompare()
	{
		// Parsing splits major, minor and build at the dots and keeps the rest, here "-beta", as
		// the addition.
		Version beta = Version.parse("1.2.30-beta");
		assertEquals("1.2.30-beta", beta.getMajor() + "." + beta.getMinor() + "." + beta.getBuild() + beta.getAddition());
		assertEquals("", Version.parse("1.2.3").getAddition());
		assertEquals(3, (int) Version.parse("1.2.3").getBuild());
		assertTrue(compare("2.0.0", "1.9.9") > 0);
		// Parts compare as numbers, so 2 is less than 10.
		assertTrue(compare("1.2.0", "1.10.0") < 0);
		assertTrue(compare("1.2.4", "1.2.3") > 0);
		assertEquals(0, compare("1.2.3", "1.2.3"));
		assertEquals(0, compare("1.2.300", "1.2.300"));
		// A plain release ranks above any addition, and the additions rank dev below alpha below
		// beta.
		assertTrue(compare("1.2.3", "1.2.3-beta") > 0);
		assertTrue(compare("1.2.3-alpha", "1.2.3") < 0);
		assertTrue(compare("1.2.3-dev", "1.2.3-alpha") < 0);
		assertTrue(compare("1.2.3-alpha", "1.2.3-beta") < 0);
		assertTrue(compare("1.2.3-beta", "1.2.3-alpha") > 0);
	}

	private static int compare(String a, String b)
	{
		return Version.parse(a).compareTo(Version.parse(b));
	}
}
