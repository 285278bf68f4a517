/*
 * Runs the main menu: the state field picks which screen paint draws (1 main list, 2 about, 3
 * options, 4 mission list, 5 and 7 waiting, 6 package choice), and the selection methods change
 * state and repaint. Progress and settings persist as one record in the "YS" record store, read by
 * loadSave and rewritten by saveGame with the same field order. startLevelCheck and startDownload
 * set state to 5 or 7 and start a thread on run, which fetches over HTTP, stores downloaded levels
 * in "YS_L", and then moves to state 6 or 4.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class GameMenu implements Runnable {
    private MainMenuCanvas canvas;
    /**
     * Current screen, 1 to 7; paint and run both switch on it.
     */
    int state;
    /**
     * Index into canvas.menuLabels on the main screen; it wraps at both ends.
     */
    int selectedIndex;
    /**
     * Highlighted mission in the list; paint places the marker at its position within the page,
     * levelIndex % 8.
     */
    int levelIndex;
    /**
     * Number of entries in the mission list, set by updateLevelCount.
     */
    int levelCount;
    private int margin;
    private int footerY;
    private static RecordStore recordStore;
    private static int saveCounter;
    /**
     * Count of cleared built-in missions; once it reaches levelNames.length the downloaded names
     * are loaded and the list ends in a download entry.
     */
    static int levelsCleared;
    private static boolean musicOn;
    static boolean vibration;
    static boolean hintsOn;
    /**
     * Five names from record 1 of "YS_L", or null when that store is missing or unreadable.
     */
    static String[] extraLevelNames = null;
    static final String[] levelNames = {"EASY ONSET",
            "GATHERING",
            "PENETRATION",
            "MONSTER ATTACK",
            "DEJECTEDNESS",
            "ASKEW CLIFF",
            "DICEY CROSS",
            "RIDDLE RIDE",
            "ACMEWARE FIELD",
            "CONVOLUTION",
            "DANGER AREA",
            "SECRET POINT"};
    /**
     * Number of packages reported by the server; it stays 0 when the check fails.
     */
    int packageCount = 0;
    /**
     * 1-based package number used in the download URL.
     */
    int packageIndex = 1;

    /**
     * Lists every cleared mission plus the next one, then any downloaded ones: with levelsCleared
     * 12 and five extra names the list has 12 + 1 + 5 = 18 entries.
     */
    private void updateLevelCount() {
        levelCount = levelsCleared + 1;
        if (extraLevelNames != null)
            levelCount += extraLevelNames.length;
    }

    /**
     * Reads the first record of "YS" as an int, an int and three booleans; any failure, including
     * a missing store or no record, resets all five values to defaults and creates the store with
     * one default record if it has none.
     */
    static void loadSave() {
        boolean success = true;
        try {
            RecordEnumeration enumeration;
            recordStore = RecordStore.openRecordStore("YS", false);
            enumeration = recordStore.enumerateRecords(null, null, false);
            int recordId = enumeration.nextRecordId();
            byte[] data = recordStore.getRecord(recordId);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            saveCounter = dataInputStream.readInt();
            levelsCleared = dataInputStream.readInt();
            musicOn = dataInputStream.readBoolean();
            vibration = dataInputStream.readBoolean();
            hintsOn = dataInputStream.readBoolean();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            success = false;
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex2) {
            }
        }
        if (!success) {
            saveCounter = 0;
            levelsCleared = 0;
            musicOn = true;
            vibration = true;
            hintsOn = true;
            try {
                recordStore = RecordStore.openRecordStore("YS", true);
                if (recordStore.getNumRecords() == 0) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.writeInt(saveCounter);
                    dataOutputStream.writeInt(levelsCleared);
                    dataOutputStream.writeBoolean(musicOn);
                    dataOutputStream.writeBoolean(vibration);
                    dataOutputStream.writeBoolean(hintsOn);
                    byte[] record = byteArrayOutputStream.toByteArray();
                    recordStore.addRecord(record, 0, record.length);
                }
                recordStore.closeRecordStore();
            } catch (Exception ex) {

            }
        }
        // Downloaded names matter only once all built-in missions are cleared.
        if (levelsCleared >= levelNames.length)
            loadLevelNames();
    }

    /**
     * Expects five UTF strings in record 1, as downloadLevelList writes them; a short or missing
     * record sets extraLevelNames to null.
     */
    private static void loadLevelNames() {
        try {
            recordStore = RecordStore.openRecordStore("YS_L", false);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            extraLevelNames = new String[5];
            for (int i = 0; i < extraLevelNames.length; i++)
                extraLevelNames[i] = dataInputStream.readUTF();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            extraLevelNames = null;
        }
    }

    /**
     * Overwrites record id 1 with the layout loadSave reads; it opens without creating, so it does
     * nothing unless the store exists, and errors are dropped.
     */
    static void saveGame() {
        try {
            recordStore = RecordStore.openRecordStore("YS", false);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(saveCounter);
            dataOutputStream.writeInt(levelsCleared);
            dataOutputStream.writeBoolean(musicOn);
            dataOutputStream.writeBoolean(vibration);
            dataOutputStream.writeBoolean(hintsOn);
            byte[] record = byteArrayOutputStream.toByteArray();
            recordStore.setRecord(1, record, 0, record.length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {

        }
    }

    /**
     * levelsCleared is read here through updateLevelCount, so values loaded by loadSave after
     * construction are not reflected until updateLevelCount runs again.
     */
    GameMenu(MainMenuCanvas mainMenu) {
        canvas = mainMenu;
        state = 1;
        margin = 10;
        footerY = canvas.getHeight() - margin;
        updateLevelCount();
    }

    /**
     * Moves up with wrap-around: from 0 it jumps to the last label, e.g. index 3 with four labels.
     */
    final void selectPrevious() {
        if (selectedIndex > 0)
            selectedIndex--;
        else
            selectedIndex = canvas.menuLabels.length - 1;

        state = 1;
        canvas.repaint();
    }

    /**
     * Moves down, wrapping from the last label back to 0; both moves force the main screen.
     */
    final void selectNext() {
        if (selectedIndex < canvas.menuLabels.length - 1) {
            selectedIndex++;
        } else {
            selectedIndex = 0;
        }
        state = 1;
        canvas.repaint();
    }

    /**
     * Dispatches on the label text, so labels in canvas.menuLabels must match these strings
     * exactly; an unmatched label just repaints.
     */
    final void activateSelected() {
        // Act on the selected item
        if (canvas.menuLabels[selectedIndex].equals("NEW GAME")) {
            // With nothing cleared the list would hold only the first mission, so it starts
            // directly.
            if (levelsCleared <= 0) {
                Runtime.getRuntime().gc();
                GameMidlet.showMission(0);
                return;
            }
            // To the mission list
            state = 4;
        } else if (canvas.menuLabels[selectedIndex].equals("OPTIONS")) {
            // To the options
            canvas.cursor = 0;
            state = 3;
        } else if (canvas.menuLabels[selectedIndex].equals("ABOUT")) {
            // To the about screen
            state = 2;
        } else if (canvas.menuLabels[selectedIndex].equals("EXIT")) {
            // Leave the game
            GameMidlet.shutdown();
            return;
        }

        // Redraw UI
        canvas.repaint();
    }

    final void backToMenu() {
        // Back to the main menu
        state = 1;
        canvas.repaint();
    }

    final void paint(Graphics graphics) {
        switch (state) {
            case 1: {
                // draw background
                drawBackground(graphics);
                MainMenuCanvas menuCanvas = canvas;
                Graphics gr = graphics;
                // Anchor 17 is TOP|HCENTER, centring sprite 42 at the top; each screen below draws
                // it the same way.
                gr.drawImage(GameMidlet.sprites_.getImage(42), menuCanvas.getWidth() / 2, 7, 17);

                // Each label occupies an 18-pixel row starting at y 40; the selected row gets a
                // lighter two-rectangle fill, border lines and end-cap sprites 40 and 41 anchored
                // TOP|LEFT (20) and TOP|RIGHT (24).
                for (int i = 0; i < menuCanvas.menuLabels.length; i++) {
                    if (menuCanvas.menu.selectedIndex == i) {
                        gr.setColor(76, 113, 148);
                        gr.fillRect(50, 40 + i * 18 + 2, 74, 14);
                        gr.fillRect(49, 40 + i * 18 + 3, 76, 12);
                        gr.setColor(44, 76, 107);
                        gr.drawLine(50, 40 + i * 18 + 1, 101, 40 + i * 18 + 1);
                        gr.drawLine(50, 40 + i * 18 + 16, 101, 40 + i * 18 + 16);
                        gr.setColor(149, 184, 218);
                        gr.drawLine(50, 40 + i * 18, 124, 40 + i * 18);
                        gr.drawLine(50, 40 + i * 18 + 17, 124, 40 + i * 18 + 17);
                        gr.drawImage(GameMidlet.sprites_.getImage(40), 48, 40 + i * 18, 20);
                        gr.drawImage(GameMidlet.sprites_.getImage(41), 51 + 75, 40 + i * 18, 24);
                    } else {
                        gr.setColor(29, 70, 109);
                        gr.fillRect(50, 40 + i * 18 + 1, 74, 16);
                        gr.fillRect(49, 40 + i * 18 + 2, 76, 14);
                    }
                    GameMidlet.drawTextCentered(menuCanvas.menuLabels[i], 40 + i * 18 + 6, gr, menuCanvas);
                    gr.setClip(0, 0, 128, 128);
                }
                break;
            }

            case 2: {
                final int defaultX = 50;

                // draw background
                drawBackground(graphics);
                MainMenuCanvas menuCanvas = canvas;
                Graphics gr = graphics;
                gr.drawImage(GameMidlet.sprites_.getImage(42), menuCanvas.getWidth() / 2, 7, 17);
                gr.drawImage(GameMidlet.sprites_.getImage(1), defaultX, 40, 20);
                GameMidlet.drawText("ACMEWARE", defaultX + 30, 40, gr);
                GameMidlet.drawText("STUDIO", defaultX + 30, 40 + 8, gr);
                GameMidlet.drawText("$2003-2004", defaultX, 57, gr);
                GameMidlet.drawText("WWW.ACMEWARE.EXAMPLE", defaultX, 67, gr);
                GameMidlet.drawText("CODE: JOHN DOE", defaultX - 20, 83, gr);
                GameMidlet.drawText("JANE ROE", defaultX + 11, 83 + 10, gr);
                GameMidlet.drawText("GFX: MAX MUSTER", defaultX - 15, 83 + 20, gr);
                gr.setClip(0, 0, menuCanvas.getWidth(), menuCanvas.getHeight());
                gr.setColor(29, 70, 109);
                // Footer bar across the bottom 17 pixels holds the soft-key labels.
                gr.fillRect(0, menuCanvas.getHeight() - 17, menuCanvas.getWidth(), menuCanvas.getHeight());
                GameMidlet.drawTextLeft("dBACK", menuCanvas.getHeight() - 11, gr);
                break;
            }

            case 3: {
                final int defaultY = 53;

                // draw background
                drawBackground(graphics);
                MainMenuCanvas menuCanvas = canvas;
                Graphics gr = graphics;
                gr.drawImage(GameMidlet.sprites_.getImage(42), menuCanvas.getWidth() / 2, 7, 17);
                GameMidlet.drawText("OPTIONS:", 50 - 20, defaultY, gr);
                GameMidlet.drawText("VIBRATION", 50 - 10, defaultY + 32, gr);
                GameMidlet.drawText(GameMenu.vibration ? "[X]" : "[  ]", 50 + 60, defaultY + 32, gr);
                // The marker row follows canvas.cursor at 10 pixels per step, starting on the
                // vibration row.
                GameMidlet.drawText(">>", 25, defaultY + 32 + menuCanvas.cursor * 10, gr);
                gr.setClip(0, 0, menuCanvas.getWidth(), menuCanvas.getHeight());
                gr.setColor(29, 70, 109);
                gr.fillRect(0, menuCanvas.getHeight() - 17, menuCanvas.getWidth(), menuCanvas.getHeight());
                GameMidlet.drawTextLeft("dBACK", menuCanvas.getHeight() - 11, gr);
                GameMidlet.drawTextRight("CHANGEd", menuCanvas.getHeight() - 11, gr, menuCanvas);
                break;
            }

            case 4: {
                final int defaultY = 48;
                final int menuXOffset = 65;

                // draw background
                drawBackground(graphics);
                MainMenuCanvas menuCanvas = canvas;
                Graphics gr = graphics;
                // pageIndex is the last page number for pages of eight: 13 entries give 1, while 8
                // entries give 8 / 8 = 1, reduced to 0 because the last page is exactly full.
                canvas.pageIndex = canvas.menu.levelCount / 8;
                if (canvas.menu.levelCount % 8 == 0) {
                    canvas.pageIndex--;
                }
                gr.drawImage(GameMidlet.sprites_.getImage(42), menuCanvas.getWidth() / 2, 7, 17);
                GameMidlet.drawText("SELECT MISSION:", menuXOffset - 15, defaultY, gr);
                // Arrows appear only when an earlier or later page exists.
                if (canvas.scrollPos > 0)
                    GameMidlet.drawText("u", defaultY + 32, defaultY + 10, gr);
                if (canvas.scrollPos < canvas.pageIndex)
                    GameMidlet.drawText("d", defaultY + 32, 142, gr);
                for (int i = 0; i < 8; i++) {
                    // scrollPos << 3 is scrollPos * 8, the first entry of the shown page.
                    final int levelIndex = (canvas.scrollPos << 3) + i;
                    if (levelIndex < canvas.menu.levelCount) {
                        // Entries below levelNames.length show built-in names, later ones except
                        // the last show downloaded names, and the last slot reads NEW LEVELS once
                        // all built-ins are cleared: with levelsCleared 12 and five extras,
                        // indices 0 to 11, 12 to 16 and 17.
                        if (levelIndex < levelNames.length)
                            GameMidlet.drawText(levelNames[levelIndex], menuXOffset - 15, defaultY + 17 + i * 10, gr);
                        else if (extraLevelNames != null && levelIndex < canvas.menu.levelCount - 1)
                            GameMidlet.drawText(extraLevelNames[levelIndex - levelNames.length], menuXOffset - 15, defaultY + 17 + i * 10, gr);
                        else if (levelsCleared >= levelNames.length)
                            GameMidlet.drawText("NEW LEVELS...", menuXOffset - 15, defaultY + 17 + i * 10, gr);
                    }
                }
                GameMidlet.drawText(">>", 25, defaultY + 17 + 10 * (canvas.menu.levelIndex % 8), gr);
                gr.setClip(0, 0, menuCanvas.getWidth(), menuCanvas.getHeight());
                gr.setColor(29, 70, 109);
                gr.fillRect(0, menuCanvas.getHeight() - 17, menuCanvas.getWidth(), menuCanvas.getHeight());
                GameMidlet.drawTextLeft("dBACK", menuCanvas.getHeight() - 11, gr);
                // The right soft key and centre label use the same three-way split as the entries:
                // PLAY with the mission number, PLAY with WEB, or DOWNLOAD.
                if (canvas.menu.levelIndex < levelNames.length) {
                    GameMidlet.drawTextRight("PLAYd", menuCanvas.getHeight() - 11, gr, menuCanvas);
                    GameMidlet.drawTextCentered("" + (canvas.menu.levelIndex + 1), menuCanvas.getHeight() - 11, gr, menuCanvas);
                } else if (extraLevelNames != null && canvas.menu.levelIndex < canvas.menu.levelCount - 1) {
                    GameMidlet.drawTextRight("PLAYd", menuCanvas.getHeight() - 11, gr, menuCanvas);
                    GameMidlet.drawTextCentered("WEB", menuCanvas.getHeight() - 11, gr, menuCanvas);
                } else {
                    GameMidlet.drawTextRight("DOWNLOADd", menuCanvas.getHeight() - 11, gr, menuCanvas);
                }
                break;
            }

            case 5:
            case 7: {
                drawBackground(graphics);
                MainMenuCanvas menuCanvas = canvas;
                Graphics gr = graphics;
                gr.drawImage(GameMidlet.sprites_.getImage(42), menuCanvas.getWidth() / 2, 7, 17);
                // Shown while the thread started by startLevelCheck or startDownload is running.
                GameMidlet.drawTextCentered("WAITING...", menuCanvas.getHeight() / 2, gr, menuCanvas);
                break;
            }

            case 6: {
                final int defaultY = 30;

                drawBackground(graphics);
                MainMenuCanvas menuCanvas = canvas;
                Graphics gr = graphics;
                gr.drawImage(GameMidlet.sprites_.getImage(42), menuCanvas.getWidth() / 2, 7, 17);
                GameMidlet.drawTextCentered("NUMBER OF", defaultY, gr, menuCanvas);
                GameMidlet.drawTextCentered("PREPARED PACKAGES:", defaultY + 8, gr, menuCanvas);
                GameMidlet.drawTextCentered(String.valueOf(canvas.menu.packageCount), defaultY + 8 + 8, gr, menuCanvas);
                GameMidlet.drawTextCentered("DOWNLOAD", defaultY + 16 + 14, gr, menuCanvas);
                GameMidlet.drawTextCentered("PACKAGE:", defaultY + 16 + 8 + 14, gr, menuCanvas);
                // Arrows show whether packageIndex can still go down toward 1 or up toward
                // packageCount.
                if (canvas.menu.packageIndex > 1)
                    GameMidlet.drawTextCentered("u", defaultY + 16 + 16 + 20, gr, menuCanvas);
                GameMidlet.drawTextCentered(String.valueOf(canvas.menu.packageIndex), defaultY + 16 + 16 + 8 + 20, gr, menuCanvas);
                if (canvas.menu.packageIndex < canvas.menu.packageCount)
                    GameMidlet.drawTextCentered("d", defaultY + 16 + 16 + 16 + 20, gr, menuCanvas);
                gr.setClip(0, 0, menuCanvas.getWidth(), menuCanvas.getHeight());
                gr.setColor(29, 70, 109);
                gr.fillRect(0, menuCanvas.getHeight() - 17, menuCanvas.getWidth(), menuCanvas.getHeight());
                GameMidlet.drawTextLeft("dBACK", menuCanvas.getHeight() - 11, gr);
                GameMidlet.drawTextRight("DOWNLOADd", menuCanvas.getHeight() - 11, gr, menuCanvas);
                break;
            }
        }
    }

    /**
     * Tiles sprite 0 from the top-left corner; the extra row and column cover the partial tile at
     * the edges, e.g. height 128 with 40-pixel tiles gives 3 + 1 = 4 rows reaching 160.
     */
    private void drawBackground(Graphics graphics) {
        int rows = canvas.getHeight() / GameMidlet.sprites_.getImage(0).getHeight() + 1;
        int cols = canvas.getWidth() / GameMidlet.sprites_.getImage(0).getWidth() + 1;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                graphics.drawImage(GameMidlet.sprites_.getImage(0), col * GameMidlet.sprites_.getImage(0).getWidth(), row * GameMidlet.sprites_.getImage(0).getHeight(), 20);
            }
        }
    }

    /**
     * Runs on the thread started by startLevelCheck or startDownload and does the network work for
     * the state set just before the start; other states only repaint.
     */
    public final void run() {
        switch (state) {
            case 5:
                packageCount = 0;
                // Shows the waiting screen with the count cleared before the fetch blocks.
                canvas.repaint();
                byte[] data = fetchUrl("http://www.acmeware.example/levels/ys-count.html");
                String string = data != null ? new String(data) : null;
                try {
                    // A failed fetch gives a null string, whose trim throws and is caught, so
                    // packageCount stays 0, as it does for non-numeric text.
                    this.packageCount = Integer.parseInt(string.trim());
                } catch (Exception ex) {

                }
                state = 6;
                break;
            case 7:
                downloadLevelList();
                // Rereads the freshly written names and recounts the list before going back to it.
                loadLevelNames();
                updateLevelCount();
                state = 4;
                break;
        }
        // Repaints after the state change so the result screen replaces the waiting screen.
        canvas.repaint();
    }

    final void startLevelCheck() {
        // State is set before the thread starts because run switches on it.
        state = 5;
        Thread thread = new Thread(this);
        thread.start();
        canvas.repaint();
    }

    final void startDownload() {
        state = 7;
        Thread thread = new Thread(this);
        thread.start();
        canvas.repaint();
    }

    /**
     * Fetches the package text for packageIndex, parses up to five name and file pairs, and
     * replaces the "YS_L" store with a names record followed by one record per level; if the
     * package fetch fails the old store is left untouched.
     */
    private void downloadLevelList() {
        byte[] data = fetchUrl(new StringBuffer().append("http://www.acmeware.example/levels/ys/package-").append(packageIndex).append(".html").toString());
        if (data == null) {
            return;
        }
        String string = new String(data);
        String[] nameList = new String[5];
        String[] urlList = new String[5];
        // Package text alternates level names and file names, separated by ';'
        boolean expectingName = true;
        int levelIndex = 0;
        // Parsing "A;a.bin;B;b.bin" gives names A and B with files a.bin and b.bin; the last file
        // may lack a trailing ';', and a name with no ';' after it ends parsing without being
        // stored.
        while (string != null && levelIndex < 5) {
            if (expectingName) {
                if (string.indexOf(";") == -1) {
                    break;
                }
                nameList[levelIndex] = string.substring(0, string.indexOf(";"));
                expectingName = false;
                string = string.substring(string.indexOf(";") + 1);
            } else {
                if (string.indexOf(";") != -1) {
                    urlList[levelIndex] = string.substring(0, string.indexOf(";"));
                    string = string.substring(string.indexOf(";") + 1);
                } else {
                    urlList[levelIndex] = string;
                    string = null;
                }
                expectingName = true;
                levelIndex++;
            }
        }
        try {
            // Deleting first means the new records get ids 1 to 6 in a fresh store; a missing
            // store throws and is ignored.
            RecordStore.deleteRecordStore("YS_L");
        } catch (Exception ex) {
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < nameList.length; i++) {
                // Writes five strings, empty for unfilled slots, so loadLevelNames can read a
                // fixed count.
                dataOutputStream.writeUTF(nameList[i] != null ? nameList[i] : "");
            }
            recordStore = RecordStore.openRecordStore("YS_L", true);
            byte[] record = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(record, 0, record.length);
            byteArrayOutputStream = null;
            Runtime.getRuntime().gc();
            // Level data go into records 2 to 6 in package order, one fetch per slot.
            for (int i = 0; i < nameList.length; i++) {
                byte[] data2 = fetchUrl(new StringBuffer().append("http://www.acmeware.example/levels/ys/").append(urlList[i]).toString());
                if (data2 != null) {
                    recordStore.addRecord(data2, 0, data2.length);
                } else {
                    // an empty record keeps the record ids of the levels after it
                    recordStore.addRecord(null, 0, 0);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            // On failure the store keeps whatever records were added before the error.
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex2) {
            }
        }
    }

    /**
     * Performs a GET and returns the body, or null on any exception; stream and connection are
     * closed in either case.
     */
    private byte[] fetchUrl(String str) {
        HttpConnection httpConnection = null;
        InputStream inputStream = null;
        byte[] result = null;
        try {
            httpConnection = (HttpConnection) Connector.open(str);
            httpConnection.setRequestMethod("GET");
            if (httpConnection == null) {
                return null;
            }
            inputStream = httpConnection.openInputStream();
            if (inputStream == null) {
                return null;
            }
            canvas.repaint();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int length = (int) httpConnection.getLength();
            // With a known Content-Length it calls read exactly that many times and drops -1
            // results, so a body that ends early comes back shorter; without a length it reads
            // until end of stream.
            if (length != -1) {
                for (int i = 0; i < length; i++) {
                    int read = inputStream.read();
                    if (read != -1) {
                        byteArrayOutputStream.write(read);
                    }
                }
            } else {
                while (true) {
                    int read = inputStream.read();
                    if (read == -1) {
                        break;
                    }
                    inputStream.available();
                    byteArrayOutputStream.write(read);
                }
            }
            result = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
}
