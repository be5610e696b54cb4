// Stand-in for Bukkit's Plugin (see README): what the server calls on a plugin.
package org.bukkit.plugin;

public interface Plugin {
	void onEnable();

	void onDisable();
}
