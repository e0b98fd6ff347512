// Stand-in for the Bukkit API's Player: an online player of the stand-in server with a fixed set of permissions.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender
{
	private final String name;
	private final Collection<String> permissions;
	private final Location location = new Location();

	public Player(String name, Collection<String> permissions)
	{
		this.name = name;
		this.permissions = permissions;
	}
	public String getName()
	{
		return name;
	}
	public boolean hasPermission(String permission)
	{
		return permissions.contains(permission);
	}
	public Location getLocation()
	{
		return location;
	}
	public void playSound(Location location, Sound sound, float volume, float pitch)
	{
		System.out.println("(" + name + " hears " + sound + ")");
	}
	public void sendMessage(String message)
	{
		Server.print(name, message);
	}
}
