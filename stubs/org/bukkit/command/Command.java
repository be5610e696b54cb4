// Stand-in for Bukkit's Command (see README): RegionManager only passes it on.
package org.bukkit.command;

/**
 * Empty here, unlike Bukkit's Command, which holds a name, a usage and an abstract execute.
 */
public abstract class Command {
}
