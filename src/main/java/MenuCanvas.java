/*
 * Full-screen menu that draws a title bar, an optional welcome line and logo, and a list of
 * TaggedCommand items, then passes the chosen item to the host. Colours and layout flags come from
 * application properties. The title bar and the unselected list are each rendered once into
 * off-screen images and rebuilt only when the canvas width changes. paint copies those images and
 * redraws just the selected row on top. Navigation moves the selection or, when the target item
 * lies outside the visible band, shifts scrollOffset, which paint applies as a vertical
 * translation.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends Canvas {

    private final TaggedCommand[] menuItems;
    private final Image logoImage;
    private final Font menuFont;
    /**
     * Small font for the welcome line; its height is also counted in the visibility check.
     */
    private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private final int titleHeight;
    private final int backgroundColor;
    private final int fontColor;
    private final int selectFontColor;
    private final int selectBackgroundColor;
    private final int selectBorderColor;
    private final int titleBorderColor;
    private final int titleBackgroundColor;
    private final int titleFontColor;
    private final boolean showUser;
    private final boolean centerLogo;
    /**
     * Index into menuItems of the highlighted item.
     */
    private int selectedIndex;
    /**
     * Vertical shift for content below the title bar. It starts at 0, drops by itemHeight per
     * scroll step and is clamped so it never goes above 0.
     */
    private int scrollOffset;
    private Image iconImage;
    /**
     * Height of the icon strip, also used as each icon's width; it stays 0 when the strip image is
     * missing.
     */
    private int iconSize;
    private Image titleImage;
    private Image menuImage;
    private final int itemHeight;
    private final GameHost host;

    /**
     * Returns null instead of throwing when the resource cannot be loaded, so callers test for
     * null.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public MenuCanvas(final GameHost host, final TaggedCommand[] items) {
        this.setTitle(Strings.menuTitle);
        this.setFullScreenMode(true);

        final MIDlet midlet = host.getMidlet();
        this.host = host;

        menuItems = items;
        menuFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_LARGE);
        titleHeight = menuFont.getHeight();
        // Each colour is read from an application property, with the second argument passed to
        // GameHost.parseInt as the default.
        titleBackgroundColor = GameHost.parseInt(midlet.getAppProperty("MenuTitleBackgroundColor"), 2631720);
        titleBorderColor = GameHost.parseInt(midlet.getAppProperty("MenuTitleBorderColor"), 3881787);
        titleFontColor = GameHost.parseInt(midlet.getAppProperty("MenuTitleFontColor"), 16750853);
        backgroundColor = GameHost.parseInt(midlet.getAppProperty("MenuBackgroundColor"), 0);
        fontColor = GameHost.parseInt(midlet.getAppProperty("MenuFontColor"), 4824021);
        selectFontColor = GameHost.parseInt(midlet.getAppProperty("MenuSelectFontColor"), 4824021);
        selectBackgroundColor = GameHost.parseInt(midlet.getAppProperty("MenuSelectBackgroundColor"), 927802);
        selectBorderColor = GameHost.parseInt(midlet.getAppProperty("MenuSelectBorderColor"), 3289650);
        showUser = GameHost.parseBoolean(midlet.getAppProperty("MenuShowUser"), true);
        centerLogo = GameHost.parseBoolean(midlet.getAppProperty("MenuCenterLogo"), true);
        logoImage = loadImage("/hovr/hovr.png");
        iconImage = loadImage("/hovr/icon.png");
        if (iconImage != null) {
            iconSize = iconImage.getHeight();
        }
        // Row height is the taller of font and icon plus 2 pixels above and below; e.g. font 20
        // and icon 16 gives 24.
        itemHeight = (titleHeight > iconSize ? titleHeight : iconSize) + 2 + 2;

    }

    // The icon image is a horizontal strip of square icons; one is picked by clipping.
    private void drawIcon(final Graphics graphics, final int iconId, final int x, final int y) {
        if (iconImage != null) {
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            // Clip to one icon cell and shift the strip left by iconId cells so only that icon
            // shows; e.g. id 3 with size 16 draws the strip at x - 48. The old clip is restored
            // afterwards so later drawing is unaffected.
            graphics.setClip(x, y, iconSize, iconSize);
            graphics.drawImage(iconImage, x - iconId * iconSize, y, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private Image getMenuImage() {
        final int width = this.getWidth();
        // The cached list image is rebuilt when it is missing or its width no longer matches the
        // canvas.
        if (menuImage == null || menuImage.getWidth() != width) {
            menuImage = Image.createImage(width, menuItems.length * itemHeight);
            final Graphics graphics = menuImage.getGraphics();
            graphics.setFont(menuFont);
            for (int i = 0; i < menuItems.length; i++) {
                // Each item is drawn unselected at its row, with both fill and border in the
                // background colour.
                this.drawItem(menuItems[i], graphics, width, i, 0, backgroundColor, backgroundColor, fontColor);
            }
        }
        return menuImage;
    }

    private void drawItem(final TaggedCommand item, final Graphics graphics, final int width, final int offset,
                          final int y, final int fillColor, final int strokeColor, final int fontColor) {
        // The row top is the base y plus offset rows; the cached image passes y 0, while paint
        // passes its running y for the selected item.
        final int itemY = y + itemHeight * offset;
        graphics.setColor(fillColor);
        graphics.fillRect(0, itemY, width, itemHeight);

        graphics.setColor(strokeColor);
        graphics.drawRect(0, itemY, width, itemHeight);
        final TaggedCommand itemCopy = item;

        final String itemTag = item.getKey();
        int iconIndex;

        // The icon's position in the strip is chosen by the command tag; unknown tags use 3, and
        // position 0 is drawn in the title bar.
        if ("cmd:start".equals(itemTag)) {
            iconIndex = 1;
        } else if ("cmd:login".equals(itemTag)) {
            iconIndex = 2;
        } else if ("cmd:exit".equals(itemTag)) {
            iconIndex = 6;
        } else if ("cmd:help".equals(itemTag)) {
            iconIndex = 4;
        } else if ("cmd:community".equals(itemTag)) {
            iconIndex = 5;
        } else {
            iconIndex = 3;
        }
        // The icon is inset 5 pixels and centred vertically, and the label starts 5 pixels past
        // the icon's right edge.
        this.drawIcon(graphics, iconIndex, 5, itemY + (itemHeight - iconSize) / 2);

        graphics.setColor(fontColor);
        graphics.drawString(item.getLabel(), 10 + iconSize, itemY + (itemHeight - menuFont.getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);

    }

    private Image getTitleImage() {
        // Without a title there is no bar, so paint starts content at the top and sets no clip.
        if (this.getTitle() == null) {
            return null;
        }
        final int width = this.getWidth();
        if (titleImage == null || titleImage.getWidth() != width) {
            final int titleContentHeight = iconSize > menuFont.getHeight() ? iconSize : menuFont.getHeight();
            // Bar height is the taller of icon and font plus 3 pixels on each side; the bottom
            // pixel row becomes the border line.
            final int totalHeight = titleContentHeight + 3 + 3;
            titleImage = Image.createImage(width, totalHeight);
            final Graphics graphics = titleImage.getGraphics();

            graphics.setColor(titleBackgroundColor);
            graphics.fillRect(0, 0, width, totalHeight);

            graphics.setColor(titleBorderColor);
            graphics.drawLine(0, totalHeight - 1, width, totalHeight - 1);

            this.drawIcon(graphics, 0, 4, 3);

            graphics.setFont(menuFont);
            graphics.setColor(titleFontColor);
            graphics.drawString(this.getTitle(), 8 + iconSize, (totalHeight - menuFont.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        return titleImage;
    }

    protected final void paint(final Graphics graphics) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        int currentY = 0;
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        Image titleImage;
        if ((titleImage = getTitleImage()) != null) {
            graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            currentY = 0 + titleImage.getHeight();
            // Later drawing is clipped to the area below the bar, so scrolled content cannot cover
            // it.
            graphics.setClip(0, titleImage.getHeight(), width, this.getHeight() - titleImage.getHeight());
        }
        // Everything drawn after this point, including the welcome line, logo and list, moves up
        // together by the scroll amount.
        graphics.translate(0, scrollOffset);
        if (showUser) {
            final String[] parts = UserSession.getParts();
            String userName = null;
            // A name is shown only when the session has exactly three parts; otherwise the line
            // reads Unregistered.
            if (parts != null && parts.length == 3) {
                userName = parts[0];
            }
            graphics.setColor(fontColor);
            graphics.setFont(smallFont);
            String text = "Unregistered";
            if (userName != null) {
                text = "Welcome " + userName;
            }
            // Right-aligned 5 pixels from the edge.
            graphics.drawString(text, width - smallFont.stringWidth(text) - 5, currentY,
                    Graphics.TOP | Graphics.LEFT);
            currentY += smallFont.getHeight();
        }
        if (logoImage != null) {
            graphics.drawImage(logoImage, centerLogo ? (width - logoImage.getWidth()) / 2 : 5, currentY,
                    Graphics.TOP | Graphics.LEFT);
            currentY += logoImage.getHeight();
        }
        Image menuImage;
        if ((menuImage = getMenuImage()) != null) {
            graphics.drawImage(menuImage, 0, currentY, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(menuFont);
            // The selected row is redrawn in selection colours at its y within the cached list,
            // covering the plain copy.
            this.drawItem(menuItems[selectedIndex], graphics, width, selectedIndex, currentY, selectBackgroundColor,
                    selectBorderColor, selectFontColor);
            currentY += menuImage.getHeight();
        }
    }

    protected final void keyPressed(final int keyCode) {
        // Game actions are checked first; only keys that map to none of the handled actions fall
        // back to the numeric keypad codes.
        switch (this.getGameAction(keyCode)) {
            case UP:
            case LEFT: {
                this.selectPrevious();
                return;
            }
            case RIGHT:
            case DOWN: {
                this.selectNext();
                return;
            }
            case FIRE: {
                this.activateSelected();
                return;
            }
            default: {
                switch (keyCode) {
                    case KEY_NUM2: {
                        this.selectPrevious();
                        return;
                    }
                    case KEY_NUM5: {
                        this.activateSelected();
                        break;
                    }
                    case KEY_NUM8: {
                        this.selectNext();
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
        }
    }

    /**
     * Hands the highlighted command to the host to act on.
     */
    private final void activateSelected() {
        final TaggedCommand command = menuItems[selectedIndex];
        if (menuItems != null) {
            host.activate(command);
        }
    }

    private final void selectNext() {
        // At the last item nothing happens. Otherwise the selection moves if the next item is in
        // the visible band; if not, the view scrolls one row and the selection stays put until a
        // later press.
        if (selectedIndex + 1 < menuItems.length) {
            if (this.isItemVisible(selectedIndex + 1)) {
                ++selectedIndex;
            } else {
                scrollOffset -= itemHeight;
            }
            this.repaint();
        }
    }

    private final void selectPrevious() {
        if (selectedIndex - 1 >= 0) {
            if (this.isItemVisible(selectedIndex - 1)) {
                --selectedIndex;
            } else {
                // Scrolling back up is capped at 0, the unscrolled position.
                scrollOffset += itemHeight;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
            }
        } else {
            // On the first item a press still scrolls toward 0, so the header and logo come back
            // into view.
            scrollOffset += itemHeight;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
        this.repaint();
    }

    private boolean isItemVisible(final int i) {
        // Rebuilds the item's on-screen top from the scroll offset, welcome line height, title
        // bar, logo and i rows.
        int itemY = scrollOffset + smallFont.getHeight();
        Image titleImage;
        if ((titleImage = getTitleImage()) != null) {
            itemY += titleImage.getHeight();
        }
        if (logoImage != null) {
            itemY += logoImage.getHeight();
        }
        itemY += i * itemHeight;
        // An item counts as visible when its top is at least one row down and two more rows fit
        // below it; e.g. height 320 and row 24 accept tops from 24 to 272.
        return itemY >= itemHeight && itemY + (itemHeight << 1) <= this.getHeight();
    }

    protected final void showNotify() {
        // Full-screen mode is requested again each time the canvas is shown.
        this.setFullScreenMode(true);
    }
}
