/*
 * Captures the console while the server runs. Both output streams are sent to one buffer, the host
 * runs on its own thread, and the lines are fed to it in order, with an Integer making the feeder
 * sleep. "stop" is sent and the thread joined before the streams are restored and the captured
 * text is echoed and returned.
 */
package com.cylavia.bukkit.regionmanager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Host;

/**
 * Runs the stand-in server in a folder on console lines, an Integer among them being a pause in
 * ms; "stop" comes last. Returns what the console showed.
 */
public class ServerRun
{
	public static String run(File folder, boolean worldGuard, Object... lines) throws Exception
	{
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		// Errors go to the same buffer, so tests can also assert that no "Exception" was printed.
		System.setErr(System.out);
		try
		{
			Host host = new Host(folder, worldGuard);
			Thread main = new Thread(host);
			main.start();
			for (Object line : lines)
				if (line instanceof Integer)
					Thread.sleep((Integer) line);
				else
					host.input((String) line);
			// Always sent last, so the host thread ends and join returns.
			host.input("stop");
			main.join();
		}
		finally
		{
			// Restored even when the host fails, so later tests print normally again.
			System.setOut(out);
			System.setErr(err);
		}
		// The echo goes to the real output, so test logs still show the server run.
		out.print(console);
		return console.toString();
	}

	public static File pluginFile(File folder, String name)
	{
		return new File(folder, "plugins/RegionManager/" + name);
	}

	public static File write(File file, String text) throws IOException
	{
		// Parent folders are created so that tests can write deep paths into an empty folder.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
