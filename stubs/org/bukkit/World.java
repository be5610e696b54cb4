// Stand-in for Bukkit's World (see README): only the members RegionManager calls.
package org.bukkit;

public interface World {
	String getName();
}
