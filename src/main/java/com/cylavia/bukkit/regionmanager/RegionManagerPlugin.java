/*
 * Starts the plugin: reads the debug and notify flags, builds the command and event handlers,
 * wires the /regionmanager command and the listener, requires WorldGuard, then loads data and
 * messages and may start a self-rescheduling dispossess task. The YAML config is read from disk
 * once by getConfig and cached in the config field. Every later read, including reloadConfig,
 * returns that cached object. Durations in the config are space-separated tokens such as "2d 12h".
 * initDispossessing turns them into a check interval, and getDispossessOfflineTime turns them into
 * a threshold in milliseconds.
 */
package com.cylavia.bukkit.regionmanager;

import com.cylavia.bukkit.regionmanager.commands.CommandsManager;
import com.cylavia.bukkit.regionmanager.configuration.ConfigProperties;
import com.cylavia.bukkit.regionmanager.configuration.MessageProperties;
import com.cylavia.bukkit.regionmanager.events.EventManager;
import com.cylavia.bukkit.util.BukkitPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class RegionManagerPlugin extends BukkitPlugin {

	private CommandsManager commands = null;
	private EventManager events = null;
	private String version;
	private YamlConfiguration config = null;
	private WorldGuardPlugin worldguard = null;
	private boolean debug = false;
	private boolean notify = false;
	private long dispossessOfflineTime = -1;
	private Integer curDispossessTaskID = null;

	@Override
	public void onEnable() 
	{
		// initializing configuration files
		debug("loading configuration options...");
		debug = getConfig().getBoolean("debug");
		notify = getConfig().getBoolean("notify for new versions");
		debug("done.");
		
		long startTime = System.currentTimeMillis();
		
		// initializing internal attributes
		debug("initializing attributes...");
		version = getDescription().getVersion();
		// Both managers are built before the WorldGuard check; the EventManager constructor reads
		// the config and creates its two Updater instances.
		commands = new CommandsManager(this);
		events = new EventManager(this);
		debug("done.");
		
		// registering commands & events
		debug("registering commands and events...");
		getCommand("regionmanager").setExecutor(commands);
		getServer().getPluginManager().registerEvents(events, this);
		debug("done.");
		
		// fetch WorldGuard
		debug("fetching WorldGuard...");
		Plugin p = getServer().getPluginManager().getPlugin("WorldGuard");
		// Without a WorldGuardPlugin the plugin disables itself and returns, so load, messages and
		// dispossessing are never set up.
		if (p != null && p instanceof WorldGuardPlugin)
			worldguard = (WorldGuardPlugin) p;
		else 
		{
			error("WorldGuard was not detected. Disabling RegionManager...");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		debug("done.");
		
		if (notify)
		{
			debug("checking for updates...");
			versionCheck();
			debug("done.");
		}

		// load configuration files
		debug("loading needed components...");
		load();
		debug("done.");
		
		// load messages
		debug("initializing messages...");
		MessageProperties.init();
		debug("done.");

		if (getConfig().getBoolean("auto-dispossessing.enabled"))
		{
			debug("initializing dispossessing tasks...");
			initDispossessing();
			debug("done.");
		}
		
		info("RegionManager was enabled");
		
		long endTime = System.currentTimeMillis();
		
		// Elapsed milliseconds are divided by a double to give seconds, e.g. 1250 ms gives 1.25.
		debug("took " + ((endTime - startTime) / 1000.) + "sec to enable");
	}

	@Override
	public void onDisable() 
	{
		debug("saving files...");
		save();
		debug("done.");
		
		info("RegionManager was disabled");
	}
	
	@Override
	public void save()
	{
		try {
			config.save(getFile("config.yml"));
		} catch (IOException e) {
			error("Exception while saving config.yml: ");
			e.printStackTrace();
		}
		
		commands.save();
	}
	
	@Override
	public void load()
	{	
		// Because getConfig caches, this only rereads the file the first time; afterwards load
		// effectively just forwards to commands.load.
		reloadConfig();
		commands.load();
	}

	public void reloadConfig()
	{
		getConfig();
	}
	
	@Override
	public YamlConfiguration getConfig()
	{
		// The first call runs the file through ConfigProperties.update for the current plugin
		// version, sets the fixed header and saves immediately; later calls skip all of this.
		if (config == null)
		{
			File f = getFile("config.yml");
			config = YamlConfiguration.loadConfiguration(f);
			
			version = getDescription().getVersion();
			config = ConfigProperties.update(config, version);
			
			if (config.options().header()
					!= "Please change these options via the in-game command /rm config.\nIf you edit this file directly, your changes might be lost.\n\nFor a description of the single configuration options, please refer to the following website:\nhttp://dev.bukkit.org/bukkit-plugins/regionmanager/pages/configuration/")
				config.options().header("Please change these options via the in-game command /rm config.\nIf you edit this file directly, your changes might be lost.\n\nFor a description of the single configuration options, please refer to the following website:\nhttp://dev.bukkit.org/bukkit-plugins/regionmanager/pages/configuration/");
			
			try {
				config.save(f);
			} catch (IOException e) {
				error("Exception while saving config.yml: ");
				e.printStackTrace();
			}
		}
		
		return config;
	}
	
	public void initDispossessing()
	{
		// Any earlier chain is cancelled first, so calling this again (for example after a config
		// change) never leaves two dispossess chains running.
		if (curDispossessTaskID != null)
		{
			getServer().getScheduler().cancelTask(curDispossessTaskID);
			curDispossessTaskID = null;
		}
		
		if (getConfig().getBoolean("auto-dispossessing.enabled"))
		{
			debug("dispossessing feature is ENABLED");
			
			// The interval is summed in seconds: y counts as 12*30 days, m as 30 days, then d, h,
			// min, sec or s. For example "1d 2h" gives 86400 + 7200 = 93600 s. A token that
			// matches no suffix is skipped, so an empty setting yields 0.
			String[] s_freq = getConfig().getString("auto-dispossessing.check frequency").split(" ");
			long t_freq = 0;
			long l_freq = 0;
			
			debug("dispossessing every player with an offline time > " + getDispossessOfflineTime() + "ms");
			
			for (String s : s_freq)
			{
				if (s.matches("\\d+y"))
					t_freq += (Long.valueOf(s.substring(0, s.length() - "y".length()))) * 12 * 30 * 24 * 3600;
				else if (s.matches("\\d+m"))
					t_freq += (Long.valueOf(s.substring(0, s.length() - "m".length()))) * 30 * 24 * 3600;
				else if (s.matches("\\d+d"))
					t_freq += (Long.valueOf(s.substring(0, s.length() - "d".length()))) * 24 * 3600;
				else if (s.matches("\\d+h"))
					t_freq += (Long.valueOf(s.substring(0, s.length() - "h".length()))) * 3600;
				else if (s.matches("\\d+min"))
					t_freq += (Long.valueOf(s.substring(0, s.length() - "min".length()))) * 60;
				else if (s.matches("\\d+sec"))
					t_freq += (Long.valueOf(s.substring(0, s.length() - "sec".length())));
				else if (s.matches("\\d+s"))
					t_freq += Long.valueOf(s.substring(0, s.length() - "s".length()));
				else
					debug("invalid time specification '" + s + "', skipping...");
			}
			
			// Seconds to milliseconds, e.g. 93600 s becomes 93,600,000 ms.
			l_freq = t_freq * 1000;
			
			debug("checking offline-time every " + l_freq + "ms");
			
			final long freq = l_freq;
			// Each run rechecks the enabled flag, dispossesses, then schedules itself again
			// freq/50 ticks later (93,600,000 ms gives 1,872,000 ticks). If the flag was turned
			// off, the chain ends and the stored ID is cleared.
			Runnable r = new Runnable() {

				@Override
				public void run() 
				{
					if (getConfig().getBoolean("auto-dispossessing.enabled"))
					{
						debug("executing sheduled dispossessing task (ID" + curDispossessTaskID + ")...");
						commands.dispossess();
						// the scheduler counts in ticks of 50ms each
						curDispossessTaskID = getServer().getScheduler().runTaskLater(RegionManagerPlugin.this, this, freq / 50).getTaskId();
					}
					else curDispossessTaskID = null;
				}
				
			};
			
			// The first run comes 100 ticks (5 seconds) after setup, not one full interval later.
			curDispossessTaskID = getServer().getScheduler().runTaskLater(this, r, 100).getTaskId();
		}
	}
	
	public String getVersion() {
		return version;
	}
	
	@Override
	public void debug(String message)
	{
		if (isDebug())
			getLogger().log(Level.INFO, "[DEBUG] " + message);
	}
	
	public boolean isDebug()
	{
		// The flag is reread from the cached config on every call, so a change made to that object
		// applies to the next debug message.
		debug = getConfig().getBoolean("debug");
		return debug;
	}

	public WorldGuardPlugin getWorldGuard() {
		return worldguard;
	}
	
	private final void versionCheck()
	{
		// Results go only to the server log through EventManager.consoleCheck.
		events.consoleCheck();
	}
	
	public long getDispossessOfflineTime()
	{
		// Uses the same token grammar as initDispossessing but converts straight to milliseconds,
		// e.g. "30d" gives 30*24*3600*1000 = 2,592,000,000 ms. The result is also stored in
		// dispossessOfflineTime on every call.
		String[] s_time = getConfig().getString("auto-dispossessing.offline-time needed to be dispossessed").split(" ");
		long l_time = 0;
		
		for (String s : s_time)
		{
			if (s.matches("\\d+y"))
				l_time += (Long.valueOf(s.substring(0, s.length() - "y".length()))) * 12 * 30 * 24 * 3600 * 1000;
			else if (s.matches("\\d+m"))
				l_time += (Long.valueOf(s.substring(0, s.length() - "m".length()))) * 30 * 24 * 3600 * 1000;
			else if (s.matches("\\d+d"))
				l_time += (Long.valueOf(s.substring(0, s.length() - "d".length()))) * 24 * 3600 * 1000;
			else if (s.matches("\\d+h"))
				l_time += (Long.valueOf(s.substring(0, s.length() - "h".length()))) * 3600 * 1000;
			else if (s.matches("\\d+min"))
				l_time += (Long.valueOf(s.substring(0, s.length() - "min".length()))) * 60 * 1000;
			else if (s.matches("\\d+sec"))
				l_time += (Long.valueOf(s.substring(0, s.length() - "sec".length()))) * 1000;
			else if (s.matches("\\d+s"))
				l_time += Long.valueOf(s.substring(0, s.length() - "s".length())) * 1000;
			else
				debug("invalid time specification '" + s + "', skipping...");
		}
		
		dispossessOfflineTime = l_time;
		
		return dispossessOfflineTime;
	}
	
	@Override
	public File getFile()
	{
		// Made public so EventManager can pass the plugin's file to its Updater instances.
		return super.getFile();
	}
}
