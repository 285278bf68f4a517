/*
 * Runs one submarine mission on a Nokia full-screen canvas, handing game logic to a GameLoop that
 * it builds with a reference back to itself. The constructor derives every layout rectangle from
 * the viewport and from image sizes. loadImages caches images from SubmarineMidlet.level and
 * pre-renders a background buffer, and releaseImages drops them again, so loadImages must run
 * before any helper that draws a cached field. paint hands all drawing to game.paint, and the draw
 * helpers here read the shared GameLoop fields (state, air, energy, timers, scroll position). Key
 * presses either switch game.state directly or are forwarded to game.onKeyPress and
 * game.onKeyRelease.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the GameLoop it created plus the HUD and screen rectangles, and acts as the drawing and
 * input surface for that loop.
 */
class MissionCanvas extends FullCanvas {

    /**
     * Each ID_n constant equals n; they serve as switch labels and image ids in the draw helpers,
     * so changing a value changes which image a case matches.
     */
    static final int ID_0 = 0;
    static final int ID_1 = 1;
    static final int ID_2 = 2;
    static final int ID_3 = 3;
    static final int ID_4 = 4;
    static final int ID_5 = 5;
    static final int ID_6 = 6;
    static final int ID_7 = 7;
    static final int ID_8 = 8;
    static final int ID_9 = 9;
    static final int ID_10 = 10;
    static final int ID_11 = 11;
    static final int ID_12 = 12;
    static final int ID_13 = 13;
    static final int ID_14 = 14;
    static final int ID_15 = 15;
    static final int ID_16 = 16;
    static final int ID_17 = 17;
    static final int ID_18 = 18;
    static final int ID_19 = 19;
    static final int ID_20 = 20;
    static final int ID_21 = 21;
    static final int ID_22 = 22;
    static final int ID_23 = 23;
    static final int ID_24 = 24;
    static final int ID_25 = 25;
    static final int ID_26 = 26;
    static final int ID_27 = 27;
    static final int ID_28 = 28;
    static final int ID_29 = 29;
    static final int ID_30 = 30;
    static final int ID_31 = 31;
    static final int ID_32 = 32;
    static final int ID_33 = 33;
    static final int ID_34 = 34;
    static final int ID_35 = 35;
    static final int ID_36 = 36;
    static final int ID_37 = 37;

    static final int ID_38 = 38;
    static final int ID_39 = 39;
    static final int ID_40 = 40;
    static final int ID_41 = 41;
    static final int ID_42 = 42;
    static final int ID_43 = 43;
    static final int ID_44 = 44;
    static final int ID_45 = 45;
    static final int ID_46 = 46;
    static final int ID_47 = 47;
    static final int ID_48 = 48;
    static final int ID_49 = 49;
    static final int ID_50 = 50;
    static final int ID_51 = 51;
    static final int ID_52 = 52;
    static final int ID_53 = 53;
    static final int ID_54 = 54;
    static final int ID_55 = 55;
    static final int ID_56 = 56;
    static final int ID_57 = 57;
    static final int ID_58 = 58;
    static final int ID_59 = 59;
    static final int ID_60 = 60;
    static final int ID_61 = 61;
    static final int ID_62 = 62;
    static final int ID_63 = 63;
    static final int ID_64 = 64;
    static final int ID_65 = 65;
    static final int ID_66 = 66;
    static final int ID_67 = 67;
    static final int ID_68 = 68;
    static final int ID_69 = 69;
    static final int ID_70 = 70;
    static final int ID_71 = 71;
    static final int ID_72 = 72;
    static final int ID_73 = 73;
    static final int ID_74 = 74;
    static final int ID_75 = 75;
    static final int ID_76 = 76;
    static final int ID_77 = 77;
    static final int ID_78 = 78;
    /**
     * Built in the constructor with this canvas passed in, so the canvas and the loop reference
     * each other for the mission's lifetime.
     */
    GameLoop game;
    /**
     * HUD strip across the bottom of the viewport, as high as image 38, the HUD background drawn
     * by drawBottomBar.
     */
    Rectangle bottomBar;
    /**
     * Spans the canvas width and the canvas height minus the bottom bar; it is measured from the
     * canvas size, not from the viewport.
     */
    Rectangle screenRect;
    static final int ENEMY_KILL_TARGET = 2;
    static final int MAX_TIMER = 300;
    static final int SLIDE_DISTANCE = 7000;
    /**
     * The cached images below stay null until loadImages runs and become null again after
     * releaseImages.
     */
    Image defaultImage;
    Image explosionImage;
    Image missileImage;
    Image mineImage;
    Image unusedImage;
    Image imageSlot62;
    Image imageSlot63;
    Image imageSlot65;
    Image imageSlot67;
    Image imageSlot69;
    Image imageSlot71;
    Image imageSlot73;
    /**
     * The iconSlot names do not match their image ids past the first: iconSlot21 holds image 64,
     * iconSlot23 image 66, and so on up to iconSlot31 holding image 74.
     */
    Image iconSlot19;
    Image iconSlot21;
    Image iconSlot23;
    Image iconSlot25;
    Image iconSlot27;
    Image iconSlot29;
    Image iconSlot31;
    /**
     * Off-screen image the size of game.mapBounds, filled once in loadImages and blitted by
     * drawBackground.
     */
    Image backgroundBuffer = null;
    
