// Stand-in for Bukkit's PluginDescriptionFile (see README): the fields of a plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
	private final Map<String, Object> map;

	/**
	 * Nothing is checked here, while Bukkit rejects a missing name, version or main.
	 */
	public PluginDescriptionFile(InputStream stream) {
		map = new Yaml().load(stream);
	}

	public PluginDescriptionFile(String name, String version, String mainClass) {
		map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("version", version);
		map.put("main", mainClass);
	}

	public String getName() {
		return (String) map.get("name");
	}

	public String getVersion() {
		return String.valueOf(map.get("version"));
	}

	public String getMain() {
		return (String) map.get("main");
	}

	/**
	 * Null, not empty, when absent.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getAuthors() {
		return (List<String>) map.get("authors");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) map.get("commands");
	}
}
