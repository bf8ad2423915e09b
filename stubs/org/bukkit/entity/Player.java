// Stand-in for the Bukkit API, which is not here: prints each message as "[name] message".
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final World world;
	private final Set<String> permissions;

	public Player(String name, World world, Set<String> permissions) {
		this.name = name;
		this.world = world;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
