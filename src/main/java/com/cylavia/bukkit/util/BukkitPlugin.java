/*
 * Base class for plugins that requires subclasses to supply enable, disable, save and load hooks,
 * and adds logging helpers that put MessageConfiguration colour prefixes on warnings and errors.
 * getFile resolves a name inside the plugin's data folder.
 */
package com.cylavia.bukkit.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitPlugin extends JavaPlugin {

	public abstract void onEnable();

	public abstract void onDisable();


	public abstract void save() throws IOException;


	public abstract void load();


	public void info(String s) {
		getLogger().info(s);
	}


	public void warning(String s) {
		getLogger().log(Level.WARNING, MessageConfiguration.COLOR_WARNING + s);
	}


	public void error(String s) {
		getLogger().log(Level.SEVERE, MessageConfiguration.COLOR_ERROR + s);
	}


	public void debug(String s) {
		getLogger().log(Level.FINE, s);
	}


	public File getFile(String name) {
		return new File(getDataFolder() + "/" + name);
	}
}
