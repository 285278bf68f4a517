import java.io.DataInputStream;
import java.io.IOException;

/**
 * Map layer holding a list of tiles.
 */
final class UnitList extends MapBase {

  /** List of tiles. */
  Tile[] items_;

  /**
   * @param in data stream
   * @throws IOException on error
   */
  UnitList(MapData map, DataInputStream in) throws IOException {
    super(map);
    pixelWidth = in.readUnsignedShort();
    pixelHeight = in.readUnsignedShort();

    // The tile count is unsigned 16-bit, from 0 to 65535; zero gives an empty array.
    items_ = new Tile[in.readUnsignedShort()];

    // Tiles are read back to back from the same stream.
    for (int i = 0; i < items_.length; i++)
      items_[i] = new Tile(map, in);
  }

}
