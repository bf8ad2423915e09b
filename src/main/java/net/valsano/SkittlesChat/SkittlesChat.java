/*
 * Keeps every player in either a global or a per-world chat channel and filters chat recipients by
 * channel. Login puts players with no saved channel into global, the command moves a player's name
 * between the two maps, and the async chat handler reads those maps to drop recipients in the
 * other channel or, for world chat, in other worlds. The maps are loaded from the plugin config on
 * enable and written back on disable, so channel choices survive restarts.
 */
package net.valsano.SkittlesChat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin and its own event listener, which onEnable registers.
 */
public class SkittlesChat extends JavaPlugin implements Listener {
	public final Logger log = Logger.getLogger("Minecraft");
	/**
	 * Put in front of every log line this class writes.
	 */
	public String logPref = "\033[31;1m[WorldChat]\033[m";
	/**
	 * Both maps are keyed by player name, and this class only ever stores the value 1. The command
	 * removes a name from one map before adding it to the other, so a name sits in at most one
	 * map. They are concurrent maps, as the chat event reads them off the main thread.
	 */
	public ConcurrentHashMap<String,Integer> isGlobalChat = new ConcurrentHashMap<String,Integer>();
	public ConcurrentHashMap<String,Integer> isWorldChat = new ConcurrentHashMap<String,Integer>();
	
	/**
	 * Loading comes after saveDefaultConfig, so a fresh install reads from the default file; each
	 * load replaces its map instance with a newly read one.
	 */
	public void onEnable(){	
		PluginManager pm = Bukkit.getServer().getPluginManager();
		pm.registerEvents(this, this);
		saveDefaultConfig();
		loadGlobalUsers();
		loadWorldUsers();
		log.info(logPref + " is now enabled!");
	}
	
	/**
	 * Writes both maps to the config so the next onEnable restores each player's channel.
	 */
	public void onDisable(){
		saveGlobalUsers();
		saveWorldUsers();
		log.info(logPref + " is now disabled!");
	}
	
