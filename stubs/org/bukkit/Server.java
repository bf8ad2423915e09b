// Stand-in for the Minecraft server, which is not here: it loads the plug-in that plugin.yml
// names and plays the server's part for the lines typed at its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final CommandSender console = message -> System.out.println(message);
	private final File dataFolder;
	private PluginManager pluginManager;
	public JavaPlugin plugin;

	public Server(File dataFolder) throws ReflectiveOperationException {
		this.dataFolder = dataFolder;
		Bukkit.server = this;
		enable();
	}

	private void enable() throws ReflectiveOperationException {
		pluginManager = new PluginManager();
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.dataFolder = dataFolder;
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return online.values();
	}

	/** Carries out one console line; false for stop. */
	public boolean handle(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split(" +");
		CommandSender sender = words[0].equals("console") ? console : online.get(words[0]);
		if (words[0].equals("stop")) {
			return false;
		} else if (words[0].equals("reload")) {
			plugin.onDisable();
			enable();
		} else if (words[0].equals("join") && words.length > 2) {
			Player player = new Player(words[1], new World(words[2]), new HashSet<>(Arrays.asList(words).subList(3, words.length)));
			pluginManager.callEvent(new PlayerLoginEvent(player));
			online.put(words[1], player);
		} else if (words.length > 1 && sender != null) {
			String text = line.trim().substring(words[0].length() + 1);
			if (sender instanceof Player player && !text.startsWith("/")) {
				// The event runs here on the calling thread, unlike Bukkit, which fires player
				// chat off the main thread.
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(online.values()));
				pluginManager.callEvent(event);
				for (Player recipient : event.getRecipients()) {
					recipient.sendMessage("<" + words[0] + "> " + event.getMessage());
				}
			} else if (text.startsWith("/") && ((Map<?, ?>) description.get("commands")).containsKey(words[1].substring(1).toLowerCase())) {
				// An empty Command is passed here, unlike Bukkit, whose Command carries the
				// command's name and plugin.yml settings.
				plugin.onCommand(sender, new Command(), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
			} else {
				sender.sendMessage("Unknown command.");
			}
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "plugins/SkittlesChat"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && server.handle(line); line = in.readLine()) {
		}
		server.plugin.onDisable();
	}
}
