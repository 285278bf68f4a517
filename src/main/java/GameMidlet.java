/*
 * The MIDlet entry point, plus shared static helpers for random numbers, bitmap-font text and word
 * wrapping. showMenu shows a loading canvas while sprites_ is null and the main menu otherwise.
 * run drops any old sprites and level, loads the sprite set, switches to the main menu and resets
 * the load progress fields for the next load. drawText and textWidth use the same glyph-order
 * string and the charWidths table, so a measured width always matches what is drawn, and the
 * centered and right-aligned helpers depend on that.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {
	static GameMidlet instance;
	static ImageLoader sprites_;
	static MapData level_;
	static Thread thread;
	static int loadedCount = 0;
	static int totalCount = 1;
	static LoadingCanvas loadingCanvas;
	private static Image fontImage;

	/**
	 * Sets the static instance that every Display call here uses. A failure loading the splash
	 * image or the save is swallowed, so the level count is still set; it is the number of
	 * built-in level names plus 5.
	 */
	public final void init() {
		instance = this;
		try {
			splashImage = Image.createImage("/i.png");
			GameMenu.loadSave();
		} catch (Exception ignored) {
		}
		GameLoop.levelCount_ = GameMenu.levelNames.length + 5;
	}

	public void startApp() {
		showMenu();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Once destroyApp has run, the instance goes to WRAPPER.launch, which destroys any MIDlet that
	 * is not a WRAPPER. The static reference is cleared only after that call.
	 */
	public static void shutdown() {
		instance.destroyApp(true);
		WRAPPER.launch(instance);
		instance = null;
	}

	/**
	 * Random.nextInt can be negative and Java's % keeps the dividend's sign, so the result lies in
	 * -max..max; randomAbs and randomByte fold it to 0..max. For example, with max 3 and a draw of
	 * -7, -7 % 4 is -3, and the absolute value is 3. A max of -1 divides by zero.
	 */
	static int randomInt(int max) {
		return random.nextInt() % (max + 1);
	}

	static int randomAbs(int max) {
		return Math.abs(randomInt(max));
	}

	static byte randomByte(int max) {
		return (byte) Math.abs(randomInt(max));
	}

	/**
	 * Returns the larger of the two axis distances, so (0,0) to (3,5) gives 5.
	 */
	static int chebyshevDistance(int x1, int y1, int x2, int y2) {
		return Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	private static Random random = new Random();
	/**
	 * Pixel widths of the glyphs in the font strip, 13 per row, in the same order as the glyph
	 * string in drawText. The 56 glyphs fill four rows plus 4 entries, and the zeros pad the last
	 * row.
	 */
	private static final int[][] charWidths = { { 5, 5, 4, 5, 5, 5, 5, 5, 2, 4, 5, 4, 8 }, { 5, 5, 5, 5, 5, 5, 4, 5, 5, 8, 5, 5, 4 },
			{ 2, 5, 5, 6, 6, 3, 5, 2, 6, 2, 3, 4, 5 }, { 4, 5, 6, 5, 3, 5, 5, 5, 5, 5, 4, 5, 5 }, { 3, 3, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
	static Image splashImage;

	@Override
	public void run() {
		sprites_ = null;
		level_ = null;
		// The old sprites and level are released and collected before the new loader is built, so
		// both sets are never held at once.
		System.gc();
		sprites_ = new ImageLoader("g", null, false);
		MainMenuCanvas mainMenu = new MainMenuCanvas();
		loadingCanvas = null;
		Display.getDisplay(instance).setCurrent(mainMenu);
		totalCount = 1;
		loadedCount = 0;
		thread = null;
	}

	static void showMenu() {
		if (sprites_ == null) {
			loadingCanvas = new LoadingCanvas();
			Display.getDisplay(instance).setCurrent(loadingCanvas);
		} else {
			MainMenuCanvas mainMenu = new MainMenuCanvas();
			Display.getDisplay(instance).setCurrent(mainMenu);
		}
	}

	static void showMission(int level) {
		GameScreen screen = new GameScreen(level);
		Display.getDisplay(instance).setCurrent(screen);
	}

	/**
	 * The digit image is a strip of ten equal cells. Each digit is drawn by clipping to one cell
	 * and shifting the strip left by digit times the cell width. The powers table allows at most 4
	 * digits, and leading zeros are drawn, so 507 with 4 digits shows 0,5,0,7. Anchor 20 is
	 * TOP|LEFT. The clip is left set when the method returns.
	 */
	static void drawDigits(int num, int digits, int dstX, int dstY, Image imageSrc, Graphics gc) {
		int[] powers = { 1, 10, 100, 1000 };
		int xDelta = imageSrc.getWidth() / 10;

		for (int digitIndex = digits; digitIndex > 0; digitIndex--) {
			int digit = num / powers[digitIndex - 1];
			num -= digit * powers[digitIndex - 1];
			gc.setClip(dstX, dstY, xDelta, imageSrc.getHeight());
			gc.drawImage(imageSrc, dstX - digit * xDelta, dstY, 20);
			dstX = dstX + xDelta + 1;
		}
	}

	static void drawText(String text, int x, int y, Graphics gc) {
		int charCode;
		if (fontImage == null) {
			try {
				fontImage = Image.createImage("/f.png");
			} catch (Exception exc) {
				return;
			}
		}

		for (int i = 0; i < text.length(); ++i) {
			// Any character missing from the glyph string, including space and most lower-case
			// letters, advances x by 3 pixels and draws nothing.
			if ((charCode = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!\"$%+,-./:;<=>?*0123456789[]du".indexOf(text.charAt(i))) < 0) {
				x += 3;
			} else {
				// the font image holds 13 glyphs per row, each row 6 pixels high
				int row = charCode / 13;
				charCode = charCode % 13;
				gc.setClip(x, y, charWidths[row][charCode], 6);
				// Glyphs in a row have different widths, so the strip offset is the sum of the
				// widths before this one. For 'C' (row 0, column 2) that is 5+5=10.
				int offset = 0;

				for (int letterIndex = 0; letterIndex < charCode; ++letterIndex) {
					offset += charWidths[row][letterIndex];
				}

				// Shifting the image left by the offset and up by row*6 puts the wanted glyph
				// exactly inside the clip at x,y.
				gc.drawImage(fontImage, x - offset, y - row * 6, 20);
				x = x + charWidths[row][charCode] + 1;
			}
		}

	}

	/**
	 * Uses the same advances as drawText, including the 1-pixel gap after every glyph, so "AB"
	 * measures 5+1+5+1=12.
	 */
	static int textWidth(String text) {
		int width = 0;

		for (int i = 0; i < text.length(); ++i) {
			int charIndex;
			if ((charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!\"$%+,-./:;<=>?*0123456789[]du".indexOf(text.charAt(i))) < 0) {
				width += 3;
			} else {
				width = width + charWidths[charIndex / 13][charIndex % 13] + 1;
			}
		}

		return width;
	}

	static void drawTextLeft(String text, int y, Graphics gc) {
		drawText(text, 2, y, gc);
	}

	static void drawTextCentered(String text, int y, Graphics gc, Canvas canvas) {
		// If the text is wider than the canvas, the start x is negative and the text is clipped on
		// both sides.
		drawText(text, (canvas.getWidth() - textWidth(text)) / 2, y, gc);
	}

	static void drawTextRight(String text, int y, Graphics gc, Canvas canvas) {
		drawText(text, canvas.getWidth() - textWidth(text) - 2, y, gc);
	}

	/**
	 * A space is appended so the last word is found by indexOf. Each word adds its width plus 7
	 * for the gap after it. A word that would pass boundsWidth starts a new line, and a token that
	 * is exactly "\n" forces a break and is dropped. Blank lines are skipped, and lines keep their
	 * trailing space. For example, with width 20, "AB CD" gives AB at 12, total 19, then CD at
	 * 19+12=31>20, so the result is "AB " and "CD ". A single word wider than the bounds gets its
	 * own line and overflows.
	 */
	public static Vector wrapText(String text, int boundsWidth) {
		Vector lines = new Vector();
		String padded = text.concat(" ");
		int lineWidth = 0;
		int wordStart = 0;
		int lineStart = 0;

		int wordEnd;
		int wordWidth;
		while ((wordEnd = padded.indexOf(" ", wordStart)) != -1) {
			wordWidth = textWidth(padded.substring(wordStart, wordEnd));
			if (lineWidth + wordWidth > boundsWidth || padded.substring(wordStart, wordEnd).equals("\n")) {
				if (!padded.substring(lineStart, wordStart).trim().equals("")) {
					lines.addElement(padded.substring(lineStart, wordStart));
				}

				if (padded.substring(wordStart, wordEnd).equals("\n")) {
					lineStart = wordEnd;
				} else {
					lineStart = wordStart;
				}

				lineWidth = 0;
			}

			wordStart = wordEnd + 1;
			lineWidth += wordWidth + 7;
		}

		if (!padded.substring(lineStart, wordStart).trim().equals("")) {
			lines.addElement(padded.substring(lineStart, wordStart));
		}

		return lines;
	}
}
