import java.io.DataInputStream;
import java.io.IOException;

/**
 * Grid-based map read from a stream. Cells with id 255 stay null.
 */
final class TileMap extends MapBase {

    int columns;
    int rows;
    int tileWidth;
    int tileHeight;
    Tile[][] tiles;

    TileMap(MapData d, DataInputStream dis) throws IOException {
        super(d);
        // The header gives columns and rows as unsigned 16-bit values and the tile size as
        // unsigned bytes. Cells then follow row by row.
        columns = dis.readUnsignedShort();
        rows = dis.readUnsignedShort();
        tileWidth = dis.readUnsignedByte();
        tileHeight = dis.readUnsignedByte();
        pixelWidth = columns * tileWidth;
        pixelHeight = rows * tileHeight;
        tiles = new Tile[rows][columns];
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                int id = dis.readUnsignedByte();
                // 255 marks an empty cell
                tiles[y][x] = (id == 255 ? null : new Tile(d, id, x, y, tileWidth, tileHeight));
                // A layer byte follows the id only for non-empty cells, so the record length
                // varies per cell.
                if (id != 255) {
                    tiles[y][x].layer = dis.readUnsignedByte();
                }
            }
        }
    }
}
