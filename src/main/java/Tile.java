import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a single map tile.
 */
final class Tile {

  Rect bounds = new Rect();

  int kind, currentFrame;
  int frame, frameCount;

  boolean animated;

  /** Layout done flag and repeated drawing flag. */
  private boolean ready, tiled;

  /** Tile frame coords. */
  Rect drawBounds;


  private SpriteSheet sheet;

  /**
   * Construct a new tile at a grid position.
   *
   * @param map tile map
   * @param defaultKind default tile kind
   * @param column tile starting column
   * @param row tile starting row
   * @param tileWidth width of a grid cell
   * @param tileHeight height of a grid cell
   */
  Tile(MapData map, int defaultKind, int column, int row, int tileWidth, int tileHeight) {
    kind = defaultKind;
    frame = 0;
    // The grid cell becomes a pixel position, e.g. column 3 with 16-pixel cells gives left 48.
    bounds.left = column * tileWidth;
    bounds.top = row * tileHeight;
    layout();
  }

  /**
   * Construct a new tile.
   *
   * @param map tile map
   * @param in data stream
   * @throws IOException on read error
   */
  Tile(MapData map, DataInputStream in) throws IOException {
    // Fields are read in a fixed order: kind, frame, then signed 16-bit left and top.
    kind = in.readUnsignedByte();
    frame = in.readUnsignedByte();
    bounds.left = in.readShort();
    bounds.top = in.readShort();
    layout();
  }



  /**
   * Delayed tile layout.
   */
  final void layout() {
    // This is set before the null check, so a kind without a sheet still counts as laid out.
    ready = true;
    ImageLoader sprites = GameMidlet.sprites;
    sheet = sprites.images[kind];
    if (sheet == null)
      return;

    bounds.rectWidth = sheet.image.getWidth() * sheet.repeatX;
    bounds.rectHeight = sheet.image.getHeight() * sheet.repeatY;

    // This gives one frame's size, e.g. a 64-pixel-wide image with 4 columns gives 16-pixel
    // frames.
    bounds.rectWidth /= sheet.columns;
    bounds.rectHeight /= sheet.rows;

    drawBounds = new Rect(bounds);
    drawBounds.left += sheet.offsetX;
    drawBounds.top += sheet.offsetY;
    drawBounds.rectWidth -= sheet.offsetX + sheet.trimRight;
    drawBounds.rectHeight -= sheet.offsetY + sheet.trimBottom;

    // Laying out again restarts the animation at the stored frame.
    currentFrame = frame;
    frameCount = sheet.columns * sheet.rows;
    animated = frameCount > 1;
    tiled = sheet.repeatX > 1 || sheet.repeatY > 1;
  }

  /**
   * @param g drawing context
   */
  final void draw(Graphics g) {
    if (!ready)
      return;

    // Shifting the image left by currentFrame frame widths puts that frame under the clip.
    if (animated) {
      // Draw animation frame.
      g.setClip(bounds.left, bounds.top, bounds.rectWidth, bounds.rectHeight);

      // Draw full image, the rest cropped by the clip.
      g.drawImage(sheet.image,
                  bounds.left - currentFrame * bounds.rectWidth,
                  bounds.top,
                  Graphics.TOP | Graphics.LEFT);
    } else if (tiled) {
      // Draw repeated tile.
      for (int i = 0; i < sheet.repeatX; i++) {
        for (int j = 0; j < sheet.repeatY; j++) {
          g.drawImage(sheet.image,
                      bounds.left + i * sheet.image.getWidth(),
                      bounds.top + j * sheet.image.getHeight(),
                      Graphics.TOP | Graphics.LEFT);
        }
      }
    } else {
      // Draw single tile.
      g.drawImage(sheet.image, bounds.left, bounds.top,
                  Graphics.TOP | Graphics.LEFT);
    }
  }

}