    /**
     * Derives the layout from the viewport: for a 176x208 viewport and a 24 px high image 38, the
     * bar is 24 px high at the viewport bottom, mapBounds is 176x184, and minBound is 86x94 inset
     * 45 px on each side.
     */
    MissionCanvas(int level) {
        // The loop must exist first because every following line reads game.viewport or writes
        // into game.
        game = new GameLoop(this, level);
        bottomBar = new Rectangle(game.viewport);
        bottomBar.height = SubmarineMidlet.level.getImage(38).getHeight();
        bottomBar.y = game.viewport.getBottom() - bottomBar.height;
        // The playable area is the viewport minus the bottom bar, so map drawing and culling never
        // cover the HUD.
        game.mapBounds = new Rectangle();
        game.mapBounds.x = game.viewport.x;
        game.mapBounds.y = game.viewport.y;
        game.mapBounds.width = game.viewport.width;
        game.mapBounds.height = game.viewport.height - bottomBar.height;
        // minBound is mapBounds shrunk by 90 px in each dimension and centred inside it.
        game.minBound = new Rectangle();
        game.minBound.width = game.mapBounds.width - 90;
        game.minBound.height = game.mapBounds.height - 90;
        game.minBound.x = game.mapBounds.x + (game.mapBounds.width - game.minBound.width) / 2;
        game.minBound.y = game.mapBounds.y + (game.mapBounds.height - game.minBound.height) / 2;
        // The player size comes from image 32, the same image drawLives draws when game.facingLeft
        // is set.
        game.cameraPos.width = SubmarineMidlet.level.getImage(32).getWidth();
        game.cameraPos.height = SubmarineMidlet.level.getImage(32).getHeight();
        screenRect = new Rectangle();
        screenRect.x = 0;
        screenRect.y = 0;
        screenRect.width = getWidth();
        screenRect.height = getHeight() - bottomBar.height;
    }

    /**
     * Nulls every cached image, the background buffer included, so they can be reclaimed; MIDP
     * drawImage throws NullPointerException on a null image, so loadImages must be called again
     * before drawing.
     */
    void releaseImages() {
        unusedImage = null;
        mineImage = null;
        missileImage = null;
        explosionImage = null;
        defaultImage = null;
        imageSlot63 = null;
        imageSlot62 = null;
        imageSlot67 = null;
        imageSlot65 = null;
        imageSlot73 = null;
        imageSlot71 = null;
        imageSlot69 = null;
        iconSlot21 = null;
        iconSlot19 = null;
        iconSlot25 = null;
        iconSlot23 = null;
        iconSlot31 = null;
        iconSlot29 = null;
        iconSlot27 = null;
        backgroundBuffer = null;
    }

