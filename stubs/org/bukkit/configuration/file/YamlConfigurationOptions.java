// Stand-in for Bukkit's YamlConfigurationOptions (see README): the header written above the options.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
	private String header;

	public String header() {
		return header;
	}

	public YamlConfigurationOptions header(String value) {
		header = value;
		return this;
	}
}
