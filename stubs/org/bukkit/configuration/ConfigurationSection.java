// Stand-in for the Bukkit API, which is not here: YAML values, paths split at dots.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	public final Map<String, Object> values;

	public ConfigurationSection(Map<String, Object> values) {
		this.values = values;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/**
	 * Here deep is ignored and only this section's own keys come back, unlike Bukkit, where true
	 * also lists nested paths.
	 */
	public Set<String> getKeys(boolean deep) {
		return values.keySet();
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	/** A null value removes the path. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = values;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(map.get(keys[i]) instanceof Map)) {
				map.put(keys[i], new LinkedHashMap<String, Object>());
			}
			map = (Map<String, Object>) map.get(keys[i]);
		}
		if (value == null) {
			map.remove(keys[keys.length - 1]);
		} else {
			map.put(keys[keys.length - 1], value);
		}
	}

	private Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map<?, ?> map ? map.get(key) : null;
		}
		return value;
	}
}
