/*
 * Runs the config subcommand and the per-world region pass behind dispossessing. onCommand checks
 * the subcommand and the permission, then either lists every leaf option or passes the remaining
 * words to setOption. setOption finds the longest known option that the words start with, checks
 * the value, stores and saves it, and restarts dispossessing when an auto-dispossessing option
 * changes. dispossess reads every player file, picks the players whose logout is old enough, and
 * strips them from the owners of each world's regions. load, save and dispossess all reach the
 * disk through loadOrSave, one world at a time.
 */
package com.cylavia.bukkit.regionmanager.commands;

import com.cylavia.bukkit.regionmanager.RegionManagerPlugin;
import com.cylavia.bukkit.regionmanager.configuration.ConfigProperties;
import com.cylavia.bukkit.regionmanager.configuration.MessageProperties;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Executor of /regionmanager config, and keeper of the WorldGuard region data that dispossessing
 * changes. Without WorldGuard, load, save and dispossess do nothing.
 */
public class CommandsManager implements CommandExecutor
{
	/**
	 * Set once by the constructor; it supplies the config, saving, the WorldGuard handle, the
	 * dispossess offline-time and logging.
	 */
	private RegionManagerPlugin plugin = null;

	public CommandsManager(RegionManagerPlugin plugin)
	{
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		// Returning false for anything but "config" lets Bukkit print the command's usage line, as
		// a bare "rm" does in the tests.
		if (args.length == 0 || !args[0].equalsIgnoreCase("config"))
			return false;
		
		// The permission is checked first, so a sender without it gets only the error, even when
		// merely listing; the words passed on drop "config" and so begin with the option name.
		if (!sender.hasPermission("regionmanager.admin.config"))
			sender.sendMessage(MessageProperties.getErrorNoPermission());
		else if (args.length == 1)
			listOptions(sender);
		else
			setOption(sender, Arrays.asList(args).subList(1, args.length));
		return true;
	}

	private void listOptions(CommandSender sender)
	{
		YamlConfiguration config = plugin.getConfig();
		// getKeys(true) yields full dotted paths, sections included; sections are skipped so that
		// only values are listed, e.g. "auto-dispossessing.enabled: false" but no line for
		// "auto-dispossessing".
		for (String option : config.getKeys(true))
			if (!config.isConfigurationSection(option))
				sender.sendMessage(MessageProperties.getNotifConfigOption(option, config.get(option)));
	}

	/**
	 * Option names hold spaces, so the option is the longest one that the words start with, and
	 * the words after it are the value.
	 */
	private void setOption(CommandSender sender, List<String> words)
	{
		YamlConfiguration config = plugin.getConfig();
		// Tries the longest prefix first: for the words "auto-dispossessing.check", "frequency",
		// "1d", "12h", i=4 and i=3 match nothing, and i=2 gives the option
		// "auto-dispossessing.check frequency" with the value "1d 12h".
		for (int i = words.size(); i > 0; i--)
		{
			String option = String.join(" ", words.subList(0, i));
			// Sections are refused so that a whole subtree can't be replaced by a single string.
			if (config.contains(option) && !config.isConfigurationSection(option))
			{
				setOption(sender, option, String.join(" ", words.subList(i, words.size())));
				return;
			}
		}
		// Only the first word is named, e.g. "colour" for "colour red".
		sender.sendMessage(MessageProperties.getErrorUnknownOption(words.get(0)));
	}

	private void setOption(CommandSender sender, String option, String value)
	{
		YamlConfiguration config = plugin.getConfig();
		// The value is empty when the words held just the option. Boolean options take only the
		// exact, case-sensitive "true" or "false"; every other option takes any text.
		if (value.isEmpty())
			sender.sendMessage(MessageProperties.getErrorNoValue(option));
		else if (config.isBoolean(option) && !value.matches("true|false"))
			sender.sendMessage(MessageProperties.getErrorNotABoolean(option));
		else
		{
			// Booleans are stored as Boolean so the YAML keeps true or false; all other options
			// are stored as the typed string, e.g. "1d 12h".
			config.set(option, config.isBoolean(option) ? (Object) Boolean.valueOf(value) : value);
			// Saved before the reply, so the file already holds what the sender is told.
			plugin.save();
			sender.sendMessage(MessageProperties.getNotifConfigChanged(option, value));
			
			// Only options under auto-dispossessing restart the timer, so a new check frequency
			// applies at once; "1d 12h" then gives 129600000 ms.
			if (option.startsWith("auto-dispossessing."))
				plugin.initDispossessing();
		}
	}

	/**
	 * Takes every region of every world away from each consenting player who is offline and whose
	 * last logout lies at least the dispossess offline-time back.
	 */
	public void dispossess()
	{
		// listFiles gives null when the players folder is missing, and then the pass does nothing.
		File[] files = ConfigProperties.getPlayersFolder().listFiles();
		if (plugin.getWorldGuard() == null || files == null)
			return;
		
		// Read once for the whole pass.
		long offlineTime = plugin.getDispossessOfflineTime();
		for (File f : files)
		{
			YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
			String playername = c.getString("playername");
			// A player who has joined but not yet quit holds -1 here, as the event tests show; the
			// check below skips that value.
			long lastLogout = c.getLong("last logout");
			
			// The player must be offline and the logout old enough: with 30d, a logout 100 days
			// and 60 s ago qualifies, while one only 60 s ago does not.
			if (plugin.getServer().getPlayerExact(playername) == null && lastLogout >= 0
					&& System.currentTimeMillis() - lastLogout >= offlineTime)
				dispossess(playername);
		}
	}

	/**
	 * Matches the name exactly as stored in the region's owner list.
	 */
	private void dispossess(String playername)
	{
		for (World world : plugin.getServer().getWorlds())
		{
			// Tracked per world, so that only worlds where an owner was removed are written back.
			boolean changed = false;
			// Only the owner lists are edited during this loop, never the map of regions itself.
			for (ProtectedRegion region : plugin.getWorldGuard().getRegionManager(world).getRegions().values())
			{
				if (region.getOwners().getPlayers().contains(playername))
				{
					region.getOwners().removePlayer(playername);
					plugin.info(playername + " was dispossessed of region '" + region.getId() + "' in world '" + world.getName() + "'");
					changed = true;
				}
			}
			
			// save writes the world's whole region data, so other keys such as priority survive.
			if (changed)
				loadOrSave(world, false);
		}
	}

	public void load()
	{
		for (World world : getWorlds())
			loadOrSave(world, true);
	}

	public void save()
	{
		for (World world : getWorlds())
			loadOrSave(world, false);
	}

	/**
	 * An empty list makes load and save loop zero times when WorldGuard is absent.
	 */
	private List<World> getWorlds()
	{
		if (plugin.getWorldGuard() == null)
			return Collections.emptyList();
		return plugin.getServer().getWorlds();
	}

	/**
	 * The region manager must already exist for the world. An exception in one world is logged
	 * here, and the callers' loops go on with the next world.
	 */
	private void loadOrSave(World world, boolean load)
	{
		RegionManager regions = plugin.getWorldGuard().getRegionManager(world);
		try {
			if (load)
				regions.load();
			else
				regions.save();
		} catch (ProtectionDatabaseException e) {
			plugin.error("Exception while " + (load ? "loading" : "saving") + " the regions of world " + world.getName() + ":");
			e.printStackTrace();
		}
	}
}
