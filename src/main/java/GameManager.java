/*
 * Drives the game's menu screens and keeps its saved progress. The int field state picks what
 * render draws through MainCanvas and which branch run takes, while MainCanvas.keyPressed moves
 * between states. Score, unlocked levels and three flags live as one serialized record in the YS
 * store, and downloaded package names plus level data go to the YS_L store, whose first record
 * lists five names. Network work runs on a new thread: startFetchCount or startFetchPackages set
 * the state, then run downloads, advances the state and asks for a repaint.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the same instance can be started on a background thread, where run reads
 * state to decide which download to perform.
 */
class GameManager implements Runnable {
    MainCanvas canvas;
    long lastUpdate;
    long startTime;
    /**
     * Screen states; render and MainCanvas.keyPressed switch on these values, and run acts only on
     * the two fetch states.
     */
    static final int STATE_MENU = 1;
    static final int STATE_ABOUT = 2;
    static final int STATE_OPTIONS = 3;
    static final int STATE_LEVELS = 4;
    static final int STATE_FETCH_COUNT = 5;
    static final int STATE_DOWNLOAD_PROGRESS = 6;
    static final int STATE_FETCH_PACKAGES = 7;
    /**
     * Current screen; written both by key handling on the UI side and by run on the download
     * thread.
     */
    int state;
    int menuSelection;
    int currentLevel;
    /**
     * Number of entries in the level list, recomputed by updateLevelCount whenever unlockedLevels
     * or packageNames change.
     */
    int levelCount;
    int aboutPage = 0;
    int margin;
    int footerY;
    int footerTextY;
    private static final String SAVE_STORE = "YS";
    static final String LEVEL_STORE = "YS_L";
    /**
     * Shared handle reused by every storage method; each one opens it, reads or writes, then
     * closes it again.
     */
    static RecordStore store;
    static int score;
    /**
     * Count of unlocked built-in levels; once it reaches LEVEL_NAMES.length, package names are
     * loaded and a download entry appears in the level list.
     */
    static int unlockedLevels;
    static boolean optionReserved;
    static boolean vibrationOn;
    static boolean backlightOn;
    /**
     * Names of downloaded packages, null when none are stored or reading them failed.
     */
    static String[] packageNames = null;
    static final String[] LEVEL_NAMES = {"EASY ONSET", "GATHERING", "PENETRATION", "MONSTER ATTACK",
        "DEJECTEDNESS", "ASKEW CLIFF", "DICEY CROSS", "RIDDLE RIDE", "ACME FIELD",
        "CONVOLUTION", "DANGER AREA", "SECRET POINT"};

    /**
     * Number of packages reported by the server, 0 until a count is fetched successfully.
     */
    int packageCount = 0;
    /**
     * One-based package the user picks on the download screen, kept within 1..packageCount by
     * keyPressed.
     */
    int packageNumber = 1;

    /**
     * Defaults used when no save can be read; all three flags start on.
     */
    private static final void resetProgress() {
        score = 0;
        unlockedLevels = 0;
        optionReserved = true;
        vibrationOn = true;
        backlightOn = true;
    }

    void updateLevelCount() {
        // Worked example: with 12 unlocked levels and 5 package names, levelCount is 12+1+5 = 18,
        // so entries 0-11 are built-in, 12-16 are packages and 17 is the download entry; with 3
        // unlocked and no packages it is 4, which includes the next locked built-in level.
        levelCount = unlockedLevels+1;
        if  (packageNames != null) {
            levelCount += packageNames.length;
        }
    }

    /**
     * Creates the save store and writes the current static values as a record only when the store
     * has no records yet; any error is ignored.
     */
    private static final void initSaveData() {
        try {
            // open save file
            store = RecordStore.openRecordStore(SAVE_STORE,true);
            // note: keep same sequence in writing and reading!
            if (store.getNumRecords()==0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // Record layout is 4+4+1+1+1 = 11 bytes, since writeInt emits four bytes and
                // writeBoolean one.
                dos.writeInt(score);
                dos.writeInt(unlockedLevels);
                dos.writeBoolean(optionReserved);
                dos.writeBoolean(vibrationOn);
                dos.writeBoolean(backlightOn);
                // The first record added to a new store gets id 1, the id saveProgress later
                // overwrites.
                store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            }
            store.closeRecordStore();
        } catch(Exception ex){
        }
    }

