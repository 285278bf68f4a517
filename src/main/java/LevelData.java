/*
 * Reads a level resource into layers and finds the sprites that overlap a rectangle. The stream
 * holds a layer count, tile columns and rows and two scale bytes, then each layer in turn, tagged
 * by a type byte: 0 builds an ObjectLayer of freely placed sprites and 1 a GridLayer of tile
 * cells. After loading, width and height become the largest count and size over all layers. Each
 * Sprite takes its image and sizes from the SubmarineMidlet.level entry for its sprite id, so that
 * bank has to exist before a level is built.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class LevelData {
    /**
     * width and height are in the same units as the layers' count and size, which for a GridLayer
     * are pixels (columns times cell width).
     */
    int width;
    int height;

    int tileCols;
    int tileRows;

    int scaleX, scaleY;

    Layer layers[];

    final static byte EMPTY_TYPE = 0;
    final static byte LAYER_TYPE = 1;

    public LevelData(String resourceName) {
        // Load errors are swallowed, and the stream is closed in any case; the close is guarded
        // because a missing resource gives a null stream.
        InputStream is = resourceName.getClass().getResourceAsStream("/" + resourceName + ".bin");

        try {
            load(is);
        }
        catch(Exception e) {
        }
        finally {
            try {
                is.close();
            }
            catch(Exception e) {
            }
        }

        width = 0;
        height = 0;
        // A grid layer of 40 columns of 16-pixel cells has count 640, so width becomes 640 unless
        // another layer is wider.
        for(int i = 0; i < layers.length; i++) {
            if(layers[i].count > width) width = layers[i].count;
            if(layers[i].size > height) height = layers[i].size;
        }
    }

    /**
     * Works like the named constructor, but the caller owns the stream and closes it.
     */
    public LevelData(InputStream is) {
        try {
            load(is);
        }
        catch(Exception e) { }

        width = 0;
        height = 0;
        for(int i = 0; i < layers.length; i++) {
            if(layers[i].count > width) width = layers[i].count;
            if(layers[i].size > height) height = layers[i].size;
        }
    }

    private void load(InputStream is) throws Exception {
        DataInputStream dis = new DataInputStream(is);

        layers = new Layer[dis.readUnsignedByte()];

        tileCols = dis.readUnsignedByte();
        tileRows = dis.readUnsignedByte();
        scaleX = dis.readUnsignedByte();
        scaleY = dis.readUnsignedByte();

        for(int i = 0; i < layers.length; i++) {
            // Layers are read one after another with no length prefix, so each layer constructor
            // must consume exactly its own bytes.
            switch(dis.readByte()) {
                case EMPTY_TYPE:
                    layers[i] = new ObjectLayer(dis);
                    break;
                case LAYER_TYPE:
                    layers[i] = new GridLayer(dis);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Delegates to the layer at index; a GridLayer always returns an empty Vector, so matches come
     * from ObjectLayers.
     */
    Vector collectSprites(int index, Rectangle r) {
        return layers[index].collectSprites(r);
    }

    abstract class Layer {
        byte type;
        int count;
        int size;

        abstract Vector collectSprites(Rectangle r);
    }

    class ObjectLayer extends Layer {

        /**
         * Tests against hitBounds rather than bounds, so only the inset collision box counts;
         * matches keep the order of the file.
         */
        Vector collectSprites(Rectangle r) {
            Vector v = new Vector();

            for(int i = 0; i < sprites.length; i++) {
                if(r.intersects(sprites[i].hitBounds)) {
                    v.addElement(sprites[i]);
                }
            }

            return v;
        }

        Sprite sprites[];

        ObjectLayer(DataInputStream dis) throws Exception {
            type = EMPTY_TYPE;

            // count and size are taken as stored, whereas GridLayer derives them from its cells.
            count = dis.readUnsignedShort();
            size = dis.readUnsignedShort();

            sprites = new Sprite[dis.readUnsignedShort()];

            for(int i = 0; i < sprites.length; i++) {
                sprites[i] = new Sprite(dis);
            }
        }
    }

    class GridLayer extends Layer {

        Vector collectSprites(Rectangle r) {
            Vector v = new Vector();

            return v;
        }

        int columns;
        int rows;
        int cellWidth;
        int cellHeight;

        Sprite[][] cells;

        GridLayer(DataInputStream dis) throws Exception {
            type = LAYER_TYPE;

            columns = dis.readUnsignedShort();
            rows = dis.readUnsignedShort();

            cellWidth = dis.readUnsignedByte();
            cellHeight = dis.readUnsignedByte();

            count = columns * cellWidth;
            size = rows * cellHeight;

            // Indexed [row][column] and stored row by row, so x varies fastest in the stream.
            cells = new Sprite[rows][columns];

            for(int y = 0; y < rows; y++) {
                for(int x = 0; x < columns; x++) {
                    int id = dis.readUnsignedByte();
                    // Id 255 marks an empty cell with no frame byte after it. Any other id is
                    // followed by a frame byte, set after the constructor runs, so it overrides
                    // the layerIndex that updateBounds set from frame 0.
                    cells[y][x] = (id == 255) ? null : new Sprite(id, x, y, cellWidth, cellHeight);
                    if(id != 255) cells[y][x].layerIndex = cells[y][x].frame = dis.readUnsignedByte();
                }
            }
        }
    }

    class Sprite {
        boolean visible;
        boolean repeatsX;
        boolean repeatsY;

        int spriteId;
        int frame;
        int layerIndex;
        int tileCount;

        Rectangle bounds = new Rectangle();
        Rectangle hitBounds;

        ImageBank.Entry frameInfo;

        /**
         * Tile sprites are placed by cell index: cell (3,2) with 16x16 cells lands at 48,32.
         */
        Sprite(int id, int x, int y, int w, int h) throws Exception {
            spriteId = id;
            frame = 0;

            bounds.x = x * w;
            bounds.y = y * h;

            updateBounds();
        }

        Sprite(DataInputStream dis) throws Exception {
            spriteId = dis.readUnsignedByte();
            frame = dis.readUnsignedByte();

            // Positions are signed shorts, so objects may start beyond the left or top edge.
            bounds.x = dis.readShort();
            bounds.y = dis.readShort();

            updateBounds();
        }

        void updateBounds() {
            visible = true;

            // When the bank has no entry for the id, width, height and hitBounds stay unset while
            // visible is still true.
            frameInfo = SubmarineMidlet.level.getEntry(spriteId);
            if(frameInfo == null) return;

            // For a 64x16 image with hitW 1, hitH 1, offsetX 4 and offsetY 1, the bounds come out
            // 16x16.
            bounds.width = frameInfo.image.getWidth() * frameInfo.hitW;
            bounds.height = frameInfo.image.getHeight() * frameInfo.hitH;

            bounds.width /= frameInfo.offsetX;
            bounds.height /= frameInfo.offsetY;

            // hitBounds is a copy of bounds inset by frameX and frameY at the left and top and by
            // frameW and frameH at the right and bottom; insets of 2 on a 16x16 box give a 12x12
            // box at x+2, y+2.
            hitBounds = new Rectangle(bounds);
            hitBounds.x += frameInfo.frameX;
            hitBounds.y += frameInfo.frameY;
            hitBounds.width -= frameInfo.frameX + frameInfo.frameW;
            hitBounds.height -= frameInfo.frameY + frameInfo.frameH;

            layerIndex = frame;

            // More than one tile in the image makes it a frame strip (repeatsX); otherwise a hitW
            // or hitH above 1 means the image is drawn as a repeated block (repeatsY).
            tileCount = frameInfo.offsetX * frameInfo.offsetY;
            repeatsX = tileCount > 1;
            repeatsY = (frameInfo.hitW > 1 || frameInfo.hitH > 1);
        }

        void draw(Graphics g) {
            if(!visible) return;

            // A strip is clipped to bounds and shifted left by layerIndex frame widths: layerIndex
            // 2 with width 16 draws the image at x - 32, showing the third frame. The clip set
            // here stays in effect for whatever g draws next.
            if(repeatsX) {
                g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                g.drawImage(frameInfo.image, bounds.x - layerIndex * bounds.width, bounds.y, Graphics.LEFT|Graphics.TOP);
            }
            else if(repeatsY) {
                // Draws hitW by hitH copies of the image side by side, so a 2x3 setting covers six
                // image-sized cells.
                for(int i = 0; i < frameInfo.hitW; i++) {
                    for(int j = 0; j < frameInfo.hitH; j++) {
                        g.drawImage(frameInfo.image, bounds.x + i * frameInfo.image.getWidth(),
                            bounds.y + j * frameInfo.image.getHeight(), Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
            else {
                g.drawImage(frameInfo.image, bounds.x, bounds.y, Graphics.LEFT|Graphics.TOP);
            }
        }

    }

}
