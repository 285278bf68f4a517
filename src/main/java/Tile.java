import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a single map tile.
 */
final class Tile {

  Rect bounds_ = new Rect();

  int type_, frame_;
  int facing_, frameCount_;

  boolean animated_;

  /** Layout done flag and repeated drawing flag. */
  private boolean ready, tiled;

  /** Tile frame coords. */
  Rect hitBox_;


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
    type_ = defaultKind;
    facing_ = 0;
    // The grid cell becomes a pixel position, e.g. column 3 with 16-pixel cells gives left 48.
    bounds_.left_ = column * tileWidth;
    bounds_.top_ = row * tileHeight;
    update();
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
    type_ = in.readUnsignedByte();
    facing_ = in.readUnsignedByte();
    bounds_.left_ = in.readShort();
    bounds_.top_ = in.readShort();
    update();
  }



  /**
   * Delayed tile layout.
   */
  final void update() {
    // This is set before the null check, so a kind without a sheet still counts as laid out.
    ready = true;
    ImageLoader sprites = GameMidlet.sprites_;
    sheet = sprites.images_[type_];
    if (sheet == null)
      return;

    bounds_.rectWidth_ = sheet.image_.getWidth() * sheet.repeatX;
    bounds_.rectHeight_ = sheet.image_.getHeight() * sheet.repeatY;

    // This gives one frame's size, e.g. a 64-pixel-wide image with 4 columns gives 16-pixel
    // frames.
    bounds_.rectWidth_ /= sheet.frameCount_;
    bounds_.rectHeight_ /= sheet.rows;

    hitBox_ = new Rect(bounds_);
    hitBox_.left_ += sheet.offsetX;
    hitBox_.top_ += sheet.offsetY;
    hitBox_.rectWidth_ -= sheet.offsetX + sheet.trimRight;
    hitBox_.rectHeight_ -= sheet.offsetY + sheet.trimBottom;

    // Laying out again restarts the animation at the stored frame.
    frame_ = facing_;
    frameCount_ = sheet.frameCount_ * sheet.rows;
    animated_ = frameCount_ > 1;
    tiled = sheet.repeatX > 1 || sheet.repeatY > 1;
  }

  /**
   * @param g drawing context
   */
  final void draw(Graphics g) {
    if (!ready || sheet == null)
      return;

    // Shifting the image left by the frame's column and up by its row puts that frame under the
    // clip.
    if (animated_) {
      // Draw animation frame.
      g.setClip(bounds_.left_, bounds_.top_, bounds_.rectWidth_, bounds_.rectHeight_);

      // Draw full image, the rest cropped by the clip.
      g.drawImage(sheet.image_,
                  bounds_.left_ - frame_ % sheet.frameCount_ * bounds_.rectWidth_,
                  bounds_.top_ - frame_ / sheet.frameCount_ * bounds_.rectHeight_,
                  Graphics.TOP | Graphics.LEFT);
    } else if (tiled) {
      // Draw repeated tile.
      for (int i = 0; i < sheet.repeatX; i++) {
        for (int j = 0; j < sheet.repeatY; j++) {
          g.drawImage(sheet.image_,
                      bounds_.left_ + i * sheet.image_.getWidth(),
                      bounds_.top_ + j * sheet.image_.getHeight(),
                      Graphics.TOP | Graphics.LEFT);
        }
      }
    } else {
      // Draw single tile.
      g.drawImage(sheet.image_, bounds_.left_, bounds_.top_,
                  Graphics.TOP | Graphics.LEFT);
    }
  }

}
