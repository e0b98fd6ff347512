// Stand-in for the Bukkit API's Server and for the server program: loads the plug-in that plugin.yml names,
// enables it, runs console lines until "stop" or the end of input, then disables it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	final Logger logger = Logger.getLogger("Server");
	final CommandSender console = new CommandSender()
	{
		public String getName()
		{
			return "CONSOLE";
		}
		public void sendMessage(String message)
		{
			print("CONSOLE", message);
		}
	};
	private final PluginManager pluginManager = new PluginManager();
	private Map<String, Object> commands;
	private JavaPlugin plugin;

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}
	public static void print(String name, String message)
	{
		System.out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
	}
	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server();
		Bukkit.server = server;
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		server.commands = (Map<String, Object>) description.get("commands");
		server.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		server.plugin.onEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop"))
		{
			server.run(line);
		}
		server.plugin.onDisable();
	}
	private void run(String line) throws Exception
	{
		if (line.startsWith("join "))
		{
			String[] words = line.split(" ");
			Player player = new Player(words[1], Arrays.asList(words).subList(2, words.length));
			players.put(player.getName(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
			return;
		}
		if (line.startsWith("/"))
		{
			command(console, line);
			return;
		}
		int colon = line.indexOf(": ");
		Player player = colon < 0 ? null : players.get(line.substring(0, colon));
		if (player == null)
		{
			System.out.println("Unknown line; use join NAME [PERMISSION ...], NAME: TEXT, /COMMAND [ARGS] or stop");
			return;
		}
		String text = line.substring(colon + 2);
		if (text.startsWith("/"))
		{
			command(player, text);
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
		pluginManager.callEvent(event);
		if (!event.isCancelled())
		{
			for (Player each : players.values())
			{
				each.sendMessage("<" + player.getName() + "> " + text);
			}
		}
	}
	private void command(CommandSender sender, String line)
	{
		String[] words = line.substring(1).split(" ");
		if (!commands.containsKey(words[0]))
		{
			sender.sendMessage("Unknown command.");
			return;
		}
		// The boolean that onCommand returns is dropped here; Bukkit itself, on false, sends the
		// sender the command's usage text from plugin.yml.
		plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
