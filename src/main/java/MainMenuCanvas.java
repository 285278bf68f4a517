/*
 * Full-screen canvas that owns a GameMenu, hands all drawing to it, and turns key presses into
 * menu actions. keyPressed reduces each key to select, up and down flags, then branches on the
 * menu's state field: list navigation, back-only screens, an options screen that toggles vibration
 * and saves, a level list and a package list. Branches that only adjust indices break out to one
 * shared repaint at the end; most branches that call into the menu return without it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class MainMenuCanvas extends Canvas {

    /**
     * Menu model holding the screen state plus level and package indices, created with a reference
     * back to this canvas.
     */
    GameMenu menu;
    String[] menuLabels = new String[]{"NEW GAME", "OPTIONS", "ABOUT", "EXIT"};
    /**
     * Selected row on the options screen; only row 0 has an action, which toggles vibration.
     */
    int cursor;
    int pageIndex;
    /**
     * Page of the level list, recomputed as levelIndex / 8 after each move; e.g. level 17 gives
     * page 2.
     */
    int scrollPos;

    MainMenuCanvas() {
        this.menu = new GameMenu(this);
        this.cursor = 0;
        this.scrollPos = 0;
        // Any throwable from the full-screen request is ignored so that construction still
        // completes.
        try {
            this.setFullScreenMode(true);
        } catch (Throwable t) {
        }
    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
    }

    public final void paint(final Graphics g) {
        this.menu.paint(g);
    }

    protected final void keyPressed(final int keyCode) {
        final int gameAction = this.getGameAction(keyCode);
        // Absolute values are compared so negative soft key codes also match.
        final boolean isSelect = Math.abs(keyCode) == 21 || Math.abs(keyCode) == 22 || keyCode == KEY_NUM5 || gameAction == FIRE;
        final boolean isUp = keyCode == KEY_NUM2 || gameAction == UP;
        final boolean isDown = keyCode == KEY_NUM8 || gameAction == DOWN;
        // Dispatch on the menu's screen state; states not listed here ignore every key.
        switch (this.menu.state) {
            case 1: {
                if (isUp) {
                    this.menu.selectPrevious();
                    return;
                }
                if (isDown) {
                    this.menu.selectNext();
                    return;
                }
                if (isSelect) {
                    this.menu.activateSelected();
                    return;
                }
                return;
            }
            case 2: {
                // On this screen only key code 21 has an effect, returning to the menu.
                if (Math.abs(keyCode) == 21) {
                    this.menu.backToMenu();
                    return;
                }
                return;
            }
            case 3: {
                if (Math.abs(keyCode) == 21) {
                    this.menu.backToMenu();
                    return;
                }
                // Key 22 applies the row under the cursor and then saves; the break leads to the
                // shared repaint.
                if (Math.abs(keyCode) == 22) {
                    switch (this.cursor) {
                        case 0:
                            GameMenu.vibration = !GameMenu.vibration;
                            break;
                    }
                    GameMenu.saveGame();
                    break;
                }
                if (isUp) {
                    if (this.cursor > 0) {
                        --this.cursor;
                    } else {
                        this.cursor = 0;
                    }
                    this.repaint();
                    return;
                }
                if (isDown) {
                    if (this.cursor < 0) {
                        ++this.cursor;
                        break;
                    }
                    this.cursor = 0;
                    break;
                } else {
                    return;
                }
            }
            case 4: {
                if (isUp) {
                    // Moving up stops at the first level, and the page follows the new index.
                    if (this.menu.levelIndex > 0) {
                        --this.menu.levelIndex;
                    }
                    this.scrollPos = this.menu.levelIndex / 8;
                    break;
                }
                if (isDown) {
                    if (this.menu.levelIndex < this.menu.levelCount - 1) {
                        ++this.menu.levelIndex;
                    }
                    this.scrollPos = this.menu.levelIndex / 8;
                    break;
                }
                if (Math.abs(keyCode) == 22) {
                    // A level index inside the named list, or before the last level, opens its
                    // mission; any other index starts the level check.
                    if (this.menu.levelIndex < GameMenu.levelNames.length || this.menu.levelIndex < this.menu.levelCount - 1) {
                        GameMidlet.showMission(this.menu.levelIndex);
                        return;
                    }
                    this.menu.startLevelCheck();
                    return;
                } else {
                    if (Math.abs(keyCode) == 21) {
                        this.menu.backToMenu();
                        return;
                    }
                    return;
                }
            }
            case 6: {
                if (isUp) {
                    // The package index stays between 1 and packageCount inclusive, so it counts
                    // from one.
                    if (this.menu.packageIndex > 1) {
                        --this.menu.packageIndex;
                        break;
                    }
                    return;
                } else if (isDown) {
                    if (this.menu.packageIndex < this.menu.packageCount) {
                        ++this.menu.packageIndex;
                        break;
                    }
                    return;
                } else if (Math.abs(keyCode) == 22) {
                    this.menu.startDownload();
                    return;
                } else {
                    if (Math.abs(keyCode) == 21) {
                        // Key 21 goes back to the level list by setting state 4 directly, then
                        // repaints.
                        this.menu.state = 4;
                        break;
                    }
                    return;
                }
            }
            default:
                return;
        }
        // Shared repaint for every branch that breaks out of the switch instead of returning.
        this.repaint();
    }
}