    /**
     * Fills the statics from the save record; a missing, empty or short record lands in the catch,
     * so defaults are set and written back as a fresh record.
     */
    static final void loadSaveData() {
        boolean loaded = true;
        try {
            // open save file
            store = RecordStore.openRecordStore(SAVE_STORE,false);
            // get save data into byte array
            int record = 0;
            // Takes whichever id the unordered enumeration yields first; the shown code only ever
            // adds one record to this store.
            record = store.enumerateRecords(null,null,false).nextRecordId();
            byte[] data = store.getRecord(record);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // initialize variables from array                       
            score = dis.readInt();
            unlockedLevels = dis.readInt();
            optionReserved = dis.readBoolean();            
            vibrationOn = dis.readBoolean();
            backlightOn = dis.readBoolean();
            // close storage
            store.closeRecordStore();
        } catch(Exception ex) {
            loaded = false;
            try {
                // Closes the handle if the failure came after opening; any exception here,
                // including when nothing was opened, is ignored.
                store.closeRecordStore();
            } catch (Exception ex2) {
            }
        }
        if (!loaded) {
            // there is no data in storage or it is corrupted (usual at first start of game)
            // -> reset variables
            resetProgress();
            initSaveData();
        }
        // Package names are read only once every built-in level is unlocked, the same point at
        // which the level list offers downloads.
        if (unlockedLevels>=LEVEL_NAMES.length) {
            // load available level packages
            loadPackageNames();
        }
    }

    /**
     * Reads exactly five UTF strings from record 1 of the package store; any failure, including a
     * missing store, leaves packageNames null so the list shows no package entries.
     */
    static final void loadPackageNames() {
        try {
            // open level package names file   
            store = RecordStore.openRecordStore(LEVEL_STORE,false);
            // list of package names is always the first record
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // Five slots match the five names fetchPackages always writes, with empty strings in
            // unused ones.
            packageNames = new String[5];
            for (int i = 0; i<packageNames.length; i++) {
                packageNames[i] = dis.readUTF();
            }
            // close storage
            store.closeRecordStore();
        } catch(Exception ex){
            ex.printStackTrace();
            packageNames = null;
        }
    }

