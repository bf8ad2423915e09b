// Stand-in for the Bukkit API, which is not here.
package org.bukkit.event;

public interface Listener {
}
