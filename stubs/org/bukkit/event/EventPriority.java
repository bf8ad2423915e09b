// Stand-in for the Bukkit API, which is not here: handlers of a lower priority run first.
package org.bukkit.event;

public enum EventPriority {
	HIGH, HIGHEST
}
