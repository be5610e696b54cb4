/*
 * Two constant prefixes: one for warning lines, one for error lines.
 */
package com.cylavia.bukkit.util;

/**
 * Colour codes put before the plugin's warning and error lines.
 */
public class MessageConfiguration {

	public static final String COLOR_WARNING = "\u00a7e";

	public static final String COLOR_ERROR = "\u00a7c";
}
