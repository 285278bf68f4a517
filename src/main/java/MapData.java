/*
 * Loads one level from a binary stream: a header, then layers, each built as a UnitList or a
 * TileMap from its type byte. The map's width and height are the largest pixel extents of any
 * layer. Read errors are swallowed, so layers holds whatever was read before the failure.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class MapData {
	int width;
	int height;
	int mineAllowance;
	int missileAllowance;
	int goals;
	MapBase[] layers;

	public MapData(String name) {
		// The resource path is "/name.bin". The String class is used only to look the resource up
		// from the root. The size loop below needs layers to be created with every slot filled.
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

		this.width = 0;
		this.height = 0;

		// For example, layers of 320x240 and 480x160 give a map of 480x240.
		for (int i = 0; i < this.layers.length; ++i) {
			if (this.layers[i].pixelWidth > this.width) {
				this.width = this.layers[i].pixelWidth;
			}

			if (this.layers[i].pixelHeight > this.height) {
				this.height = this.layers[i].pixelHeight;
			}
		}
	}

	/**
	 * This constructor leaves the caller's stream open.
	 */
	public MapData(InputStream stream) {
		try {
			this.load(stream);
		} catch (Exception ignored) {
		}

		this.width = 0;
		this.height = 0;

		for (int i = 0; i < this.layers.length; ++i) {
			if (this.layers[i].pixelWidth > this.width) {
				this.width = this.layers[i].pixelWidth;
			}

			if (this.layers[i].pixelHeight > this.height) {
				this.height = this.layers[i].pixelHeight;
			}
		}
	}

	private void load(InputStream stream) throws IOException {
		DataInputStream data = new DataInputStream(stream);
		// Header is five unsigned bytes: layer count, mine allowance, missile allowance, goal bits and
		// one skipped byte. Each layer follows as a type byte and its body.
		this.layers = new MapBase[data.readUnsignedByte()];
		this.mineAllowance = data.readUnsignedByte();
		this.missileAllowance = data.readUnsignedByte();
		this.goals = data.readUnsignedByte();
		data.readUnsignedByte();

		for (int i = 0; i < this.layers.length; ++i) {
			// The type byte is read signed, and a type other than 0 or 1 leaves that layer slot
			// null.
			switch (data.readByte()) {
			case 0:
				this.layers[i] = new UnitList(this, data);
				break;
			case 1:
				this.layers[i] = new TileMap(this, data);
				break;
			}
		}

	}
}
