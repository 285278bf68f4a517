/*
 * Builds a key-tagged command menu over the MIDlet and routes each pick: the start key restarts
 * the attached game, the exit key quits it, and any other command runs its own action. Each change
 * to the command list, and the end of each background task, builds a new MenuCanvas from a
 * snapshot of the commands and puts it on the display. beginTask swaps in a waiting form, and
 * showError queues an alert on the display's serial queue so it appears over the latest menu.
 * attach must be called before a start or exit pick, since activate uses the game without a null
 * check.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The portal host: shows a menu of its commands over the MIDlet, starts the attached game from
 * it, and reports background tasks and their errors.
 */
final class GameHost {
	private final MIDlet midlet;
	/**
	 * Holds only TaggedCommand elements, since addCommand wraps any other Command before adding it
	 * and showMenu copies them into a TaggedCommand array in insertion order.
	 */
	private final Vector commands = new Vector();
	private WRAPPER game;
	private String id;
	/**
	 * The menu most recently shown; showError's alert returns to it when dismissed.
	 */
	private MenuCanvas menu;

	public GameHost(MIDlet midlet) {
		this.midlet = midlet;
		// Start and exit are added first, so commands added later follow them in the menu.
		this.commands.addElement(new TaggedCommand("cmd:start", Command.OK, 1, Strings.play, null, Strings.play));
		this.commands.addElement(new TaggedCommand("cmd:exit", Command.EXIT, 2, Strings.exit, null, Strings.exit));
	}

	public final MIDlet getMidlet() {
		return this.midlet;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void attach(WRAPPER game) {
		this.game = game;
	}

	public final void startHost() {
		this.showMenu();
	}

	public final void launchHost() {
		this.showMenu();
	}

	private void showMenu() {
		// A new canvas is built on every call from an array copy of the list, so it shows every
		// command added so far.
		TaggedCommand[] items = new TaggedCommand[this.commands.size()];
		this.commands.copyInto(items);
		this.menu = new MenuCanvas(this, items);
		Display.getDisplay(this.midlet).setCurrent(this.menu);
	}

	public final void activate(TaggedCommand command) {
		// Keys are checked before the action, so a start or exit command never runs its own
		// action.
		if ("cmd:start".equals(command.getKey())) {
			this.game.restart();
		} else if ("cmd:exit".equals(command.getKey())) {
			this.game.quit();
		} else if (command.getAction() != null) {
			command.getAction().run();
		}
	}

	public final void addCommand(Command command) {
		if (command instanceof TaggedCommand) {
			this.commands.addElement(command);
		} else {
			// A plain Command is wrapped in a TaggedCommand built from its label (passed twice),
			// type and priority.
			this.commands.addElement(new TaggedCommand(command.getLabel(), command.getLabel(), command.getCommandType(), command.getPriority()));
		}
		// Rebuilding puts the new entry on screen at once, replacing whatever screen was current.
		this.showMenu();
	}

	public final void showError(Exception e) {
		// Falls back to toString when the exception has no message, so the alert never shows a
		// null text.
		String message = e.getMessage() != null ? e.getMessage() : e.toString();
		final Alert alert = new Alert(Strings.error, message, null, AlertType.ERROR);
		// setCurrent(Displayable) is queued but setCurrent(Alert, Displayable) is not, so the
		// alert waits its turn behind a menu that endTask has just asked for.
		Display.getDisplay(this.midlet).callSerially(new Runnable() {
			public void run() {
				Display.getDisplay(GameHost.this.midlet).setCurrent(alert, GameHost.this.menu);
			}
		});
	}

	public final void handleError(Exception e) {
		this.showError(e);
	}

	/**
	 * beginTask and endTask bracket background work: the first shows a waiting form, the second
	 * rebuilds the menu.
	 */
	public final void beginTask() {
		Display.getDisplay(this.midlet).setCurrent(new Form(Strings.waiting));
	}

	public final void endTask() {
		this.showMenu();
	}

	/**
	 * Any parse failure, null or non-numeric text included, returns fallback; for example "12"
	 * gives 12 and "x" gives fallback.
	 */
	static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Only the exact lowercase words match, so "TRUE", null or anything else returns fallback.
	 */
	static boolean parseBoolean(String text, boolean fallback) {
		if ("true".equals(text)) {
			return true;
		}
		if ("false".equals(text)) {
			return false;
		}
		return fallback;
	}

	/**
	 * Null is skipped and any failure while closing is discarded, so these can be called in
	 * cleanup after an earlier error.
	 */
	static void closeConnection(HttpConnection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ignored) {
		}
	}

	static void closeOutput(OutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception ignored) {
		}
	}

	static void closeInput(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception ignored) {
		}
	}
}
