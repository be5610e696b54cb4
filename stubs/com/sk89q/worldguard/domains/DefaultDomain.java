// Stand-in for WorldGuard's DefaultDomain (see README): the players of a region's owners.
package com.sk89q.worldguard.domains;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultDomain {
	private final Map<String, Object> data;

	/**
	 * WorldGuard's DefaultDomain has no map constructor; this stub reads its players from the
	 * given map.
	 */
	public DefaultDomain(Map<String, Object> data) {
		this.data = data;
	}

	public Set<String> getPlayers() {
		Set<String> players = new LinkedHashSet<String>();
		if (data.get("players") instanceof List) {
			for (Object player : (List<?>) data.get("players")) {
				players.add(String.valueOf(player));
			}
		}
		return players;
	}

	public void removePlayer(String name) {
		if (data.get("players") instanceof List) {
			((List<?>) data.get("players")).remove(name);
		}
	}
}
