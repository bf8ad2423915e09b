// Stand-in for the Bukkit API, which is not here: a colour's text is '§' and its code.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), GREEN('a'), GRAY('7'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
