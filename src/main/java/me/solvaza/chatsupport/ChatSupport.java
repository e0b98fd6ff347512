/*
 * Bukkit plugin entry point that keeps a shared log file, support.txt, of support messages and
 * answers the cshelp, csignore, cslist and csclear commands. On enable it opens the log for
 * appending through the static formatter and registers the chat listener, which writes entries
 * through that same formatter. On disable the formatter is closed. The static ignore list is
 * shared with the listener, which reads it from the asynchronous chat thread. Listing creates a
 * new scanner over the file on each call, so it sees whatever has been appended since the last
 * read.
 */
package me.solvaza.chatsupport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatSupport extends JavaPlugin {
	/**
	 * Names of senders who turned off support messages with csignore; the list is wrapped as
	 * synchronized because chat events read it off the main server thread.
	 */
	public static List<String> IgnoringPlayers = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Append-mode writer for support.txt, opened in openFile and used by the listener for each
	 * entry; it stays null if opening failed.
	 */
	public static Formatter logFormatter;
	public static Scanner logScanner;
	
	/**
	 * Linear scan for an exact, case-sensitive name match; holding the list's lock keeps size()
	 * and get(i) consistent if another thread edits the list during the loop.
	 */
	public static boolean verifyIfIgnores(String name)
	{
		synchronized (IgnoringPlayers)
		{
			for (int i = 0;i<IgnoringPlayers.size();i++)
			{
				if (IgnoringPlayers.get(i).equals(name))
				{
					return true;
				}
			}
		}
		return false;
	}
	public void openFile()
	{
		try
        {
            // The true argument makes FileWriter append, so entries from earlier sessions survive
            // restarts; a dated header line is added each time the plugin is enabled.
            logFormatter = new Formatter(new BufferedWriter(new FileWriter ("support.txt",true)));
            logFormatter.format("### ChatSupport messages log ### - " + (new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime())) + "\n");
        }
        catch ( Exception e )
        {
        	Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ChatSupport Error: " + e.getMessage());
        }
        try
        {
            logScanner = new Scanner(new File("support.txt"));
        }
        catch ( Exception e )
        {
        	Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ChatSupport Error: " + e.getMessage());
        }
	}
	public void onEnable()
	{
		// The log is opened before the listener is registered, so the formatter exists before any
		// chat event can write to it.
		openFile();
		getServer().getPluginManager().registerEvents(new PluginListener(),this);
		Bukkit.getLogger().info("ChatSupport is now enabled.");
	    Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "CSupport ready.");
    }
	public void onDisable()
	{
		// Closing flushes anything still buffered; the null check covers a failed open in
		// openFile.
		if (logFormatter != null)
			logFormatter.close();
		Bukkit.getLogger().info("ChatSupport is now disabling itself.");
    }
	public boolean onCommand(CommandSender sender,Command cmd, String label,String[] args)
	{
		if (cmd.getName().equalsIgnoreCase("cshelp"))
		{
			sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "###ChatSupport by ExampleDev###");
			sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD +"/cshelp for a list of commands.");
			sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD +"/csignore to ignore help messages as an admin.");
			sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD +"/cslist to get help messages in the log as an admin.");
			sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD +"/csclear to clear help messages in the log as an admin.");
			sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD +"Write @ before your message in order to send a support message.");
			sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD +"Write # before your message as an admin in order to send a global message.");
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("csignore"))
		{
			// Acts as a toggle: a second csignore removes the name again. The name is added only
			// when absent, so each name appears once and indexOf finds it.
			if (verifyIfIgnores(sender.getName()))
			{
				IgnoringPlayers.remove(IgnoringPlayers.indexOf(sender.getName()));
				sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "CSupport - You now should receive support messages again.");
			}
			else
			{
				IgnoringPlayers.add(sender.getName());
				sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "CSupport - You now shouldn't receive support messages anymore.");
			}
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("cslist"))
		{
			try
            {
                // A fresh scanner starts at the first line of the file as it is now, including
                // entries appended since the last read.
                logScanner = new Scanner(new File("support.txt"));
            }
            catch ( Exception e )
            {
            	Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ChatSupport Error: " + e.getMessage());
            	return true;
            }
			sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "List of help messages:");
            while ( logScanner.hasNextLine() )
            {
                final String data = logScanner.nextLine();
                // Support entries start with "CS | "; anything else is a header line
                if ( data.toCharArray()[0] == 'C' && data.toCharArray()[1] == 'S' )
                {
                    try
                    {
                        // substring(5) drops the five-character "CS | " prefix, so "CS | 14:02:11
                        // player1: help" is shown as "14:02:11 player1: help".
                        sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + data.substring(5));
                    }
                    catch ( Exception e )
                    {
                    	Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ChatSupport Error: " + e.getMessage());
                    	sender.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ChatSupport error: " + e.getMessage());
                    	sender.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "Please tell it to an admin or the developer of the plugin.");
                    }
                }
                else
                {
                	// Header lines, such as the dated banner or the cleared notice, are shown only
                	// as a separator.
                	sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "#####");
                }
            }
            logScanner.close();
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("csclear"))
		{
			PrintWriter writer;
			try {
				// Opening a PrintWriter on the path truncates the file, replacing every entry with
				// one header line that names who cleared it; that header does not start with "CS",
				// so it is neither listed nor counted as an entry.
				writer = new PrintWriter("support.txt");
				writer.print("### ChatSupport log cleared by " + sender.getName() + " ###\n");
	            writer.close();
	            sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "CSupport - Log cleared.");
			}
			catch (Exception exce)
			{
				Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "ChatSupport Error: " + exce.getMessage());
			}
			return true;
		}
		// Returning false for an unrecognized command lets Bukkit show that command's usage text.
		return false;
	}
}