	/**
	 * Always returns true, so the server never shows a usage message; only players get past the
	 * first check, as the channel maps are keyed by player name.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player p = null;
		if(sender instanceof Player) {
			p = (Player) sender;
		}else{
			log.info(logPref + " You cannot use WorldChat per world from the console!");
			return true;
		}
			// The typed label is compared ignoring case; any other label falls through to return
			// true with no reply.
			if (label.equalsIgnoreCase("skittleschat")) {
				if (p.hasPermission("skittleschat.change")) {
					if (args.length > 0) {
						// Each switching branch removes the name from the other map before adding
						// it, which keeps a name in at most one map; an unknown first argument,
						// such as /skittleschat foo, gets the help lines instead.
						if (args[0].equalsIgnoreCase("global")) {
							if (isGlobalChat.containsKey(p.getName())) {
								p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + " You Are Already In " + ChatColor.GREEN + "Global" + ChatColor.GRAY + " Chat!");
								return true;
							}else if (isWorldChat.containsKey(p.getName())){
								isWorldChat.remove(p.getName());
								isGlobalChat.put(p.getName(), 1);
								p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + " You Are Now In " + ChatColor.GREEN + "Global" + ChatColor.GRAY + " Chat!");
								return true;
							}else{
								isGlobalChat.put(p.getName(), 1);
								p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + " You Are Now In " + ChatColor.GREEN + "Global" + ChatColor.GRAY + " Chat!");
								return true;
							}
					}else if (args[0].equalsIgnoreCase("world")) {
						if (isWorldChat.containsKey(p.getName())) {
							p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + " You Are Already In " + ChatColor.GREEN + "World" + ChatColor.GRAY + " Chat!");
							return true;
						}else if (isGlobalChat.containsKey(p.getName())) {
								isGlobalChat.remove(p.getName());
								isWorldChat.put(p.getName(), 1);
								p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + " You Are Now In " + ChatColor.GREEN + "World" + ChatColor.GRAY + " Chat!");
								return true;
							}else {
								isWorldChat.put(p.getName(), 1);
								p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + " You Are Now In " + ChatColor.GREEN + "World" + ChatColor.GRAY + " Chat!");
								return true;
							}
					}else{
					p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + " SkittlesChat -- PerWorldChat by ExampleDev");
					p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + "Use " + ChatColor.GREEN + "'/SkittlesChat Global'" + ChatColor.GRAY + " To Join Global Chat!");
					p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + "Use " + ChatColor.GREEN + "'/SkittlesChat World'" + ChatColor.GRAY + " To Join World Chat!");
					}
				}
				// With no arguments the same help lines are sent; this check sits inside the
				// permission branch, so players without the permission get only the denial.
				if (args.length == 0) {
					p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + " SkittlesChat -- PerWorldChat by ExampleDev");
					p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + "Use " + ChatColor.GREEN + "'/SkittlesChat Global'" + ChatColor.GRAY + " To Join Global Chat!");
					p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.GREEN + "SkittlesChat" + ChatColor.DARK_RED + "]" + ChatColor.GRAY + "Use " + ChatColor.GREEN + "'/SkittlesChat World'" + ChatColor.GRAY + " To Join World Chat!");
				}
			}else{
				p.sendMessage(ChatColor.RED + "You Do Not Have Access To This Command!");
			}
		}
		return true;
	}
	
	/**
	 * Gives each player with no saved channel the global channel, so after login a player is in
	 * one of the maps and onChat filters their messages.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerLogin(PlayerLoginEvent e) {
		Player p = e.getPlayer();
			if(isGlobalChat.containsKey(p.getName())){
				return;
			}else if (isWorldChat.containsKey(p.getName())){
				return;
			}else{
				isGlobalChat.put(p.getName(), 1);
			}
		}
	
	/**
	 * Runs at HIGHEST priority off the main thread; it only removes recipients or edits the text
	 * and never cancels the event.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChat(AsyncPlayerChatEvent e) {
		try{
			Player p = e.getPlayer();
			World pw = p.getWorld();
			// "!sgc " lets permitted players skip the chat filtering
			if(p.hasPermission("skittleschat.bypass") && e.getMessage().startsWith("!sgc ")) {
				// Only the first occurrence is stripped, and returning before the filters leaves
				// the recipient set as it was, so every recipient sees the message.
				e.setMessage(e.getMessage().replaceFirst("!sgc ", ""));
				return;
			}
				// Global senders reach everyone except world-chat players; a world-chat player
				// with skittleschat.spy is skipped and keeps receiving.
				if(isGlobalChat.containsKey(p.getName())){
					for(Player op : Bukkit.getServer().getOnlinePlayers()){
						if(isWorldChat.containsKey(op.getName())) {
							if(op.hasPermission("skittleschat.spy")) {
								continue;
							}
							e.getRecipients().remove(op);
						}else if (isGlobalChat.containsKey(op)) {
							return;						
						}
					}
				}else if(isWorldChat.containsKey(p.getName())){
					// prefix the message with the world tag
					e.setMessage(e.getMessage().replaceFirst("", ChatColor.GREEN + "[World] " + ChatColor.WHITE));
					// World senders reach world-chat players in the same world: a world-chat
					// player elsewhere is removed unless they hold skittleschat.spy, and so is a
					// global player without it, while players in neither map stay recipients.
					for(Player op : Bukkit.getServer().getOnlinePlayers()){
						if(isGlobalChat.containsKey(op.getName())){
							if(op.hasPermission("skittleschat.spy")) {
								continue;
							}
							e.getRecipients().remove(op);
						}else if(isWorldChat.containsKey(op.getName())) {
							 if(!op.getWorld().equals(pw)){
								 if(op.hasPermission("skittleschat.spy")) {
										continue;
									}
								 e.getRecipients().remove(op);
							}
						}
					}
				}else{
				// A sender in neither map chats with no filtering.
				return;
				}
		}catch( Exception ex ){
			  // The exception is logged and swallowed, so the message still goes out to whatever
			  // recipients remain at that point.
			  log.warning(logPref + " Error: " + ex);
			  log.warning(logPref + " Please Report This To ExampleDev At http://plugin-support.example/support/");
			}
		}
	/**
	 * Each player is written under "isGlobalChat.<name>", and the section holds exactly the map's
	 * names. The config is saved once per save method, so disabling saves it twice.
	 */
	public void saveGlobalUsers() {
		// Clearing the section first drops names no longer in the map, so a player who switched to
		// world chat disappears from this section.
		getConfig().set("isGlobalChat", null);
		for(String globalChat: isGlobalChat.keySet()) {
			int value = isGlobalChat.get(globalChat);
			getConfig().set("isGlobalChat." + globalChat, value);
		}
		saveConfig();
	}
	
	/**
	 * Does for the isWorldChat section what saveGlobalUsers does for isGlobalChat.
	 */
	public void saveWorldUsers() {
		getConfig().set("isWorldChat", null);
		for(String worldChat: isWorldChat.keySet()) {
			int value = isWorldChat.get(worldChat);
			getConfig().set("isWorldChat." + worldChat, value);
		}
		saveConfig();
	}
	
	
	/**
	 * Builds a new map instead of clearing the old one; with no isGlobalChat section, as on a
	 * first run, the map stays empty.
	 */
	public void loadGlobalUsers() {
		isGlobalChat = new ConcurrentHashMap<String,Integer>();
		if ( getConfig().getConfigurationSection("isGlobalChat") != null ) {
			// getKeys(false) returns only the player names directly under the section, each then
			// read back with getInt.
			Set<String> set = getConfig().getConfigurationSection("isGlobalChat").getKeys(false);
			for ( String chat : set ) {
				int value = getConfig().getInt("isGlobalChat." + chat);
				isGlobalChat.put(chat, value);
			}
		}
	}
	
	/**
	 * Does for the isWorldChat section what loadGlobalUsers does for isGlobalChat.
	 */
	public void loadWorldUsers() {
		isWorldChat = new ConcurrentHashMap<String,Integer>();
		if ( getConfig().getConfigurationSection("isWorldChat") != null ) {
			Set<String> set = getConfig().getConfigurationSection("isWorldChat").getKeys(false);
			for ( String chat : set ) {
				int value = getConfig().getInt("isWorldChat." + chat);
				isWorldChat.put(chat, value);
			}
		}
	}
}
