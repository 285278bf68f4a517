/*
 * Task listener that adds its command to the host when a task finishes and passes any failure to
 * the host's showError; the begin event is ignored.
 */
import javax.microedition.lcdui.Command;

final class CommandCallback implements TaskListener {
	private final GameHost owner;
	private final Command command;

	public CommandCallback(GameHost owner, Command command) {
		this.owner = owner;
		this.command = command;
	}

	@Override
	public final void onDone() {
		this.owner.addCommand(this.command);
	}

	@Override
	public final void onBegin() {
	}

	@Override
	public final void onError(Exception e) {
		this.owner.showError(e);
	}
}
