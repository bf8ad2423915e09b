// Stand-in for the Bukkit API, which is not here: worlds of the same name are equal.
package org.bukkit;

public record World(String name) {
}
