/*
 * Supplies every text the plugin shows to players and the console. The texts come from a YAML
 * store that starts from DEFAULTS. init swaps in messages.yml, adds any keys missing from it and
 * writes it back. Each getter reads one key and replaces its %name% placeholders with the
 * arguments, so callers never handle raw templates.
 */
package com.cylavia.bukkit.regionmanager.configuration;

import com.cylavia.bukkit.regionmanager.RegionManagerPlugin;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's texts. The defaults answer until init() reads messages.yml, where an admin can
 * change the wording.
 */
public class MessageProperties
{
	/**
	 * Keys are grouped as notif, params and errors; a %…% token in a text is filled in by the
	 * matching getter below.
	 */
	private static final Object[][] DEFAULTS = {
		{ "notif.ask for permission", "[RegionManager] This server takes regions away from players who stay offline for long. May it save the time of your last logout? Please answer %yes% or %no% in the chat." },
		{ "notif.permission given", "[RegionManager] Thank you, the time of your last logout will be saved." },
		{ "notif.download successful", "A new version of RegionManager was downloaded; it is used from the next restart." },
		{ "notif.up to date", "RegionManager is up to date (version %current%, latest %latest%)." },
		{ "notif.other version", "A new version of RegionManager is available: %latest% (this server runs %current%)." },
		{ "notif.config option", "%option%: %value%" },
		{ "notif.config changed", "%option% is now %value%." },
		{ "params.answer yes", "yes" },
		{ "params.answer no", "no" },
		{ "errors.no version check possible", "Could not check for a new version of RegionManager." },
		{ "errors.no permission", "You are not allowed to change the options of RegionManager." },
		{ "errors.unknown option", "There is no option '%option%'." },
		{ "errors.not a boolean", "The option %option% takes true or false." },
		{ "errors.no value", "Please give a value for %option%." }
	};
	/**
	 * Filled by the static initialiser, so every getter works even before init has run.
	 */
	private static YamlConfiguration messages = ConfigProperties.fill(new YamlConfiguration(), DEFAULTS);

	public static void init()
	{
		RegionManagerPlugin plugin = JavaPlugin.getPlugin(RegionManagerPlugin.class);
		File f = plugin.getFile("messages.yml");
		// Texts from the file win; only keys missing from it take the default wording.
		messages = ConfigProperties.fill(YamlConfiguration.loadConfiguration(f), DEFAULTS);
		try {
			// Writing back makes newly added keys appear in messages.yml for the admin to edit.
			messages.save(f);
		} catch (IOException e) {
			// A failed save is only logged; the loaded texts stay in use.
			plugin.error("Exception while saving messages.yml: ");
			e.printStackTrace();
		}
	}

	public static String getNotifAskForPermission()
	{
		// The words a player must type come from the params keys, so with the defaults the
		// question ends "Please answer yes or no in the chat."
		return messages.getString("notif.ask for permission").replace("%yes%", getParamYes()).replace("%no%", getParamNo());
	}

	public static String getNotifPermissionGiven()
	{
		return messages.getString("notif.permission given");
	}

	public static String getNotifDownloadSuccessful()
	{
		return messages.getString("notif.download successful");
	}

	public static String getNotifUpToDate(String current, String latest)
	{
		// replace changes every occurrence; with current "1.0.0" and latest "1.0.0" the default
		// gives "RegionManager is up to date (version 1.0.0, latest 1.0.0)."
		return messages.getString("notif.up to date").replace("%current%", current).replace("%latest%", latest);
	}

	public static String getNotifOtherVersion(String current, String latest)
	{
		return messages.getString("notif.other version").replace("%current%", current).replace("%latest%", latest);
	}

	public static String getNotifConfigOption(String option, Object value)
	{
		// String.valueOf lets a Boolean show as "true" and a null as "null", instead of throwing.
		return messages.getString("notif.config option").replace("%option%", option).replace("%value%", String.valueOf(value));
	}

	public static String getNotifConfigChanged(String option, Object value)
	{
		// The value is shown exactly as the caller passed it, e.g. the typed "1d 12h".
		return messages.getString("notif.config changed").replace("%option%", option).replace("%value%", String.valueOf(value));
	}

	public static String getParamYes()
	{
		return messages.getString("params.answer yes");
	}

	public static String getParamNo()
	{
		return messages.getString("params.answer no");
	}

	public static String getErrorNoVersionCheckPossible()
	{
		return messages.getString("errors.no version check possible");
	}

	public static String getErrorNoPermission()
	{
		return messages.getString("errors.no permission");
	}

	public static String getErrorUnknownOption(String option)
	{
		return messages.getString("errors.unknown option").replace("%option%", option);
	}

	public static String getErrorNotABoolean(String option)
	{
		return messages.getString("errors.not a boolean").replace("%option%", option);
	}

	public static String getErrorNoValue(String option)
	{
		return messages.getString("errors.no value").replace("%option%", option);
	}
}
