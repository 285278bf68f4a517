/**
 * Texts of the portal menu.
 */
final class Strings {
	static final String menuTitle = "Games";
	static final String play = "Play";
	static final String exit = "Exit";
	static final String waiting = "Please wait...";
	static final String error = "Error";
}
