// Stand-in for the Bukkit API's ChatColor: each gives its colour code as a string.
package org.bukkit;

public enum ChatColor
{
	AQUA('b'), RED('c'), BOLD('l');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}
	public String toString()
	{
		return "\u00a7" + code;
	}
}
