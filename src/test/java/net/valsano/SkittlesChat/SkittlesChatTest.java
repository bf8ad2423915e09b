package net.valsano.SkittlesChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Map;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test types lines at the stand-in server's console and reads what the players receive. */
public class SkittlesChatTest {
	/**
	 * A new folder for each test keeps one test's config.yml from reaching the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The real stdout is kept so that restoreOut can put it back, and later output does not land
	 * in this buffer.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void start() throws Exception {
		// Autoflush makes each println reach the buffer at once, so type can read it straight
		// after handle returns.
		System.setOut(new PrintStream(out, true));
		server = new Server(folder.getRoot());
		type("join Alice overworld", "join Bob overworld skittleschat.change");
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	private String type(String... lines) throws Exception {
		// Resetting first makes the result hold only the output of these lines, not earlier joins.
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		// Each colour prints as '§' and one code character, so "§a[SkittlesChat]" becomes
		// "[SkittlesChat]".
		return out.toString().replaceAll("§.", "");
	}

	/** Bob, Carol and Sam in world chat, Sam a spy, Dave in neither chat, Eve may bypass. */
	private void joinChats() throws Exception {
		type("join Carol nether skittleschat.change", "join Sam nether skittleschat.change skittleschat.spy",
				"join Dave overworld", "join Eve overworld skittleschat.bypass",
				"Bob /skittleschat world", "Carol /skittleschat world", "Sam /skittleschat world");
		((SkittlesChat) server.plugin).isGlobalChat.remove("Dave");
	}

	@Test
	public void enablingWritesTheDefaultConfig() {
		assertTrue(new File(folder.getRoot(), "config.yml").exists());
	}

	@Test
	public void loginPutsANewPlayerInGlobalChat() throws Exception {
		// Bob joined in start, so his login alone must have put him in global chat.
		assertEquals("[Bob] [SkittlesChat] You Are Already In Global Chat!\n", type("Bob /skittleschat global"));
	}

	@Test
	public void commandsSwitchChats() throws Exception {
		// The second line uses different case, and the plug-in still matches both the command name
		// and its argument.
		assertEquals("[Bob] [SkittlesChat] You Are Now In World Chat!\n[Bob] [SkittlesChat] You Are Already In World Chat!\n"
				+ "[Bob] [SkittlesChat] You Are Now In Global Chat!\n",
				type("Bob /skittleschat world", "Bob /SkittlesChat WORLD", "Bob /skittleschat global"));
	}

	@Test
	public void bareOrUnknownCommandShowsHelp() throws Exception {
		String help = type("Bob /skittleschat");
		// An unknown argument such as "chat" must print the same three lines as no argument at
		// all.
		assertEquals(help, type("Bob /skittleschat chat"));
		assertTrue(help.endsWith("[Bob] [SkittlesChat]Use '/SkittlesChat World' To Join World Chat!\n"));
		assertEquals(3, help.split("\n").length);
	}

	@Test
	public void refusesPlayersWithoutPermissionAndTheConsole() throws Exception {
		assertEquals("[Alice] You Do Not Have Access To This Command!\n", type("Alice /skittleschat world"));
		// The console refusal goes to the plug-in's logger, not to stdout, so a handler on the
		// same buffer catches it.
		StreamHandler log = new StreamHandler(out, new SimpleFormatter());
		((SkittlesChat) server.plugin).log.addHandler(log);
		assertEquals("", type("console /skittleschat world"));
		// StreamHandler only writes when flushed, which is why the empty result above still holds
		// before this line.
		log.flush();
		assertTrue(out.toString().endsWith(" You cannot use WorldChat per world from the console!\n"));
	}

	@Test
	public void globalChatIsNotHeardInWorldChatButBySpies() throws Exception {
		joinChats();
		// Bob and Carol are in world chat and miss it, while Sam hears it as a spy.
		assertEquals("[Alice] <Alice> hi\n[Sam] <Alice> hi\n[Dave] <Alice> hi\n[Eve] <Alice> hi\n", type("Alice hi"));
	}

	@Test
	public void worldChatReachesItsWorldAndSpies() throws Exception {
		joinChats();
		// Carol, in another world, and Alice and Eve, in global chat, are left out; Dave, in the
		// same world and in neither chat, hears it.
		assertEquals("[Bob] <Bob> [World] hi\n[Sam] <Bob> [World] hi\n[Dave] <Bob> [World] hi\n", type("Bob hi"));
	}

	@Test
	public void bypassReachesEveryone() throws Exception {
		joinChats();
		// With six players online, the text splits into six pieces, one per recipient, because the
		// trailing empty piece is dropped.
		assertEquals(6, type("Eve !sgc hi").split("<Eve> hi\n").length);
		// Alice lacks the bypass permission, so "!sgc" stays in her text and goes as ordinary
		// global chat.
		assertEquals("[Alice] <Alice> !sgc hi\n[Sam] <Alice> !sgc hi\n[Dave] <Alice> !sgc hi\n[Eve] <Alice> !sgc hi\n",
				type("Alice !sgc hi"));
	}

	@Test
	public void choicesSurviveReloads() throws Exception {
		// Reload creates a new plug-in instance, so Bob's choice can only come back from saved
		// state.
		type("reload", "Bob /skittleschat world", "reload");
		assertEquals("[Alice] <Alice> hello\n[Bob] <Bob> [World] hi\n", type("Alice hello", "Bob hi"));
		type("Bob /skittleschat global", "reload");
		assertEquals("[Alice] <Bob> hi\n[Bob] <Bob> hi\n", type("Bob hi"));
		// After the last reload the map holds just the two online players, both mapped to 1.
		assertEquals(Map.of("Alice", 1, "Bob", 1), ((SkittlesChat) server.plugin).isGlobalChat);
	}
}