    /**
     * Fills the cache from SubmarineMidlet.level; the cached images are the alternates that
     * drawIcon and drawSprites pick in place of the plain image id.
     */
    void loadImages() {
        defaultImage = SubmarineMidlet.level.getImage(75);
        explosionImage = SubmarineMidlet.level.getImage(78);
        missileImage = SubmarineMidlet.level.getImage(76);
        mineImage = SubmarineMidlet.level.getImage(77);
        imageSlot62 = SubmarineMidlet.level.getImage(62);
        iconSlot19 = SubmarineMidlet.level.getImage(19);
        imageSlot63 = SubmarineMidlet.level.getImage(63);
        iconSlot21 = SubmarineMidlet.level.getImage(64);
        imageSlot65 = SubmarineMidlet.level.getImage(65);
        iconSlot23 = SubmarineMidlet.level.getImage(66);
        imageSlot67 = SubmarineMidlet.level.getImage(67);
        iconSlot25 = SubmarineMidlet.level.getImage(68);
        imageSlot69 = SubmarineMidlet.level.getImage(69);
        iconSlot27 = SubmarineMidlet.level.getImage(70);
        imageSlot71 = SubmarineMidlet.level.getImage(71);
        iconSlot29 = SubmarineMidlet.level.getImage(72);
        imageSlot73 = SubmarineMidlet.level.getImage(73);
        iconSlot31 = SubmarineMidlet.level.getImage(74);
        // Uses mapBounds, so the constructor must have set it before this call.
        backgroundBuffer = Image.createImage(game.mapBounds.width, game.mapBounds.height);
        Graphics g = backgroundBuffer.getGraphics();
        // Tiles image 49 across one row at the top, stepping 32 px; width / 32 + 1 copies always
        // reach the right edge, e.g. width 176 gives 6 tiles covering 192 px with the last one
        // clipped.
        for(int i = 0, j = game.mapBounds.width / 32 + 1; i < j; ++i)
            g.drawImage(SubmarineMidlet.level.getImage(49), i * 32, 0, Graphics.LEFT | Graphics.TOP);
    }

    
    /**
     * A loop still in state 0 goes to state 5, which drawStatus shows as LOADING...; any other
     * state becomes 3, the pause state, so a mission in progress is always paused when the canvas
     * returns.
     */
    protected void showNotify() {
        if(game.state == 0)
            game.state = 5;
        else
            game.state = 3;
        if (GameManager.backlightOn) {
        }
    }
    
    /**
     * Hiding the canvas always forces the pause state, so play does not continue off screen.
     */
    protected void hideNotify() {
        game.state = 3;
    }
    
