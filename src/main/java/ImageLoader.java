/*
 * Loads the images from one bundled resource file at construction: the file's first unsigned byte
 * gives the image count, published in GameMidlet.totalCount, and each SpriteSheet then reads its
 * own data from the same stream in order, with GameMidlet.loadedCount counting progress and the
 * loading canvas repainted at most every 500 ms.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class ImageLoader {
    private String resourceName;
    SpriteSheet[] images_;

    ImageLoader(String name, int[] filter, boolean exclusive) {
        resourceName = name;

        try {
            InputStream resourceStream = resourceName.getClass().getResourceAsStream("/" + resourceName + ".bin");
            DataInputStream dataInput = new DataInputStream(resourceStream);
            GameMidlet.totalCount = dataInput.readUnsignedByte();
            images_ = new SpriteSheet[GameMidlet.totalCount];
            long lastUpdateTime = 0L;

            for (int i = 0; i < images_.length; i++) {
                images_[i] = new SpriteSheet(this, dataInput, -1);
                GameMidlet.loadedCount++;
                if (lastUpdateTime + 500L < System.currentTimeMillis()) {
                    GameMidlet.loadingCanvas.repaint();
                    lastUpdateTime = System.currentTimeMillis();
                }
            }

            resourceStream.close();
        } catch (Exception e) {
            return;
        }
    }

    final Image getImage(int index) {
        // Returns null for a slot that loading never reached.
        if (images_[index] == null) {
            return null;
        }
        return images_[index].image_;
    }
}
