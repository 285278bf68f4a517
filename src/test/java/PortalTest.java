/*
 * Drives the portal MenuCanvas and the game's MainMenuCanvas with key presses, and reads private
 * menu state through Game.get to check the selection index and scroll offset. Keys 8 and 2 move
 * the selection down and up, and key 5 chooses it. Emulator.await waits until a screen of the
 * given class, optionally matching a predicate, is current. The other tests run TaskRunner
 * subclasses against the portal's host with different listeners, check that a ConnectionThread
 * closes its streams, and check the host's number and flag parsing with fallbacks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PortalTest {
	@Test
	public void portalMenuScrollsAndPlayStartsTheGame() throws Exception {
		MenuCanvas menu = Emulator.portal();
		Image shot = Image.createImage(menu.getWidth(), menu.getHeight());
		// Paints into an off-screen image the size of the canvas, so painting runs before the
		// first key press.
		menu.paint(shot.getGraphics());
		assertEquals(0, field(menu, "selectedIndex"));
		menu.keyPressed(Canvas.KEY_NUM8);
		assertEquals(1, field(menu, "selectedIndex"));
		menu.keyPressed(Canvas.KEY_NUM8);
		assertEquals("the last row stays selected", 1, field(menu, "selectedIndex"));
		menu.keyPressed(Canvas.KEY_NUM2);
		assertEquals(0, field(menu, "selectedIndex"));
		menu.keyPressed(Canvas.KEY_NUM5);
		// Key 5 on row 0 is expected to open the game's main menu.
		Emulator.await(MainMenuCanvas.class);
	}

	@Test
	public void aLongMenuScrollsBeforeTheSelectionMoves() throws Exception {
		MenuCanvas first = Emulator.portal();
		// The host is taken from the menu's private field so that commands can be added through
		// it.
		GameHost host = (GameHost) Game.get(first, "host");
		for (int i = 0; i < 10; i++) {
			host.addCommand(new Command("More " + i, Command.SCREEN, 3));
		}
		// Two rows plus the ten added commands make 12, so waiting for that count picks the
		// rebuilt menu and not the first one.
		MenuCanvas menu = Emulator.await(MenuCanvas.class, m -> items(m).length == 12);
		int moves = 0;
		// Moves down until the list starts to scroll; the cap of 12 moves fails the test rather
		// than looping forever if it never scrolls.
		while (field(menu, "scrollOffset") == 0) {
			menu.keyPressed(Canvas.KEY_NUM8);
			moves++;
			assertTrue(moves < 12);
		}
		int selected = field(menu, "selectedIndex");
		// Scrolling has to start while the selection is still between the first and the last row.
		assertTrue(selected > 0 && selected < 11);
		assertTrue(field(menu, "scrollOffset") < 0);
		// Thirty presses are more than the steps left, so the selection must stop at the bottom.
		for (int i = 0; i < 30; i++) {
			menu.keyPressed(Canvas.KEY_NUM8);
		}
		assertEquals("the selection stops at the last of 12 rows", 11, field(menu, "selectedIndex"));
		// Forty presses up are more than the way back, so the selection and the offset must both
		// stop at zero.
		for (int i = 0; i < 40; i++) {
			menu.keyPressed(Canvas.KEY_NUM2);
		}
		assertEquals(0, field(menu, "selectedIndex"));
		assertEquals("scrolling back stops at the top", 0, field(menu, "scrollOffset"));
	}

	@Test
	public void exitInTheGameMenuComesBackToThePortalAndPlayAgain() throws Exception {
		Emulator.portal().keyPressed(Canvas.KEY_NUM5);
		MainMenuCanvas game = Emulator.await(MainMenuCanvas.class);
		// A single press up is expected to select the entry whose label in the game's own label
		// array is EXIT.
		game.keyPressed(Canvas.KEY_NUM2);
		assertEquals("EXIT", game.menuLabels[game.menu.selectedIndex]);
		game.keyPressed(Canvas.KEY_NUM5);
		// Choosing EXIT returns to a portal MenuCanvas, which must still be able to start the game
		// again.
		MenuCanvas portal = Emulator.await(MenuCanvas.class);
		portal.keyPressed(Canvas.KEY_NUM5);
		Emulator.await(MainMenuCanvas.class);
	}

	@Test
	public void tasksReportBeginDoneAndErrorToTheHost() throws Exception {
		GameHost host = (GameHost) Game.get(Emulator.portal(), "host");
		// A one-element array lets the anonymous task hand back the screen it saw, because
		// captured locals must be effectively final.
		final Form[] seen = new Form[1];
		TaskRunner ok = new TaskRunner(host) {
			protected void doWork() {
				try {
					// doWork runs while the waiting Form is current, so awaiting a Form here
					// captures it; a failed wait is swallowed and leaves seen[0] null for the
					// assertion below.
					seen[0] = Emulator.await(Form.class);
				} catch (Exception e) {
				}
			}
		};
		Command added = new TaggedCommand("cmd:help", "Help", Command.HELP, 4);
		// The chained listener is expected to end by adding the command, so the portal menu grows
		// to three rows with the command last.
		ok.setListener(new ChainedCallback(host, new CommandCallback(host, added)));
		ok.run();
		assertNotNull("beginTask shows a waiting screen while the task works", seen[0]);
		MenuCanvas menu = Emulator.await(MenuCanvas.class, m -> items(m).length == 3);
		assertSame(added, items(menu)[2]);

		TaskRunner failing = new TaskRunner(host) {
			protected void doWork() {
				throw new IllegalStateException("no network");
			}
		};
		// With null as the next listener, the chain must still report the failure as an Alert
		// carrying the exception's message.
		failing.setListener(new ChainedCallback(host, null));
		failing.run();
		final Alert alert = Emulator.await(Alert.class);
		assertEquals("no network", alert.getString());

		failing.setListener(new CommandCallback(host, added));
		failing.run();
		// The predicate skips the earlier alert, so only a new alert from the plain
		// CommandCallback counts.
		assertEquals("no network", Emulator.await(Alert.class, a -> a != alert).getString());
	}

	@Test
	public void connectionThreadClosesThroughTheHost() throws Exception {
		final boolean[] closed = new boolean[2];
		// The overridden close methods record each call, and the thread is expected to close both
		// streams before join returns.
		ConnectionThread thread = new ConnectionThread();
		thread.i = new java.io.ByteArrayInputStream(new byte[0]) {
			public void close() {
				closed[0] = true;
			}
		};
		thread.o = new java.io.ByteArrayOutputStream() {
			public void close() {
				closed[1] = true;
			}
		};
		thread.start();
		thread.join();
		assertTrue(closed[0] && closed[1]);
	}

	@Test
	public void hostParsesPropertiesWithFallbacks() {
		assertEquals(42, GameHost.parseInt("42", 7));
		assertEquals(7, GameHost.parseInt(null, 7));
		// Hex text is not accepted, so the fallback 7 comes back.
		assertEquals(7, GameHost.parseInt("0x2a", 7));
		assertTrue(GameHost.parseBoolean("true", false));
		assertFalse(GameHost.parseBoolean("false", true));
		assertTrue(GameHost.parseBoolean(null, true));
		assertFalse(GameHost.parseBoolean("yes", false));
	}

	/**
	 * Wraps reflection failures in AssertionError, so await predicates can call this without
	 * declaring checked exceptions.
	 */
	static TaggedCommand[] items(MenuCanvas menu) {
		try {
			return (TaggedCommand[]) Game.get(menu, "menuItems");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Unboxes a private int field read by reflection; a field of any other type fails with
	 * ClassCastException.
	 */
	static int field(Object o, String name) throws Exception {
		return ((Integer) Game.get(o, name)).intValue();
	}
}
