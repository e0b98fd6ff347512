/*
 * Bukkit listener that routes chat lines by their first character. A leading '@' turns the line
 * into a support message, and a leading '#' turns it into a server-wide broadcast for permitted
 * players; anything else passes through as normal chat. Support messages are appended to the log
 * through ChatSupport's shared formatter and delivered to online holders of chatsupport.receive
 * who are not on ChatSupport's ignore list. On join, players with chatsupport.logs.list get a
 * count of the entries read back from the same file.
 */
package me.solvaza.chatsupport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class PluginListener implements Listener
{
	@EventHandler
	public void onPlayerChatEvent(AsyncPlayerChatEvent e)
	{
		if (e.getMessage().toCharArray()[0] == '@')
		{
			// Cancelling keeps the support request out of public chat; the text then goes only to
			// the console, the log and qualified staff.
			e.setCancelled(true);
			Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "CSupport | " + e.getPlayer().getName() + ": " + e.getMessage().substring(1));
			try
            {
                // Each entry is written as "CS | HH:mm:ss name: text", the prefix that cslist and
                // the join count look for; substring(1) cuts the leading '@'.
                ChatSupport.logFormatter.format("%s", "CS | " + (new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime())) + " " + e.getPlayer().getName() + ": " + e.getMessage().substring(1) + "\n");
                // Flushing pushes the line through the buffered writer at once, so a cslist or
                // join count reading the file sees it.
                ChatSupport.logFormatter.flush();
            }
            catch ( Exception exc )
            {
            	Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ChatSupport Error: " + exc.getMessage());
            }
			for (int i = 0;i<Bukkit.getOnlinePlayers().size();i++)
			{
				// The online players are converted to an array on each pass, and index i picks the
				// i-th player of that array.
				Player pl = (Player) Bukkit.getOnlinePlayers().toArray()[i];
				if (pl.hasPermission("chatsupport.receive") && !ChatSupport.verifyIfIgnores(pl.getName()))
				{
					pl.playSound(pl.getLocation(), Sound.NOTE_BASS, 10, 1);
					pl.playSound(pl.getLocation(), Sound.NOTE_BASS_DRUM, 10, 1);
					pl.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "CSupport" + " - " + e.getPlayer().getName() + ": " + e.getMessage().substring(1));
				}
			}
			// The confirmation goes to the sender even when no recipient qualified.
			e.getPlayer().sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD +"Message successfully sent.");
		}
		else if (e.getMessage().toCharArray()[0] == '#')
		{
			// Without chatsupport.global the event is not cancelled, so a '#' line goes out as
			// normal chat.
			if (e.getPlayer().hasPermission("chatsupport.global"))
			{
				e.setCancelled(true);
				Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "CSupport | " + ChatColor.RED + "Global - " + e.getPlayer().getName() + ": " + e.getMessage().substring(1));
				for (int i = 0;i<Bukkit.getOnlinePlayers().size();i++)
				{
					// Unlike support messages, the broadcast reaches every online player, with no
					// permission or ignore-list check.
					Player pl = (Player) Bukkit.getOnlinePlayers().toArray()[i];
					pl.playSound(pl.getLocation(), Sound.NOTE_BASS, 10, 1);
					pl.playSound(pl.getLocation(), Sound.NOTE_BASS_DRUM, 10, 1);
					pl.playSound(pl.getLocation(), Sound.AMBIENCE_THUNDER, 10, 1);
					pl.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "CSupport | " + ChatColor.RED + "Global - " + e.getPlayer().getName() + ": " + e.getMessage().substring(1));
				}
				e.getPlayer().sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD +"Global message successfully sent.");
			}
		}
	}
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e)
	{
		// Counts lines that start with "CS"; for example, a log with one header and three entries
		// gives i = 3 and the plural message.
		int i = 0;
		if (e.getPlayer().hasPermission("chatsupport.logs.list"))
		{
			try
            {
                ChatSupport.logScanner = new Scanner(new File("support.txt"));
            }
            catch ( Exception exc )
            {
                Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ChatSupport Error: " + exc.getMessage());
                // If the file cannot be opened, the player is shown no count at all.
                return;
            }
            // Count the support entries in the log
            while ( ChatSupport.logScanner.hasNextLine() )
            {
                final String data = ChatSupport.logScanner.nextLine();
                if ( data.toCharArray()[0] == 'C' && data.toCharArray()[1] == 'S' )
                {
                    try
                    {
                        i++;
                    }
                    catch ( Exception ex )
                    {
                    	Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ChatSupport Error: " + ex.getMessage());
                    }
                }
            }
            // Releases the file handle opened by this scanner.
            ChatSupport.logScanner.close();
			// Exactly one entry gets the singular wording; zero and two or more get the plural.
			if (i!=1)
			{
			    e.getPlayer().sendMessage(ChatColor.AQUA + "There are " + i + " help messages in the logs. Write /cslist to see them and /csclear to clear them.");
			}
			else
			{
				e.getPlayer().sendMessage(ChatColor.AQUA + "There is " + i + " help message in the logs. Write /cslist to see it and /csclear to clear it.");
			}
        }
	}
}
