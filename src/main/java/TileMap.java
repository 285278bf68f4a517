/*
 * Reads a tile grid from a stream: a header giving column and row counts and tile size, then one
 * id byte per cell in row order. Each non-empty cell is followed by a byte that sets its tile's
 * frame and facing.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class TileMap extends MapBase {

    int columns_;
    int rows_;
    int tileWidth_;
    int tileHeight_;
    Tile[][] tiles;

    TileMap(MapData d, DataInputStream dis) throws IOException {
        super(d);
        columns_ = dis.readUnsignedShort();
        rows_ = dis.readUnsignedShort();
        tileWidth_ = dis.readUnsignedByte();
        tileHeight_ = dis.readUnsignedByte();
        // e.g. 40 columns of 16-pixel tiles give 640.
        pixelWidth = columns_ * tileWidth_;
        pixelHeight = rows_ * tileHeight_;
        tiles = new Tile[rows_][columns_];
        for (int y = 0; y < rows_; ++y) {
            for (int x = 0; x < columns_; ++x) {
                int id = dis.readUnsignedByte();
                // 255 marks an empty cell
                tiles[y][x] = (id == 255 ? null : new Tile(d, id, x, y, tileWidth_, tileHeight_));
                if (id != 255) {
                    tiles[y][x].frame_ = tiles[y][x].facing_ = dis.readUnsignedByte();
                }
            }
        }
    }
}
