// Stand-in for WorldGuard's ProtectedRegion (see README): a region's id and owners.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.domains.DefaultDomain;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProtectedRegion {
	private final String id;
	private final Map<String, Object> data;

	public ProtectedRegion(String id, Map<String, Object> data) {
		this.id = id;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	@SuppressWarnings("unchecked")
	public DefaultDomain getOwners() {
		Object owners = data.get("owners");
		// A new wrapper is built on every call, unlike WorldGuard, which returns the region's
		// stored owners.
		return new DefaultDomain(owners instanceof Map ? (Map<String, Object>) owners : new LinkedHashMap<String, Object>());
	}
}
