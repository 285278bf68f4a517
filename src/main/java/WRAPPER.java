/*
 * A MIDlet subclass that starts the game through a GameHost. On the first startApp it builds a
 * host with a fixed id, attaches itself and calls startHost. Later startApp calls run the game's
 * own startApp only while the static running flag is false. launch does the same with launchHost
 * for a WRAPPER, and restart clears running before rerunning init and startApp.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends GameMidlet {
	private boolean started;
	private static boolean running;

	public static void launch(MIDlet midlet) {
		if (midlet instanceof WRAPPER) {
			running = true;
			GameHost host;
			(host = new GameHost(midlet)).setId("10920073413526787");
			host.attach((WRAPPER) midlet);
			host.launchHost();
		} else {
			midlet.notifyDestroyed();
		}
	}

	public final void quit() {
		running = false;
		notifyDestroyed();
	}

	public void startApp() {
		if (started) {
			if (!running) {
				try {
					super.startApp();
				} catch (Exception ignored) {
				}
			}
		} else {
			running = true;
			started = true;
			GameHost host;
			(host = new GameHost(this)).setId("10920073413526787");
			host.attach(this);
			host.startHost();
		}
	}

	public final void restart() {
		running = false;
		try {
			// Exceptions from init or startApp are rethrown as an Error that carries only their
			// text.
			init();
		} catch (Exception e) {
			throw new Error(e.toString());
		}
		try {
			startApp();
		} catch (Exception e) {
			throw new Error(e.getMessage());
		}
	}
}
