package me.solvaza.chatsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.FormatterClosedException;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

// Drives the plug-in through the stand-in server, as its console lines would; runs in target/, where support.txt goes.
public class ChatSupportTest
{
	/**
	 * A join line: the player admin, followed by the three permissions that player holds.
	 */
	static final String ADMIN = "join admin chatsupport.receive chatsupport.logs.list chatsupport.global";
	static final File LOG = new File("support.txt");

	@Before
	public void reset()
	{
		LOG.delete();
		// A static set lives on across tests in one JVM, so an ignore toggled in one test would
		// otherwise mute receivers in the next.
		ChatSupport.IgnoringPlayers.clear();
	}
	static String run(String... lines) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Lines are joined with newlines and "stop" is appended, so Server.main's read loop ends
		// and onDisable runs; run("a", "b") feeds "a\nb\nstop\n".
		System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\nstop\n").getBytes()));
		// Autoflush makes each println land in the buffer at once.
		System.setOut(new PrintStream(printed, true));
		try
		{
			Server.main(new String[0]);
		}
		finally
		{
			// System.out is restored even if main throws, so later tests and JUnit still print
			// normally.
			System.setOut(out);
		}
		return printed.toString();
	}
	static String log() throws Exception
	{
		return new String(Files.readAllBytes(LOG.toPath()));
	}
	@Test
	public void enablingWritesDatedHeader() throws Exception
	{
		run();
		assertEquals("### ChatSupport messages log ### - " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "\n", log());
	}
	@Test
	public void supportMessageIsLoggedAndDeliveredToReceiversWhoDoNotIgnore() throws Exception
	{
		String out = run(ADMIN, "join bob", "join carl chatsupport.receive", "carl: /csignore", "bob: @I am stuck");
		// (?s) lets .* cross the header line, so only the last logged line is pinned down.
		assertTrue(log().matches("(?s).*\nCS \\| \\d\\d:\\d\\d:\\d\\d bob: I am stuck\n"));
		// Both sounds come before the message, and the sender's confirmation comes after the
		// delivery.
		assertTrue(out.contains("(admin hears NOTE_BASS)\n(admin hears NOTE_BASS_DRUM)\n[admin] CSupport - bob: I am stuck\n[bob] Message successfully sent.\n"));
		// carl holds the receive permission but toggled /csignore first, so he gets neither sound
		// nor message.
		assertFalse(out.contains("carl hears"));
		assertFalse(out.contains("[carl] CSupport - bob"));
		assertFalse(out.contains("[bob] CSupport - bob"));
		// No "<bob>" line means the listener cancelled the chat event, so the server never
		// broadcast it.
		assertFalse(out.contains("<bob>"));
	}
	@Test
	public void globalMessageNeedsPermission() throws Exception
	{
		String out = run(ADMIN, "join bob", "admin: #Restart soon", "bob: #not allowed");
		assertTrue(out.contains("(bob hears NOTE_BASS)\n(bob hears NOTE_BASS_DRUM)\n(bob hears AMBIENCE_THUNDER)\n[bob] CSupport | Global - admin: Restart soon\n"));
		assertTrue(out.contains("[admin] CSupport | Global - admin: Restart soon\n"));
		assertTrue(out.contains("[admin] Global message successfully sent.\n"));
		// bob lacks chatsupport.global, so his "#" line stays ordinary chat and reaches every
		// player in join order, admin first.
		assertTrue(out.contains("[admin] <bob> #not allowed\n[bob] <bob> #not allowed\n"));
		assertFalse(out.contains("Global - bob"));
	}
	@Test
	public void helpListsCommands() throws Exception
	{
		String out = run("/cshelp");
		// Console senders print under the name CONSOLE.
		assertTrue(out.contains("[CONSOLE] /csignore to ignore help messages as an admin.\n[CONSOLE] /cslist to get"));
	}
	@Test
	public void ignoreToggles() throws Exception
	{
		// Two /csignore calls turn ignoring on and then off, so only the second message reaches
		// admin.
		String out = run(ADMIN, "join bob", "admin: /csignore", "bob: @first", "admin: /csignore", "bob: @second");
		assertTrue(out.contains("[admin] CSupport - You now shouldn't receive support messages anymore."));
		assertTrue(out.contains("[admin] CSupport - You now should receive support messages again."));
		assertFalse(out.contains("[admin] CSupport - bob: first"));
		assertTrue(out.contains("[admin] CSupport - bob: second\n"));
	}
	@Test
	public void listShowsMessagesAndHeaders() throws Exception
	{
		String out = run(ADMIN, "join bob", "bob: @one", "admin: /cslist");
		assertTrue(out.matches("(?s).*\\[admin\\] List of help messages:\n\\[admin\\] #####\n\\[admin\\] \\d\\d:\\d\\d:\\d\\d bob: one\n.*"));
	}
	@Test
	public void clearLeavesOnlyClearedLine() throws Exception
	{
		String out = run(ADMIN, "join bob", "bob: @one", "admin: /csclear");
		assertEquals("### ChatSupport log cleared by admin ###\n", log());
		assertTrue(out.contains("[admin] CSupport - Log cleared."));
	}
	@Test
	public void joinTellsCountToStaffOnly() throws Exception
	{
		// Each staff member joins after a different number of logged messages (0, 1, 2), which
		// covers both plural forms and the singular form; bob lacks chatsupport.logs.list and
		// hears no count.
		String out = run(ADMIN, "join bob", "bob: @one", "join staff chatsupport.logs.list", "bob: @two", "join boss chatsupport.logs.list");
		assertTrue(out.contains("[admin] There are 0 help messages in the logs."));
		assertTrue(out.contains("[staff] There is 1 help message in the logs. Write /cslist to see it"));
		assertTrue(out.contains("[boss] There are 2 help messages"));
		assertFalse(out.contains("[bob] There"));
	}
	@Test(expected = FormatterClosedException.class)
	public void disablingClosesLog() throws Exception
	{
		run();
		// onDisable has closed the java.util.Formatter, and out() on a closed Formatter throws
		// FormatterClosedException.
		ChatSupport.logFormatter.out();
	}
}
