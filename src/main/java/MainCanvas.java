/*
 * Draws each menu screen and turns key presses into changes on the shared GameManager. paint
 * forwards to controller.render, which calls back into the draw methods here according to
 * controller.state; keyPressed switches on the same state to move cursors, toggle settings, page
 * the level list or start downloads. The canvas owns the option cursor and the level list page
 * index, while the selected level, package number and settings live on the controller. Most
 * screens draw the same header image and a footer bar with soft-key labels.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * keyPressed treats key code -6 as back and -7 as the right-hand footer action on every screen but
 * the main menu.
 */
class MainCanvas extends FullCanvas {

    GameManager controller;
    /**
     * Labels must match the strings GameManager.activateSelection compares against.
     */
    String[] menuItems = { "NEW GAME", "OPTIONS", "ABOUT", "EXIT" };
    static final int ITEMS_PER_PAGE = 8;
    /**
     * 0 selects vibration and 1 backlight; moveOptionUp and moveOptionDown wrap between just these
     * two.
     */
    int optionCursor;
    int pageCount;
    int pageIndex;
    private static final int MODE_UNUSED = 2;


    /**
     * Creates its own controller, whose constructor reads this canvas's height for the footer
     * positions.
     */
    MainCanvas() {
        controller = new GameManager(this);
        optionCursor = 0;
        pageIndex = 0;
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    /**
     * Called by GameManager, including from the thread that run executes on.
     */
    public void requestRepaint() {

        repaint();
        
    }

    public void paint(Graphics g) {
        controller.render(g);
    }

    /**
     * The clip is reset to the whole canvas before the footer bar is filled; the bar covers the
     * bottom 17 pixels and BACK is drawn 11 pixels above the bottom.
     */
    void drawAbout(Graphics g) {
        g.drawImage(X.images.getImage(42),getWidth()/2,7, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(X.images.getImage(1),50,40, Graphics.LEFT | Graphics.TOP);
        X.drawText("ACME",80,40, g);
        X.drawText("GAMES",80,48, g);
        X.drawText("$2003-2004", 50,57,g);
        X.drawText("WWW.ACME.EXAMPLE", 50,67,g);
        X.drawText("CODE: JOHN SMITH", 30, 83, g);
        X.drawText("JANE DOE", 61, 93, g);
        X.drawText("GFX: ALEX BROWN", 35, 103, g);
        g.setClip(0,0,this.getWidth(),this.getHeight());
        g.setColor(29,70,109);
        g.fillRect(0,this.getHeight()-17,this.getWidth(),this.getHeight());
        X.drawTextLeft("dBACK",this.getHeight()-11,g,this);
    }

    /**
     * With two options, moving up from 0 wraps to 1.
     */
    void moveOptionUp() {
        if (optionCursor > 0) {
            optionCursor--;
        } else {
            optionCursor = 1;
        }
    }

    void moveOptionDown() {
        if (optionCursor < 1) {
            optionCursor++;
        } else {
            optionCursor = 0;
        }
    }

    void drawOptions(Graphics g) {
        g.drawImage(X.images.getImage(42),getWidth()/2,7, Graphics.HCENTER | Graphics.TOP);
        X.drawText("OPTIONS:",30,53,g);
        X.drawText("VIBRATION",40,85,g);
        X.drawText((controller.vibrationOn ? "[X]":"[  ]"),110,85,g);
        X.drawText("BACKLIGHTS",40,95,g);
        X.drawText((controller.backlightOn ? "[X]":"[  ]"),110,95,g);
        // Cursor row follows the option rows 10 pixels apart: y 85 for vibration, 95 for
        // backlight.
        X.drawText(">>",25,85+optionCursor*10,g);
        g.setClip(0,0,this.getWidth(),this.getHeight());
        g.setColor(29,70,109);
        g.fillRect(0,this.getHeight()-17,this.getWidth(),this.getHeight());
        X.drawTextLeft("dBACK",this.getHeight()-11,g,this);
        X.drawTextRight("CHANGEd",this.getHeight()-11,g,this);        
    }

    void drawLevelSelect(Graphics g) {
        // pageCount holds the last page index rather than a count: 8 entries give 8/8 = 1 minus 1
        // = 0, one page, while 9 entries give 1, two pages.
        pageCount = controller.levelCount/ITEMS_PER_PAGE;
        if (controller.levelCount % ITEMS_PER_PAGE == 0)
            pageCount--;
        g.drawImage(X.images.getImage(42),getWidth()/2,7, Graphics.HCENTER | Graphics.TOP);
        X.drawText("SELECT MISSION:", 50, 48,g);
        if (pageIndex > 0) {
            X.drawText("u", 80, 58,g);
        }
        if (pageIndex < pageCount) {
            X.drawText("d", 80, 142, g);
        }
        for (int i=0; i<ITEMS_PER_PAGE; i++) {
            // Row i of page p maps to absolute index p*8+i, e.g. page 1 row 2 is index 10.
            int levelIndex = pageIndex*ITEMS_PER_PAGE+i;
            if (levelIndex < controller.levelCount) {
                // Indexes below LEVEL_NAMES.length use built-in names, later ones package names,
                // and the final entry reads NEW LEVELS once all built-in levels are unlocked.
                if (levelIndex < controller.LEVEL_NAMES.length) {
                    X.drawText(controller.LEVEL_NAMES[levelIndex],50,65+i*10,g);
                } else if (controller.packageNames != null && levelIndex < controller.levelCount-1) {
                    X.drawText(controller.packageNames[levelIndex-controller.LEVEL_NAMES.length], 50, 65+i*10, g);
                } else {
                    if (controller.unlockedLevels >= controller.LEVEL_NAMES.length)
                        X.drawText("NEW LEVELS...",50, 65+i*10, g);
                }
            }
        }
        // Cursor row is the current level's position within its page, which holds as long as
        // pageIndex is updated together with currentLevel.
        X.drawText(">>",25, 65+(controller.currentLevel%ITEMS_PER_PAGE)*10 ,g);
        g.setClip(0,0,this.getWidth(),this.getHeight());
        g.setColor(29,70,109);
        g.fillRect(0,this.getHeight()-17,this.getWidth(),this.getHeight());
        X.drawTextLeft("dBACK",this.getHeight()-11,g,this);
        // The footer action follows the same index rules as the rows: built-in levels show their
        // number, package levels show WEB, and the final entry offers DOWNLOAD.
        if (controller.currentLevel < controller.LEVEL_NAMES.length) {
            X.drawTextRight("PLAYd",this.getHeight()-11,g,this);
            X.drawTextCentered(""+(controller.currentLevel+1),this.getHeight()-11,g,this);
        } else if (controller.packageNames != null && controller.currentLevel<controller.levelCount-1) {
            X.drawTextRight("PLAYd",this.getHeight()-11,g,this);
            X.drawTextCentered("WEB",this.getHeight()-11,g,this);
        } else {
            X.drawTextRight("DOWNLOADd",this.getHeight()-11,g,this);
        }
    }

    void drawWaiting(Graphics g) {
        g.drawImage(X.images.getImage(42),getWidth()/2,7, Graphics.HCENTER | Graphics.TOP);
        X.drawTextCentered("WAITING...",getHeight()/2,g,this);
    }

    void drawDownloadProgress(Graphics g) {
        g.drawImage(X.images.getImage(42),getWidth()/2,7, Graphics.HCENTER | Graphics.TOP);
        X.drawTextCentered("NUMBER OF", 30, g,this);
        X.drawTextCentered("PREPARED PACKAGES:",38, g,this);
        X.drawTextCentered(String.valueOf(controller.packageCount),46, g,this);
        X.drawTextCentered("DOWNLOAD",60, g,this);
        X.drawTextCentered("PACKAGE:",68, g,this);

        // Arrows appear only when packageNumber can still move within 1..packageCount.
        if (controller.packageNumber>1)
            X.drawTextCentered("u",82, g,this);
        X.drawTextCentered(String.valueOf(controller.packageNumber),90, g,this);
        if (controller.packageNumber<controller.packageCount)
            X.drawTextCentered("d",98, g,this);

        g.setClip(0,0,this.getWidth(),this.getHeight());
        g.setColor(29,70,109);
        g.fillRect(0,this.getHeight()-17,this.getWidth(),this.getHeight());
        X.drawTextLeft("dBACK",this.getHeight()-11,g,this);
        X.drawTextRight("DOWNLOADd",this.getHeight()-11,g,this);
    }

    /**
     * Highlights the selected item with layered fills, lines and two end-cap images, and gives the
     * others a plain box; rows are 18 pixels apart from y 40, so item 2 starts at 76.
     */
    void drawMainMenu(Graphics g) {
        g.drawImage(X.images.getImage(42),getWidth()/2,7, Graphics.HCENTER | Graphics.TOP);
        int ofset = 40;
        int shift = 18;
        for (int i = 0; i<menuItems.length; i++) {
            if (controller.menuSelection==i) {
                g.setColor(76,113,148 );
                g.fillRect(50,ofset+i*shift+2,74,shift-4);
                g.fillRect(49, ofset+i*shift+3, 76, shift-6);
                g.setColor(44,76,107);
                g.drawLine(50, ofset+i*shift+1, 101, ofset+i*shift+1);
                g.drawLine(50, ofset+i*shift+16, 101, ofset+i*shift+16);                                
                g.setColor(149,184,218);
                g.drawLine(50, ofset+i*shift, 124, ofset+i*shift);
                g.drawLine(50, ofset+i*shift+17, 124, ofset+i*shift+17);
                g.drawImage(X.images.getImage(40), 48, ofset+i*shift, Graphics.LEFT | Graphics.TOP);
                g.drawImage(X.images.getImage(41), 126, ofset+i*shift, Graphics.RIGHT | Graphics.TOP);
            } else {
                g.setColor(29,70,109);
                g.fillRect(50,ofset+i*shift+1,74,shift-2);
                g.fillRect(49, ofset+i*shift+2, 76, shift-4);
            }
            X.drawTextCentered(menuItems[i],ofset+i*shift+6,g,this);
            g.setClip(0,0,128,128);
        }
    }

    /**
     * Each direction or select comes either from a number key (codes 50, 56, 52, 54 and 53 are the
     * digits 2, 8, 4, 6 and 5) or from the game action mapping; on the main menu both soft keys
     * also count as select.
     */
    protected void keyPressed(int keyCode) {

        int action = getGameAction(keyCode);
        boolean select = keyCode==-6 || keyCode==-7 || keyCode==53 || action==Canvas.FIRE;
        boolean up = keyCode==50 || action==Canvas.UP;
        boolean down = keyCode==56 || action==Canvas.DOWN;
        boolean left = keyCode==52 || action==Canvas.LEFT;
        boolean right = keyCode==54 || action==Canvas.RIGHT;

        switch (controller.state) {
        case GameManager.STATE_MENU:
            if (up) {
                controller.selectPrevious();
            }
            else if (down) {
                controller.selectNext();
            }
            else if (select) {
                controller.activateSelection();
            }
            break;
        case GameManager.STATE_ABOUT:
            if (keyCode==-6) {
                controller.goBack();
            }
            break;
        case GameManager.STATE_OPTIONS:
            if (keyCode==-6) {
                controller.goBack();
            } else if (keyCode==-7) {
                switch (optionCursor) {
                case 0:
                    controller.vibrationOn = !controller.vibrationOn;
                    break;
                case 1:
                    controller.backlightOn = !controller.backlightOn;
                    break;
                }
                // Settings are written to storage right after each toggle.
                controller.saveProgress();
                repaint();
            } else if (up) {
                moveOptionUp();
                repaint();
            } else if (down) {
                moveOptionDown();
                repaint();
            }
            break;
        case GameManager.STATE_LEVELS:
            if (up) {
                if (controller.currentLevel>0) controller.currentLevel--;
                // The page follows the selection, so moving past row 7 turns it; currentLevel 8
                // gives pageIndex 1.
                pageIndex = controller.currentLevel/ITEMS_PER_PAGE;
                repaint();
            } else if (down) {
                if (controller.currentLevel<controller.levelCount-1) controller.currentLevel++;
                pageIndex = controller.currentLevel/ITEMS_PER_PAGE;
                repaint();
            } else if (keyCode==-7) {
                // Download is chosen only for the final entry past the built-in levels, matching
                // where DOWNLOAD is labelled; any other index goes to X.showLevelScreen.
                if (controller.currentLevel >= controller.LEVEL_NAMES.length && controller.currentLevel >= controller.levelCount-1) {
                    controller.startFetchCount();
                } else {
                    X.showLevelScreen(controller.currentLevel);
                }        
            } else if (keyCode==-6) {
                controller.goBack();
            }
            break;
        case GameManager.STATE_DOWNLOAD_PROGRESS:
            if (up) {
                if (controller.packageNumber>1) {
                    controller.packageNumber--;
                    repaint();
                }
            } else if (down) {
                if (controller.packageNumber<controller.packageCount) {
                    controller.packageNumber++;
                    repaint();
                }
            } else if (keyCode==-7) {
                controller.startFetchPackages();
            } else if (keyCode==-6) {
                // Backing out of the package chooser returns to the level list rather than the
                // main menu.
                controller.state = GameManager.STATE_LEVELS;
                repaint();
            }
            break;
        case GameManager.STATE_FETCH_PACKAGES:
        // Keys are ignored while a download thread is running.
        case GameManager.STATE_FETCH_COUNT:
            break;
        }
    }


}
