/*
 * An LCDUI Command that carries a key, a label and a description string alongside its text, type
 * and priority. The short constructor takes the label first and then the text, and leaves the key
 * and description null.
 */
import javax.microedition.lcdui.Command;

final class TaggedCommand extends Command {
	private final String key;
	private final String description;
	private final String label;
	private final Runnable action;

	private TaggedCommand(String key, int type, int priority, String label, String description, String text, Runnable action) {
		super(text, type, priority);
		this.key = key;
		this.label = label;
		this.description = description;
		this.action = null;
	}

	public TaggedCommand(String key, int type, int priority, String label, String description, String text) {
		this(key, type, priority, label, description, text, null);
	}

	public TaggedCommand(String label, String text, int type, int priority) {
		this(null, type, priority, label, null, text, null);
	}

	public final String getKey() {
		return this.key;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getLabel() {
		return this.label;
	}

	public final Runnable getAction() {
		return this.action;
	}
}