    // save user progress (game settings)
    static final void saveProgress() {
        // Overwrites record 1 with the same 11-byte layout, relying on initSaveData having created
        // it; failures are dropped without notice.
        try {
            // open save file
            store = RecordStore.openRecordStore(SAVE_STORE,false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // write game variables to byte array
            dos.writeInt(score);
            dos.writeInt(unlockedLevels);
            dos.writeBoolean(optionReserved);
            dos.writeBoolean(vibrationOn);
            dos.writeBoolean(backlightOn);
            // save byte array to storage
            store.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            // close storage
            store.closeRecordStore();
        }catch (Exception ex){}
    }

    GameManager(MainCanvas canvas){
        this.canvas=canvas;
        state=STATE_MENU;

        this.margin = 10;

        // Footer sits margin pixels above the bottom edge and its text 2 pixels lower, e.g. a
        // 128-pixel-high canvas gives footerY 118 and footerTextY 120.
        this.footerY = this.canvas.getHeight() - margin;
        this.footerTextY = this.footerY + 2;

        updateLevelCount();
    }

    /**
     * Wraps around, so moving up from the first item selects the last; setting STATE_MENU again
     * keeps the menu on screen.
     */
    void selectPrevious(){
        if(menuSelection> 0){
            menuSelection--;
        }else{
            menuSelection=canvas.menuItems.length-1;
        }

        state=STATE_MENU;
        canvas.requestRepaint();
    }
    void selectNext(){
        if(menuSelection<canvas.menuItems.length-1){
            menuSelection++;
        }else{
            menuSelection=0;
        }

        state=STATE_MENU;
        canvas.requestRepaint();
    }

    /**
     * Dispatches on the selected label text, so these strings must match MainCanvas.menuItems
     * exactly; with no unlocked levels NEW GAME skips the level list and calls
     * X.showLevelScreen(0) directly.
     */
    void activateSelection(){
        if(canvas.menuItems[menuSelection].equals("NEW GAME")){
            if (unlockedLevels<=0) {
                X.showLevelScreen(0);
                return;
            } else {
                state=STATE_LEVELS;
            }
        }else if(canvas.menuItems[menuSelection].equals("OPTIONS")){
            canvas.optionCursor = 0;
            state=STATE_OPTIONS;
        }else if(canvas.menuItems[menuSelection].equals("ABOUT")){
            aboutPage=0;
            state=STATE_ABOUT;
        }else if(canvas.menuItems[menuSelection].equals("EXIT")){
            X.quitApp();
            return;//do not call repaint
        }
        canvas.requestRepaint();
    }

    void goBack() {
        state=STATE_MENU;
        canvas.requestRepaint();
    }

    /**
     * Each state first tiles the background, then has the canvas draw its screen; both fetch
     * states share the waiting screen.
     */
    void render(Graphics g){
        switch(state){
        case STATE_MENU:
        {
            drawBackground(g);
            canvas.drawMainMenu(g);
        }
        break;
        case STATE_ABOUT:
            drawBackground(g);
            canvas.drawAbout(g);
            break;
        case STATE_OPTIONS:
            drawBackground(g);
            canvas.drawOptions(g);
            break;
        case STATE_LEVELS:
            drawBackground(g);
            canvas.drawLevelSelect(g);
            break;
        case STATE_FETCH_COUNT:
        case STATE_FETCH_PACKAGES:
            drawBackground(g);
            canvas.drawWaiting(g);
            break;
        case STATE_DOWNLOAD_PROGRESS:
            drawBackground(g);
            canvas.drawDownloadProgress(g);
            break;
        }
    }

    /**
     * Tiles image 0 over the canvas; the +1 covers a partial tile at the edge, e.g. a 128-wide
     * canvas with 30-wide tiles gets 128/30+1 = 5 columns, 150 pixels.
     */
    void drawBackground(Graphics g) {
        // draw background
        for (int i=0; i<(canvas.getHeight()/X.images.getImage(0).getHeight()+1); i++) {
            for (int j=0; j<(canvas.getWidth()/X.images.getImage(0).getWidth()+1); j++) {
                g.drawImage(X.images.getImage(0),j*X.images.getImage(0).getWidth(),i*X.images.getImage(0).getHeight(),Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * After the count is fetched the package chooser is shown; after packages are stored, names
     * are reloaded and levelCount recomputed before returning to the level list, so new entries
     * appear at once.
     */
    public void run() {
        switch (state) {
        case STATE_FETCH_COUNT:
            fetchLevelCount();
            state = STATE_DOWNLOAD_PROGRESS;
            break;
        case STATE_FETCH_PACKAGES:
            fetchPackages();
            loadPackageNames();
            updateLevelCount();
            state = STATE_LEVELS;
            break;
        }
        canvas.requestRepaint();
    }

    /**
     * State is set before the thread starts because run reads it to choose its branch.
     */
    void startFetchCount() {
        state = STATE_FETCH_COUNT;
        new Thread(this).start();
        canvas.requestRepaint();
    }

    /**
     * packageCount stays 0 when the download fails or the body is not an integer; a body of 3
     * followed by a newline parses to 3 after trim.
     */
    private void fetchLevelCount() {
        packageCount = 0;
        canvas.requestRepaint();
        byte[] response = downloadUrl("http://www.acme.example/levels/ys-count.html");
        if (response != null) {
            String ret = new String(response);
            try {
                packageCount = Integer.parseInt(ret.trim());
            } catch (Exception e) {}
        }
    }

    void startFetchPackages() {
        state = STATE_FETCH_PACKAGES;
        new Thread(this).start();
        canvas.requestRepaint();
    }

    /**
     * Downloads the list for packageNumber, parses up to five name and file pairs, and replaces
     * the package store with a names record followed by one record per level file; packageNames is
     * reloaded afterwards by run.
     */
    void fetchPackages() {
        // get package content from internet
        byte[] response = downloadUrl("http://www.acme.example/levels/ys/package-"+packageNumber+".html");
        if (response != null) {
            String ret = new String(response);
            // parse content
            String[] packNames = new String[5];
            String[] fileNames = new String[5];
            boolean isName = true;
            int index = 0;
            // Fields alternate name then file, separated by semicolons: "A;a.bin;B;b.bin" gives
            // names A and B with files a.bin and b.bin, the last file may lack a trailing
            // semicolon, and a name with no following semicolon stops parsing.
            while (ret != null && index < 5) {
                if (isName) {
                    if (ret.indexOf(";") == -1) {
                        break;
                    }
                    packNames[index] = ret.substring(0,ret.indexOf(";"));
                    isName = false;
                    ret = ret.substring(ret.indexOf(";")+1);
                } else {
                    if (ret.indexOf(";") != -1) {
                        fileNames[index] = ret.substring(0,ret.indexOf(";"));
                        ret = ret.substring(ret.indexOf(";")+1);
                    } else {
                        fileNames[index] = ret;
                        ret = null;
                    }
                    isName = true;
                    index++;
                }
            }
            // delete old package names
            try {
                // Deleting the whole store makes the new names record get id 1 again, which
                // loadPackageNames reads.
                store.deleteRecordStore(LEVEL_STORE);
            } catch (Exception ex) {
            }
            try {
                // open/create level package names file
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                for (int i=0; i<packNames.length; i++) {
                    // Unused slots are written as empty strings so five UTF entries are always
                    // present.
                    dos.writeUTF(packNames[i] != null ? packNames[i] : "");
                }
                store = RecordStore.openRecordStore(LEVEL_STORE,true);
                // add recorded package names
                store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
                baos = null;
                // cleanup memory
                System.gc();
                // download and store levels
                for (int i=0; i<packNames.length; i++) {
                    byte[] data = downloadUrl("http://www.acme.example/levels/ys/"+fileNames[i]);
                    if (data != null) {
                        store.addRecord(data, 0, data.length);
                    } else {
                        // an empty record keeps the record ids of the levels after it
                        store.addRecord(null, 0, 0);
                    }
                    // cleanup memory
                    data = null;
                }
                // close storage
                store.closeRecordStore();
            } catch (Exception ex) { ex.printStackTrace();
                try {
                    store.closeRecordStore();
                } catch (Exception ex2) {
                }
            }
        }
    }

    /**
     * Returns the whole response body, or null when opening or reading throws; the stream and
     * connection are closed in finally either way.
     */
    byte[] downloadUrl(String url) {

        HttpConnection http = null;
        InputStream httpIn = null;
        byte[] data = null;

        try {

            // open connection
            http = (HttpConnection)Connector.open(url);
            http.setRequestMethod(HttpConnection.GET);

            if (http==null) {
                return null;
            }

            httpIn=http.openInputStream();

            if (httpIn==null) {
                return null;
            }

            canvas.requestRepaint();

            //make array of data

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int chr = 0;

            // With a known length it reads that many bytes and skips writes once the stream ends
            // early; otherwise it reads until end of stream.
            if (http.getLength()!=-1) {
                for (int i=0; i<http.getLength(); i++) {

                    if ((chr = httpIn.read())!=-1) {
                        baos.write(chr);
                    }
                }
            } else {

                while ((chr = httpIn.read())!=-1) {
                    httpIn.available();
                    baos.write(chr);
                }

            }

            data = baos.toByteArray();

        } catch (Exception ex) {
            return null;
        }finally {
            //close everything
            if (httpIn!=null) {
                try
                {
                    httpIn.close();
                }
                catch (Exception ex2)
                {
                }
            }

            if (http!=null) {
                try
                {
                    http.close();
                }
                catch (Exception ex2)
                {
                }
            }
        }
        return data;
    }
}
