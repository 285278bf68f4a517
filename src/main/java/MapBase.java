/**
 * Base for maps, holding the pixel size that subclasses fill in.
 */
abstract class MapBase {

    int pixelWidth;
    int pixelHeight;

    MapBase(MapData d) {
    }
}
