// Stand-in for the Bukkit API's Bukkit: answers from the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit
{
	static Server server;

	public static Server getServer()
	{
		return server;
	}
	public static CommandSender getConsoleSender()
	{
		return server.console;
	}
	public static Logger getLogger()
	{
		return server.logger;
	}
	public static Collection<Player> getOnlinePlayers()
	{
		return server.players.values();
	}
}
