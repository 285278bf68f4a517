import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * One image record of a sprite bank: a signed 16-bit data length, eight header bytes and the
 * encoded image, so each length must be at most 32767.
 */
final class SpriteSheet {
    Image image_;

    int offsetX, offsetY, trimRight, trimBottom;
    int frameCount_, rows;
    int repeatX, repeatY;

    SpriteSheet(ImageLoader loader, DataInputStream dis, int size) throws Exception {
        byte[] b;
        // a size of -1 means the length is read from the stream
        if(size == -1) {
            size = dis.readShort();
        }
        b = new byte[size];

        // Header order is the four hit box insets, then the frames across and down, then the
        // repeat counts across and down; the image bytes follow.
        offsetX = dis.readUnsignedByte();
        offsetY = dis.readUnsignedByte();
        trimRight = dis.readUnsignedByte();
        trimBottom = dis.readUnsignedByte();
        frameCount_ = dis.readUnsignedByte();
        rows = dis.readUnsignedByte();
        repeatX = dis.readUnsignedByte();
        repeatY = dis.readUnsignedByte();
        dis.readFully(b);
        image_ = Image.createImage(b, 0, b.length);
    }
}