    /**
     * index and count are ignored; the whole prebuilt buffer is drawn at the origin, so it needs
     * loadImages to have run first.
     */
    void drawBackground(int index, int count, Graphics g) {
        g.drawImage(backgroundBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    public void tick() {
    }

    /**
     * Only asks for a repaint; the drawing happens later in paint through game.paint.
     */
    public void refresh() {
        repaint();
    }

    /**
     * All frame composition is left to the GameLoop, which is handed the same Graphics.
     */
    public void paint(Graphics g) {
        game.paint(g);
    }
    
    /**
     * Culls sprites whose bounds miss mapBounds; unlike advanceFrames there is no null check, so
     * every slot of layer.sprites must hold a sprite.
     */
    void drawObjectLayer(Graphics g, LevelData.ObjectLayer layer) {
        for(int i = 0; i < layer.sprites.length; ++i) {
            if(game.mapBounds.intersects(layer.sprites[i].bounds))
                layer.sprites[i].draw(g);
        }
    }
    
    /**
     * Draws only the cells on screen: for a 176 px map width, 16 px cells and offsetX -40,
     * startCol is 2 and the end column is min(2 + 13, columns); the extra two columns and rows
     * cover cells cut off at both edges.
     */
    void drawTileMap(Graphics g, LevelData.GridLayer bgLayer) {
        // Despite the names, firstCol and firstRow become exclusive end indices after the Math.min
        // below, which keeps them inside the grid.
        int firstCol = game.mapBounds.width / bgLayer.cellWidth + 2;
        int firstRow = game.mapBounds.height / bgLayer.cellHeight + 2;
        // Math.abs makes an offset of -40 and +40 yield the same start column.
        int startCol = Math.abs(game.offsetX / bgLayer.cellWidth);
        int startRow = Math.abs(game.offsetY / bgLayer.cellHeight);
        firstCol = Math.min(startCol + firstCol, bgLayer.columns);
        firstRow = Math.min(startRow + firstRow, bgLayer.rows);
        for(int i = startRow; i < firstRow; ++i)
            for(int j = startCol; j < firstCol; ++j) {
                // Empty cells are stored as null and skipped.
                LevelData.Sprite sprite = bgLayer.cells[i][j];
                if(sprite != null)
                    sprite.draw(g);
            }
    }
    
    public void onSelect(LevelData.Sprite sprite) {
    }
    
    public void onTouch(LevelData.Sprite sprite) {
    }

    /**
     * Player drawing keyed on game.introTimer: the player image shows while the timer is below 3,
     * and any value other than -1 also plays the animated strip of entry 37 over the player area.
     */
    void drawLives(Graphics g) {
        if(game.introTimer < 3)
            g.drawImage(game.facingLeft ? SubmarineMidlet.level.getImage(32) : defaultImage, game.cameraPos.x, game.cameraPos.y, Graphics.LEFT | Graphics.TOP);
        if(game.introTimer != -1) {
            ImageBank.Entry entry = SubmarineMidlet.level.getEntry(37);
            // Entry 37 is a horizontal strip with entry.offsetX frames, so one frame is the image
            // width divided by offsetX; e.g. 120 px and 5 frames give 24 px frames.
            int width = entry.image.getWidth() / entry.offsetX;
            int height = entry.image.getHeight();
            // Positions for each slot in scratchX and scratchY are chosen once, when the timer is
            // 0, and reused for the later frames.
            if(game.introTimer == 0)
                for(int i = 0; i < game.scratchX.length; ++i) {
                    game.scratchX[i] =
                        game.cameraPos.x + SubmarineMidlet.randomAbs(game.cameraPos.width - width);
                    game.scratchY[i] =
                        game.cameraPos.y + SubmarineMidlet.randomAbs(game.cameraPos.height - height);
                }
            // The clip is one frame wide, and shifting the strip left by introTimer frames shows
            // that frame; with 24 px frames and timer 2 the strip starts 48 px left. The clip is
            // left narrowed, so later drawing must reset it.
            for(int i = 0; i < game.scratchX.length; ++i) {
                g.setClip(game.scratchX[i], game.scratchY[i], width, height);
                g.drawImage(entry.image, game.scratchX[i] - game.introTimer * width, game.scratchY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * A frame of -1 means a still image; any other frame draws that frame of strip 37 at the icon
     * position instead.
     */
    void drawIcon(Graphics g, HudIcon entry) {
        if(entry.frame == -1) {
            Image image;
            // A negative offsetX always uses the plain image for imageId; otherwise some ids swap
            // to a cached image, e.g. id 21 to iconSlot21 (image 64), id 33 to missileImage (image
            // 76), id 34 to mineImage (image 77).
            if(entry.offsetX < 0)
                image = SubmarineMidlet.level.getImage(entry.imageId);
            else
                switch(entry.imageId) {
                    case ID_31:
                        image = iconSlot31;
                        break;
    
                    case ID_19:
                        image = iconSlot19;
                        break;
    
                    case ID_23:
                        image = iconSlot23;
                        break;
    
                    case ID_21:
                        image = iconSlot21;
                        break;
    
                    case ID_34:
                        image = mineImage;
                        break;
    
                    case ID_33:
                        image = missileImage;
                        break;
    
                    case ID_29:
                        image = iconSlot29;
                        break;
    
                    case ID_25:
                        image = iconSlot25;
                        break;
    
                    case ID_27:
                        image = iconSlot27;
                        break;
    
                    default:
                        image = SubmarineMidlet.level.getImage(entry.imageId);
                        break;
                }
            // The clip is the icon bounds, so anything larger than the bounds is cut off.
            g.setClip(entry.bounds.x, entry.bounds.y, entry.bounds.width, entry.bounds.height);
            g.drawImage(image, entry.bounds.x, entry.bounds.y, Graphics.LEFT | Graphics.TOP);
        }
        else {
            // Same strip-frame arithmetic as in drawLives: frame width is the image width over
            // entry.offsetX, and the strip shifts left by frame times that width.
            ImageBank.Entry bldEntry = SubmarineMidlet.level.getEntry(37);
            int width = bldEntry.image.getWidth() / bldEntry.offsetX;
            g.setClip(entry.bounds.x, entry.bounds.y, width, bldEntry.image.getHeight());
            g.drawImage(bldEntry.image, entry.bounds.x - entry.frame * width, entry.bounds.y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws the sprite's image, then an animated overlay from image 61 starting 3 px up and left
     * of the sprite.
     */
    void drawMarker(Graphics g, LevelData.Sprite sprite) {
        g.drawImage(SubmarineMidlet.level.getImage(sprite.spriteId), sprite.bounds.x, sprite.bounds.y, Graphics.LEFT | Graphics.TOP);
        // Overlay frames are square, as wide as image 61 is high, so a 16 px high strip at
        // GameLoop.animFrame 2 is drawn 35 px left and the 16 px clip shows its third frame.
        int size = SubmarineMidlet.level.getImage(ID_61).getHeight();
        g.setClip(sprite.bounds.x - 3, sprite.bounds.y - 3, size, size);
        g.drawImage(SubmarineMidlet.level.getImage(ID_61), sprite.bounds.x - size * GameLoop.animFrame - 3, sprite.bounds.y - 3, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * enemy.lastShotTime plays the same role as game.introTimer in drawLives: the enemy and its HP
     * bar are drawn while it is below 3, and any value other than -1 plays strip 37 over the
     * enemy.
     */
    void drawSprites(Graphics g, EnemyAi enemy) {
        if(enemy.lastShotTime < 3) {
            Image image = null;
            switch(enemy.sprite.spriteId) {
                // For ids 18 to 30 the plain image is used only when velocityX <= 0 and frame <=
                // 4; otherwise the cached alternate is used, e.g. id 22 moving with velocityX 3
                // draws imageSlot65 (image 65).
                case ID_30:
                    image = enemy.velocityX <= 0 && enemy.sprite.frame <= 4 ? SubmarineMidlet.level.getImage(ID_30) : imageSlot73;
                    break;

                case ID_28:
                    image = enemy.velocityX <= 0 && enemy.sprite.frame <= 4 ? SubmarineMidlet.level.getImage(ID_28) : imageSlot71;
                    break;

                case ID_24:
                    image = enemy.velocityX <= 0 && enemy.sprite.frame <= 4 ? SubmarineMidlet.level.getImage(ID_24) : imageSlot67;
                    break;

                case ID_22:
                    image = enemy.velocityX <= 0 && enemy.sprite.frame <= 4 ? SubmarineMidlet.level.getImage(ID_22) : imageSlot65;
                    break;

                case ID_20:
                    image = enemy.velocityX <= 0 && enemy.sprite.frame <= 4 ? SubmarineMidlet.level.getImage(ID_20) : imageSlot63;
                    break;

                case ID_18:
                    image = enemy.velocityX <= 0 && enemy.sprite.frame <= 4 ? SubmarineMidlet.level.getImage(ID_18) : imageSlot62;
                    break;

                case ID_26:
                    image = enemy.velocityX <= 0 && enemy.sprite.frame <= 4 ? SubmarineMidlet.level.getImage(ID_26) : imageSlot69;
                    break;

                // Id 43 switches to explosionImage (image 78) whenever velocityX is positive.
                case ID_43:
                    image = enemy.velocityX > 0 ? explosionImage : SubmarineMidlet.level.getImage(ID_43);
                    break;

                default:
                    image = SubmarineMidlet.level.getImage(enemy.sprite.spriteId);
                    break;
            }
            g.setClip(enemy.sprite.bounds.x, enemy.sprite.bounds.y, enemy.sprite.bounds.width, enemy.sprite.bounds.height);
            g.drawImage(image, enemy.sprite.bounds.x, enemy.sprite.bounds.y, Graphics.LEFT | Graphics.TOP);
            if(enemy.alive) {// draw hp bar
                int width = 20;// hp bar width
                int height = 5;// hp bar height
                int x = enemy.sprite.bounds.getCenterX() - width / 2;// hp bar x
                int y = enemy.sprite.bounds.y - height - 3;// hp bar y
                g.setClip(x, y, width, height);
                g.setColor(0, 0, 0);
                g.fillRect(x, y, width, height);
                g.setColor(255, 64, 64);// filled hp
                // The fill is width * hp / maxHp in integer steps, e.g. hp 7 of 10 gives 14 px; a
                // maxHp of 0 makes the division throw ArithmeticException.
                g.fillRect(x + 1, y + 1, width * enemy.hp / enemy.maxHp, height - 2);
            }
        }
        if(enemy.lastShotTime != -1) {
            ImageBank.Entry entry = SubmarineMidlet.level.getEntry(37);
            int width = entry.image.getWidth() / entry.offsetX;
            int height = entry.image.getHeight();
            // Positions are chosen only on the first timer value, 0, and kept in the enemy's own
            // xOffsets and yOffsets arrays for the remaining frames.
            if(enemy.lastShotTime == 0)
                for(int i = 0; i < enemy.xOffsets.length; ++i) {
                    enemy.xOffsets[i] =
                        enemy.sprite.bounds.x + SubmarineMidlet.randomAbs(enemy.sprite.bounds.width - width);
                    enemy.yOffsets[i] =
                        enemy.sprite.bounds.y + SubmarineMidlet.randomAbs(enemy.sprite.bounds.height - height);
                }
            for(int i = 0; i < enemy.xOffsets.length; ++i) {
                g.setClip(enemy.xOffsets[i], enemy.yOffsets[i], width, height);
                g.drawImage(entry.image, enemy.xOffsets[i] - enemy.lastShotTime * width, enemy.yOffsets[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Steps every non-null sprite of object layer 1 that has repeatsX to its next layerIndex and
     * wraps at tileCount; with tileCount 4 it runs 0, 1, 2, 3, 0.
     */
    void advanceFrames() {
        LevelData.ObjectLayer objectLayer = (LevelData.ObjectLayer)GameLoop.currentLevel.layers[1];
        for(int x = 0; x < objectLayer.sprites.length; ++x) {
            LevelData.Sprite sprite = objectLayer.sprites[x];
            if(sprite != null && sprite.repeatsX)
                sprite.layerIndex = sprite.layerIndex < sprite.tileCount - 1 ? sprite.layerIndex + 1 : 0;
        }

    }

    /**
     * Briefing screen: both object layers in full, a descending capsule on a striped line, one
     * page of briefing text, and a bar with two soft-key labels.
     */
    void drawFrame(Graphics g) {
        int introCenter = 54;
        int introTop = 33;
        // The clip is reset before each layer because the sprite draw calls may leave a narrower
        // clip behind.
        g.setClip(0, 0, getWidth(), getHeight());
        drawObjectLayer(g, (LevelData.ObjectLayer)GameLoop.currentLevel.layers[0]);
        g.setClip(0, 0, getWidth(), getHeight());
        drawObjectLayer(g, (LevelData.ObjectLayer)GameLoop.currentLevel.layers[1]);
        g.setClip(0, 0, getWidth(), getHeight());
        Image capsuleArt = SubmarineMidlet.level.getImage(32);
        int artX = introCenter - capsuleArt.getWidth() / 2;
        // The capsule art sinks one pixel per tickCounter step below introTop 33; with tickCounter
        // 10 its top is at y 43.
        int artY = introTop + game.tickCounter;
        boolean altStripe = true;
        // One 2 px wide line per row from the capsule top up to just below introTop, alternating
        // black and grey, so it grows as the capsule sinks.
        for(int stripeY = artY; stripeY > introTop; --stripeY) {
            if(!altStripe)
                g.setColor(128, 128, 128);
            else
                g.setColor(0, 0, 0);
            altStripe = !altStripe;
            g.drawLine(introCenter, stripeY, introCenter + 1, stripeY);
        }

        g.drawImage(capsuleArt, artX, artY, Graphics.LEFT | Graphics.TOP);
        // Ceiling division of the line count by 4, e.g. 9 lines give 3 pages.
        int totalPages = game.briefingLines.size() / 4 + (game.briefingLines.size() % 4 == 0 ? 0 : 1);
        int verticalPad = 8;
        // Starts high enough that linesPerPage rows at 8 px each end right at the bottom bar.
        int lineY = bottomBar.y - game.linesPerPage * verticalPad;
        // Shows page scrollLine, lines linesPerPage * scrollLine onward, and stops early on a last
        // page that is not full.
        for(int i = 0; i < game.linesPerPage && game.briefingLines.size() > game.linesPerPage * game.scrollLine + i; ++i) {
            SubmarineMidlet.drawTextCentered((String)game.briefingLines.elementAt(game.linesPerPage * game.scrollLine + i), lineY, g, this);
            lineY += 8;
        }

        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(29, 70, 109);
        // The bar fill starts 6 px below bottomBar.y, so the top 6 px of the bar area show what
        // was drawn there before.
        g.fillRect(bottomBar.x, bottomBar.y + 6, bottomBar.width, bottomBar.height);
        g.setColor(44, 76, 107);
        SubmarineMidlet.drawTextLeft("dNEXT", bottomBar.y + 12, g, this);
        SubmarineMidlet.drawTextRight("CONTINUEd", bottomBar.y + 12, g, this);
    }

    /**
     * States 9, 8 and 3 draw a plain bar with two soft-key labels, left always BACK TO MENU; every
     * other state draws the in-game HUD.
     */
    void drawBottomBar(Graphics g) {
        if(game.state == 9) {
            g.setClip(bottomBar.x, bottomBar.y, bottomBar.width, bottomBar.height);
            g.setColor(29, 70, 109);
            g.fillRect(bottomBar.x, bottomBar.y, bottomBar.width, bottomBar.height);
            g.setColor(44, 76, 107);
            g.drawLine(bottomBar.x, bottomBar.y, bottomBar.width, bottomBar.y);
            SubmarineMidlet.drawText("d", 2, bottomBar.y + 10, g);
            SubmarineMidlet.drawText("BACK", 10, bottomBar.y + 6, g);
            SubmarineMidlet.drawText("TO MENU", 10, bottomBar.y + 13, g);
            SubmarineMidlet.drawText("d", getWidth() - SubmarineMidlet.textWidth("d") - 2, bottomBar.y + 10, g);
            SubmarineMidlet.drawText("NEXT", getWidth() - SubmarineMidlet.textWidth("NEXT") - 10, bottomBar.y + 6, g);
            SubmarineMidlet.drawText("MISSION", getWidth() - SubmarineMidlet.textWidth("MISSION") - 10, bottomBar.y + 13, g);
        }
        else if(game.state == 8) {
            g.setClip(bottomBar.x, bottomBar.y, bottomBar.width, bottomBar.height);
            g.setColor(29, 70, 109);
            g.fillRect(bottomBar.x, bottomBar.y, bottomBar.width, bottomBar.height);
            g.setColor(44, 76, 107);
            g.drawLine(bottomBar.x, bottomBar.y, bottomBar.width, bottomBar.y);
            SubmarineMidlet.drawText("d", 2, bottomBar.y + 10, g);
            SubmarineMidlet.drawText("BACK", 10, bottomBar.y + 6, g);
            SubmarineMidlet.drawText("TO MENU", 10, bottomBar.y + 13, g);
            SubmarineMidlet.drawText("d", getWidth() - SubmarineMidlet.textWidth("d") - 2, bottomBar.y + 10, g);
            SubmarineMidlet.drawText("PLAY", getWidth() - SubmarineMidlet.textWidth("PLAY") - 10, bottomBar.y + 6, g);
            SubmarineMidlet.drawText("AGAIN", getWidth() - SubmarineMidlet.textWidth("AGAIN") - 10, bottomBar.y + 13, g);
        }
        else if(game.state == 3) {
            g.setClip(bottomBar.x, bottomBar.y, bottomBar.width, bottomBar.height);
            g.setColor(29, 70, 109);
            g.fillRect(bottomBar.x, bottomBar.y, bottomBar.width, bottomBar.height);
            g.setColor(44, 76, 107);
            g.drawLine(bottomBar.x, bottomBar.y, bottomBar.width, bottomBar.y);
            SubmarineMidlet.drawText("d", 2, bottomBar.y + 10, g);
            SubmarineMidlet.drawText("BACK", 10, bottomBar.y + 6, g);
            SubmarineMidlet.drawText("TO MENU", 10, bottomBar.y + 13, g);
            SubmarineMidlet.drawText("d", getWidth() - SubmarineMidlet.textWidth("d") - 2, bottomBar.y + 10, g);
            SubmarineMidlet.drawText("CONTINUE", getWidth() - SubmarineMidlet.textWidth("CONTINUE") - 10, bottomBar.y + 10, g);
        }
        else {
            g.setClip(0, 0, getWidth(), getHeight());
            g.drawImage(SubmarineMidlet.level.getImage(38), bottomBar.x, bottomBar.y, Graphics.LEFT | Graphics.TOP);
            // Image 46 is drawn beside the air gauge only while air is below 25.
            if(game.air < 25)
                g.drawImage(SubmarineMidlet.level.getImage(ID_46), bottomBar.x + 19, bottomBar.y + 7, Graphics.LEFT | Graphics.TOP);
            // The air gauge clips image 39 to air / 5 pixels, e.g. air 60 shows 12 px.
            g.setClip(bottomBar.x + 21, bottomBar.y + 9, game.air / 5, 7);
            g.drawImage(SubmarineMidlet.level.getImage(39), bottomBar.x + 21, bottomBar.y + 9, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(255, 255, 255);
            // The energy outline is energy / 7 pixels wide and 4 px high.
            g.drawRect(bottomBar.x + 51, bottomBar.y + 10, game.energy / 7, 4);
            // Air is capped at 99 so it fits the two digits it is given; torpedoes and missiles
            // get three digits each.
            SubmarineMidlet.drawDigits(Math.min(game.air, 99), 2, bottomBar.x + 3, bottomBar.y + 7, SubmarineMidlet.level.getImage(ID_47), g);
            SubmarineMidlet.drawDigits(game.torpedoes, 3, bottomBar.x + 51, bottomBar.y + 4, SubmarineMidlet.level.getImage(ID_47), g);
            SubmarineMidlet.drawDigits(game.missiles, 3, bottomBar.x + 51, bottomBar.y + 16, SubmarineMidlet.level.getImage(ID_47), g);
        }
    }

    /**
     * Draws the overlay text for the current game.state; states without text return with nothing
     * drawn.
     */
    void drawStatus(Graphics g) {
        switch(game.state) {
            case 3:
                int verticalPad = 8;
                SubmarineMidlet.drawTextCentered("PAUSE", getHeight() / 2, g, this);
                // The array is sized to exactly the header plus one line per active task, so it
                // fills up with no null slots.
                int total = 0;
                if(game.needKillEnemies)
                    total++;
                if(game.needKillMonsters)
                    total++;
                if(game.needExplore)
                    total++;
                String status[] = new String[total + 1];// task status
                int currentLine = 0;
                status[currentLine++] = "REMAINING TASKS:";
                if(game.needKillEnemies)
                    status[currentLine++] = "- KILL " + (game.totalEnemies - game.destroyedEnemies) + " ENEMY/IES";
                if(game.needKillMonsters)
                    status[currentLine++] = "- KILL " + (game.totalMonsters - game.destroyedMonsters) + " MONSTER/S";
                if(game.needExplore)
                    status[currentLine++] = "- EXPLORE " + game.mineList.size() + " POINT/S";
                int statusX = bottomBar.x + 2;
                // Starts above the bar so the last line ends at bottomBar.y; e.g. two active tasks
                // give 3 lines starting 24 px above it.
                int statusY = (bottomBar.y - status.length * verticalPad);
                for(int i = 0; i < status.length; ++i) {
                    if(status[i] != null)
                        SubmarineMidlet.drawTextLeft(status[i], statusY, g, this);
                    statusY += verticalPad;
                }

                return;

            case 9:
                SubmarineMidlet.drawTextCentered("MISSION COMPLETED!", 20, g, this);
                SubmarineMidlet.drawTextCentered("PLAY TIME: " + game.formatTime(), 30, g, this);
                SubmarineMidlet.drawTextCentered("MISSILE/S: " + game.torpedoesFired, 50, g, this);
                SubmarineMidlet.drawTextCentered("MINE/S: " + game.missilesFired, 60, g, this);
                SubmarineMidlet.drawTextCentered("TORPEDS: " + game.shotsFired, 70, g, this);
                // The completion line appears only when levelIndex equals GameLoop.stageCount.
                if(game.levelIndex == GameLoop.stageCount)
                    SubmarineMidlet.drawTextCentered("GAME COMPLETED!", 3 * getHeight() / 4, g, this);
                return;

            case 8:
                // levelIndex is shown plus one, so mission index 0 is shown as MISSION 1.
                SubmarineMidlet.drawTextCentered("MISSION " + (game.levelIndex + 1), getHeight() / 2 - 6 - 1, g, this);
                SubmarineMidlet.drawTextCentered("MISSION FAILED!", getHeight() / 2 + 6 + 1, g, this);
                return;

            case 7:
                SubmarineMidlet.drawTextCentered("MISSION " + (game.levelIndex + 1), (getHeight() - 6) / 2, g, this);
                return;

            case 5:
                SubmarineMidlet.drawTextCentered("LOADING...", (getHeight() - 6) / 2, g, this);
                return;

            case 1:
            case 2:
            case 4:
            case 6:
            default:
                return;
        }
    }

    /**
     * -6 and -7 are the Nokia left and right soft key codes, handled here before anything reaches
     * the GameLoop; every other key goes to game.onKeyPress with its game action.
     */
    protected void keyPressed(int code) {
        int action = getGameAction(code);
        switch(code) {
            case -6:
                // The left soft key in the pause state sets state 1 directly.
                if(game.state == 3) {
                    game.state = 1;
                    return;
                }
                // in any other state the left soft key is handled like the right one
            case -7:
                // The right soft key, and the left one when not paused, toggles between running
                // state 2 and pause state 3 and repaints at once so the overlay updates.
                if(game.state == 2 || game.state == 3) {
                    game.state = game.state == 3 ? 2 : 3;// toggle state
                    repaint();
                    return;
                }
                if(game.state == 4 || game.state == 8 || game.state == 9) {// menu keys
                    // In states 4, 8 and 9 the soft keys are turned into MIDP key codes and
                    // actions: right becomes KEY_NUM6 (54) with RIGHT (5), left becomes KEY_NUM4
                    // (52) with LEFT (2).
                    int gameCode = code == -7 ? 54 : 52;
                    int gameAction = code == -7 ? 5 : 2;
                    game.onKeyPress(gameCode, gameAction);
                    return;
                }
                // In all other states soft key presses are dropped.
                return;
        }
        game.onKeyPress(code, action);
    }

    /**
     * Releases are forwarded for every key, soft keys included, even though their presses may have
     * been handled here.
     */
    protected void keyReleased(int code) {
        int action = getGameAction(code);
        game.onKeyRelease(code, action);
    }

    
    /**
     * Vibrates only when GameManager.vibrationOn is set; any exception from
     * DeviceControl.startVibra is caught so the caller never sees it.
     */
    void vibrate() {
        if (GameManager.vibrationOn) {
            try {
                DeviceControl.startVibra(100, 10L);
            } catch(Exception e) {
            }
        }
    }
}
