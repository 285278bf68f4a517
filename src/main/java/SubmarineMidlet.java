/*
 * Serves as the MIDlet entry point and a shared toolkit for the game. It holds the static
 * instance, image bank, level data, loading counters and UI strings, and it switches screens on
 * the display. It also provides random numbers, digit drawing and a bitmap-font text renderer with
 * measuring and word wrapping. startApp shows a LoadingCanvas until the image bank exists, and
 * run() builds the bank, which advances the loading counters, and then shows the MainCanvas.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SubmarineMidlet extends MIDlet implements Runnable {
    /**
     * Errors loading the logo or the save data are ignored, leaving logoImage null; stageCount is
     * set either way, to five more than the number of level names.
     */
    public SubmarineMidlet() throws Exception {
        instance = this;
        try
        {
            logoImage = Image.createImage("/i.png");
            GameManager.loadSaveData();
        }
        catch (Exception e) { }

        GameLoop.stageCount = GameManager.LEVEL_NAMES.length + 5;
    }

    public void startApp() {
        showCurrentScreen();
    }

    public void pauseApp() {}

    public void destroyApp(boolean forceDestroy) {}

    /**
     * instance is cleared after notifying, so static helpers that use it cannot run afterwards.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    static SubmarineMidlet instance;

    static final Random random = new Random();

    /**
     * nextInt may be negative and % keeps the sign, so results span -maxRandom to maxRandom;
     * randomUpTo(3) is one of -3 to 3.
     */
    static final int randomUpTo(int maxRandom) {
        return random.nextInt() % (maxRandom + 1);
    }

    /**
     * Folding the sign gives 0 to maxRandom, with 0 half as likely as each other value.
     */
    static final int randomAbs(int maxRandom) {
        return Math.abs(randomUpTo(maxRandom));
    }
    
    static final byte randomByte(int maxRandom) {
        return (byte)Math.abs(randomUpTo(maxRandom));
    }
    
    /**
     * Returns the larger of the two axis gaps: (0,0) and (30,-80) are 80 apart.
     */
    static final int chebyshevDistance(int x1, int y1, int x2, int y2) {
        return Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    static ImageBank level;
    static LevelData levelData;

    /**
     * The old bank and level are dropped and collected first so the new bank does not have to fit
     * alongside them; the counters are reset afterwards for the next loading screen.
     */
    public void run() {
        level = null;
        levelData = null;
        System.gc();
        
        level = new ImageBank("g", null, false);

        MainCanvas c = new MainCanvas();
        Display.getDisplay(instance).setCurrent(c);
        
        // reset loading
        totalCount = 1;
        loadedCount = 0;
        thread = null;
    }

    /**
     * level doubles as the loaded flag: null means run() has not built the bank yet.
     */
    static final void showCurrentScreen() {
        if(level == null) {
            LoadingCanvas lc = new LoadingCanvas();
            Display.getDisplay(instance).setCurrent(lc);
        }
        else {
            MainCanvas c = new MainCanvas();
            Display.getDisplay(instance).setCurrent(c);
        }
    }

    static final void showLevelScreen(int level) {
        MissionCanvas c = new MissionCanvas(level);
        Display.getDisplay(instance).setCurrent(c);
    }

    /**
     * Prints the lowest digits of i, zero-padded to the given number of places and drawn from the
     * most significant, using an image of ten equal-width glyphs 0 to 9. Each glyph is picked by
     * clipping one width and shifting the image left by digit times width. Because div ends at
     * 1000, at most 4 places fit; 42 in 3 places draws 0,4,2, and 12345 in 4 places draws 2345.
     */
    static final void drawDigits(int i, int digits, int x, int y, Image imgHudDigits, Graphics g) {
        int[] div = {1, 10, 100, 1000};

        int w = imgHudDigits.getWidth()/10;
        for(int j = digits; j > 0; j--) {
            int cnt = i / div[j-1] % 10;
            i -= cnt * div[j-1];

            g.setClip(x, y, w, imgHudDigits.getHeight());
            g.drawImage(imgHudDigits, x - cnt*w, y, Graphics.LEFT|Graphics.TOP);

            x += w + 1;
        }
    }


    static Image fontImage;

    private final static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!\"$%+,-./:;<=>?*0123456789[]du";

    /**
     * Glyph widths in pixels, laid out like the font image: 13 glyphs per row in charset order,
     * each row FONT_HEIGHT high, so index 13 ('N') is row 1, column 0. The zeros pad the last row
     * past its four glyphs.
     */
    private final static int[][] charWidths = {
        { 5, 5, 4, 5, 5, 5, 5, 5, 2, 4, 5, 4, 8 },
        { 5, 5, 5, 5, 5, 5, 4, 5, 5, 8, 5, 5, 4 },
        { 2, 5, 5, 6, 6, 3, 5, 2, 6, 2, 3, 4, 5 },
        { 4, 5, 6, 5, 3, 5, 5, 5, 5, 5, 4, 5, 5 },
        { 3, 3, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
    };

    private static final int TILE_SIZE = 2;
    public static final int FONT_HEIGHT = 6;

    static final void drawText(String s, int x, int y, Graphics g) {
        // The font is loaded on first use; if that fails, nothing is drawn and the load is tried
        // again on the next call.
        if(fontImage == null && !loadFont()) {
            return;
        }

        for(int i = 0; i < s.length(); i++) {
            // Characters not in charset, space included, draw nothing and advance 3 pixels.
            int index = charset.indexOf(s.charAt(i));
            if(index < 0) {
                x += 3;
                continue;
            }

            int row = index / charWidths[0].length;
            int col = index % charWidths[0].length;

            g.setClip(x, y, charWidths[row][col], FONT_HEIGHT);

            int startX = 0;
            // The glyph's x in the image is the sum of the widths before it in its row, so glyphs
            // must be packed with no gap.
            for(int j = 0; j < col; j++) startX += charWidths[row][j];

            g.drawImage(fontImage, x - startX, y - row*FONT_HEIGHT, Graphics.LEFT|Graphics.TOP);
            x += charWidths[row][col] + 1;
        }
    }

    private static boolean loadFont() {
        try {
            Image tiles = Image.createImage("/f.png");
            fontImage = tiles;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Uses the same advances as drawText, so centred and right-aligned text lines up: "AB"
     * measures 6 + 6 = 12 and "A B" 15.
     */
    static final int textWidth(String s) {
        int x = 0;

        for(int i = 0; i < s.length(); i++) {
            int index = charset.indexOf(s.charAt(i));
            if(index < 0) {
                x += 3;
                continue;
            }

            int row = index / charWidths[0].length;
            int col = index % charWidths[0].length;

            x += charWidths[row][col] + 1;
        }

        return x;
    }

    static final void drawTextLeft(String s, int y, Graphics g, Canvas c) {
        drawText(s, 2, y, g);
    }

    static final void drawTextCentered(String s, int y, Graphics g, Canvas c) {
        drawText(s, (c.getWidth() - textWidth(s))/2, y, g);
    }

    /**
     * Left and right alignment both keep a 2-pixel margin; the canvas is used only for its width.
     */
    static final void drawTextRight(String s, int y, Graphics g, Canvas c) {
        drawText(s, c.getWidth() - textWidth(s) - 2, y, g);
    }
    
    /**
     * Greedy word wrap on spaces. Each word's width plus 7 for the gap is added to the running
     * line width, and a word that would push it past width starts a new line. A word made of a
     * newline character also breaks the line, and the next line then starts at the space after it.
     * Lines keep their trailing space, and blank lines are dropped. With width 20, "AB CD" gives
     * "AB " then "CD ", since 19 + 12 exceeds 20.
     */
    public static Vector separateText(String text, int width) {
        Vector result = new Vector();
        // The extra space makes the last word end in a space, so the loop finds it.
        text = text.concat(" ");
        int lineWidth = 0;
        int offset = 0;
        int lineStart = 0;
        int len0;
        while ((len0 = text.indexOf(" ", offset)) != -1){            
            int len = textWidth(text.substring(offset, len0));
            if (lineWidth + len > width
                || text.substring(offset, len0).equals("\n")) {
                if (!text.substring(lineStart, offset).trim().equals("")) 
                    result.addElement(text.substring(lineStart, offset));                
                if (text.substring(offset, len0).equals("\n"))
                    lineStart = len0;
                else
                    lineStart = offset;
                lineWidth = 0;
            }
            offset = len0 + 1;
            lineWidth += len + 7;
        }
        if (!text.substring(lineStart, offset).trim().equals("")) 
            result.addElement(text.substring(lineStart, offset));
        return result;
    }

    
    // strings

    static final String MENU_NEW_GAME = "NEW GAME";
    static final String MENU_OPTIONS = "OPTIONS";
    static final String MENU_SELECT_MISSION = "SELECT MISSION";
    static final String MENU_ABOUT = "ABOUT";
    static final String MENU_EXIT = "EXIT";
    static final String MENU_BACK = "BACK";
    static final String MENU_NEXT = "NEXT";
    static final String MENU_CHANGE = "CHANGE";
    static final String MENU_PLAY = "PLAY";
    static final String MENU_CONTINUE = "CONTINUE";
    static final String MENU_AGAIN = "AGAIN";
    static final String MENU_TO_MENU = "TO MENU";

    /**
     * "d" is one of the glyphs in the font's last row and is drawn through drawText like any other
     * text.
     */
    static final String LABEL_D = "d";

    static final String OPTION_SOUNDS = "SOUNDS";
    static final String OPTION_VIBRATION = "VIBRATION";
    static final String OPTION_BACKLIGHTS = "BACKLIGHTS";
    /**
     * "[X]" and "[  ]" both measure 14 pixels in this font: the brackets are 3 wide, X is 5 and
     * each space advances 3. Toggling between them therefore does not shift the text.
     */
    static final String CHECKED_MARK = "[X]";
    static final String UNCHECKED_MARK = "[  ]";

    static final String CREDIT_COMPANY = "ACME";
    static final String CREDIT_COMPANY_SUFFIX = "STUDIO";
    static final String CREDIT_YEAR = "$2003-2004";
    static final String CREDIT_WEBSITE = "WWW.ACME.EXAMPLE";
    static final String CREDIT_AUTHOR_1 = "JOHN DOE";
    static final String CREDIT_AUTHOR_2 = "JANE ROE";
    static final String CREDIT_AUTHOR_3 = "ALEX SMITH";
    static final String CREDIT_CODE_LABEL = "CODE:";
    static final String CREDIT_GFX_LABEL = "GFX:";
    
    static final String HELP_KEYS_TEXT = 
            "KEYS FOR CONTROL SUBMARINE ARE 1, 2, 3, 4, 6, 7, 8, 9. " +
            "KEY 5 IS FOR SHOT. KEY * IS FOR MISSILE. KEY 0 IS FOR BOMB.";

    static final String TEXT_PAUSE = "PAUSE";
    static final String TEXT_LOADING = "LOADING...";
    static final String TEXT_MISSION = "MISSION";
    static final String TEXT_MISSION_COMPLETED = "MISSION COMPLETED!";
    static final String TEXT_MISSION_FAILED = "MISSION FAILED!";
    static final String TEXT_GAME_COMPLETED = "GAME COMPLETED!";
    static final String TEXT_REMAINING_TASKS = "REMAINING TASKS:";
    static final String TEXT_KILL_ALL_ENEMIES = "KILL ALL ENEMIES";
    static final String TEXT_KILL_ALL_MONSTERS = "KILL ALL MONSTERS";
    static final String TEXT_EXPLORE_ALL_POINTS = "EXPLORE ALL POINTS";
    
    static final String WORD_KILL = "KILL";
    static final String WORD_EXPLORE = "EXPLORE";
    static final String WORD_ENEMY = "ENEMY/IES";
    static final String WORD_MONSTER = "MONSTER/S";
    static final String WORD_POINT = "POINT/S";
    static final String WORD_USE_MAX = "USE MAX";
    static final String WORD_MINE = "MINE/S";
    static final String WORD_MISSILE = "MISSILE/S";
    static final String WORD_TORPEDOS = "TORPEDS";
    static final String WORD_PLAY_TIME = "PLAY TIME";
    static final String WORD_DOWNLOAD = "DOWNLOAD";
    static final String TEXT_WAITING = "WAITING...";
    static final String TEXT_NUMBER_OF = "NUMBER OF";
    static final String TEXT_PREPARED_PACKAGES = "PREPARED PACKAGES";
    static final String TEXT_PACKAGE = "PACKAGE";
    static final String TEXT_NEW_LEVELS = "NEW LEVELS...";

    // shared state

    static boolean paused;
    /**
     * run() sets this to null when it finishes.
     */
    static Thread thread;

    /**
     * ImageBank sets totalCount to its entry count and increments loadedCount once per entry;
     * run() puts them back to 1 and 0 afterwards.
     */
    static int loadedCount = 0;
    static int totalCount = 1;
    /**
     * ImageBank calls refresh on this while loading, so it has to be set before a bank is built.
     */
    static LoadingCanvas loadingCanvas;

    static Image logoImage;
}
