// Stand-in for Bukkit's FileConfiguration (see README): the type JavaPlugin.getConfig() answers.
package org.bukkit.configuration.file;

/**
 * Empty here, unlike Bukkit's, which declares the load and save methods.
 */
public abstract class FileConfiguration {
}
