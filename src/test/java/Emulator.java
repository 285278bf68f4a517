import java.util.function.Predicate;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet WRAPPER in MicroEmulator's headless host, as the README's start does in a
 * window, and waits for the screens a player would see.
 */
final class Emulator {
	static MIDlet midlet;

	/** Starts the MIDlet once a JVM: MicroEmulator's event thread serves one MIDlet. */
	static WRAPPER start() {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "WRAPPER" });
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		return (WRAPPER) midlet;
	}

	/** Shows a fresh portal menu, as the game's EXIT does, after ending any running mission. */
	static MenuCanvas portal() throws Exception {
		start();
		if (current() instanceof GameScreen) {
			final GameLoop game = ((GameScreen) current()).game;
			until("a settled mission", () -> game.state_ != 0 && game.state_ != 5 && game.state_ != 6);
			game.state_ = 1;
			await(MainMenuCanvas.class);
		}
		final Displayable old = current();
		WRAPPER.launch(midlet);
		return await(MenuCanvas.class, m -> m != old);
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits up to ten seconds for the display to show a screen of the given class. */
	static <T> T await(Class<T> type) throws Exception {
		return await(type, t -> true);
	}

	/** Waits up to ten seconds for the display to show a screen of the given class that passes test. */
	static <T> T await(Class<T> type, Predicate<T> test) throws Exception {
		final Displayable[] shown = new Displayable[1];
		until(type.getName() + " on the display", () -> type.isInstance(shown[0] = current()) && test.test(type.cast(shown[0])));
		return type.cast(shown[0]);
	}

	/** Waits up to ten seconds for the condition. */
	static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
