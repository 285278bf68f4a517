import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class MapData {
	int width;
	int height;
	int tilesWide;
	int tilesHigh;
	int layerCount;
	MapBase[] tiles;

	public MapData(String name) {
		// The resource is looked up by absolute path, so "x" loads "/x.bin".
		InputStream stream = name.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".bin").toString());

		try {
			this.load(stream);
		} catch (Exception ignored) {
		} finally {
			try {
				stream.close();
			} catch (Exception ignored) {
			}
		}

		// The map size is the largest pixel width and height among all entries.
		this.width = 0;
		this.height = 0;

		for (int i = 0; i < this.tiles.length; ++i) {
			if (this.tiles[i].pixelWidth > this.width) {
				this.width = this.tiles[i].pixelWidth;
			}

			if (this.tiles[i].pixelHeight > this.height) {
				this.height = this.tiles[i].pixelHeight;
			}
		}
	}

	public MapData(InputStream stream) {
		try {
			this.load(stream);
		} catch (Exception ignored) {
		}

		this.width = 0;
		this.height = 0;

		for (int i = 0; i < this.tiles.length; ++i) {
			if (this.tiles[i].pixelWidth > this.width) {
				this.width = this.tiles[i].pixelWidth;
			}

			if (this.tiles[i].pixelHeight > this.height) {
				this.height = this.tiles[i].pixelHeight;
			}
		}
	}

	private void load(InputStream stream) throws IOException {
		DataInputStream data = new DataInputStream(stream);
		// Header is five unsigned bytes: entry count, tilesWide, tilesHigh, layerCount and one
		// skipped byte. Each entry follows as a type byte and its body.
		this.tiles = new MapBase[data.readUnsignedByte()];
		this.tilesWide = data.readUnsignedByte();
		this.tilesHigh = data.readUnsignedByte();
		this.layerCount = data.readUnsignedByte();
		data.readUnsignedByte();

		for (int i = 0; i < this.tiles.length; ++i) {
			// Entries share one stream, so each constructor must read exactly its own bytes. Type
			// 0 is a UnitList, type 1 is a TileMap, and any other value leaves the slot null.
			switch (data.readByte()) {
			case 0:
				this.tiles[i] = new UnitList(this, data);
				break;
			case 1:
				this.tiles[i] = new TileMap(this, data);
				break;
			}
		}

	}
}
