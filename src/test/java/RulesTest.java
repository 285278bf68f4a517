/*
 * Checks game rules that lie below the screens: text measuring and wrapping in GameMidlet, MapData
 * parsing of a level built from bytes, unit lookup over a TileMap grid, the mission clock format,
 * and drawing a Tile from a sprite sheet. Each test that builds game objects calls Game.mainMenu
 * first. Level bytes are written with DataOutputStream, so their shorts are big-endian. The sprite
 * test swaps one entry of the shared sheet array and restores it in finally, so later tests see
 * the original.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {
	@Test
	public void textWidthMatchesTheAdvancesAndWrapTextBreaksLines() {
		assertEquals("A is 5 wide plus the gap", 6, GameMidlet.textWidth("A"));
		// Two A's at 6 each plus 3 for the space give 15.
		assertEquals("a space advances 3", 15, GameMidlet.textWidth("A A"));
		assertEquals(2 + 1 + 5 + 1, GameMidlet.textWidth("I0"));
		// Each word keeps its trailing space on the line; three words do not fit in 60 pixels, so
		// the third one wraps.
		Vector lines = GameMidlet.wrapText("AAAA BBBB CCCC", 60);
		assertEquals(2, lines.size());
		assertEquals("AAAA BBBB ", lines.elementAt(0));
		assertEquals("CCCC ", lines.elementAt(1));
		lines = GameMidlet.wrapText("A \n B", 100);
		assertEquals("a lone \\n breaks the line", 2, lines.size());
		assertEquals("B", lines.elementAt(1).toString().trim());
		// A word wider than the limit is not split but takes a line of its own.
		lines = GameMidlet.wrapText("AAAAAAAAAAAA B", 30);
		assertEquals("AAAAAAAAAAAA ", lines.elementAt(0));
		assertEquals("B ", lines.elementAt(1));
	}

	@Test
	public void mapDataReadsEachEntryTypeAndTakesTheLargestSize() throws Exception {
		Game.mainMenu();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { 2, 3, 4, 5, 9 });
		out.writeByte(1);
		out.writeShort(3);
		out.writeShort(2);
		out.write(new byte[] { 16, 16, (byte) 255, 2, 0, (byte) 255, 15, 7, (byte) 255, (byte) 255 });
		out.writeByte(0);
		out.writeShort(40);
		out.writeShort(500);
		out.writeShort(1);
		out.write(new byte[] { 18, 1 });
		out.writeShort(-5);
		out.writeShort(300);
		// The width and height come from the largest entry, not from the first one.
		MapData data = new MapData(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(3, data.mineAllowance);
		assertEquals(4, data.missileAllowance);
		assertEquals(5, data.goals);
		assertEquals("the widest entry", 48, data.width);
		assertEquals("the tallest entry", 500, data.height);
		TileMap map = (TileMap) data.layers[0];
		assertNull(map.tiles[0][0]);
		assertEquals(2, map.tiles[0][1].type_);
		assertEquals(16, map.tiles[0][1].bounds_.left_);
		assertEquals(15, map.tiles[1][0].type_);
		assertEquals("the byte after a tile id", 7, map.tiles[1][0].facing_);
		assertEquals("the frame it is drawn at first", 7, map.tiles[1][0].frame_);
		assertNull(map.tiles[1][2]);
		// The second layer is a UnitList, and its unit's position comes from the two signed shorts
		// written last, so left stays at -5.
		Tile unit = ((UnitList) data.layers[1]).items_[0];
		assertEquals(18, unit.type_);
		assertEquals(1, unit.facing_);
		assertEquals(-5, unit.bounds_.left_);
		assertEquals(300, unit.bounds_.top_);
		assertEquals("the sprite's size", 24, unit.bounds_.rectWidth_);
	}

	@Test
	public void findUnitsOverlappingSamplesCornersAndCentresOnceAndTheClockFormats() throws Exception {
		Game.mainMenu();
		// A live GameLoop supplies findUnitsOverlapping; the grids it searches are maps parsed
		// from row strings, where # gives a filled cell.
		GameLoop game = Game.play(Game.level(0, 0, 1, Game.room(14, 12), new int[] { 32, 0, 40, 40 }, new int[] { 18, 0, 180, 150 }));
		TileMap map = (TileMap) new MapData(new ByteArrayInputStream(Game.level(0, 0, 0, new String[] { "##..", "#...", "...." }))).layers[0];
		// A 4x4 box at 10,10 has all four corners in one cell, and that cell is counted once, not
		// four times.
		assertEquals("four corners in one cell", 1, game.findUnitsOverlapping(rect(10, 10, 4, 4), map).size());
		// A 12x12 box from 10,10 spans two columns and two rows, and each of the three filled
		// cells is returned once.
		Vector hits = game.findUnitsOverlapping(rect(10, 10, 12, 12), map);
		assertEquals(3, hits.size());
		assertTrue(hits.contains(map.tiles[0][0]) && hits.contains(map.tiles[0][1]) && hits.contains(map.tiles[1][0]));
		assertEquals("x -5 falls in column 0", 1, game.findUnitsOverlapping(rect(-5, -5, 8, 8), map).size());
		assertEquals("cells past the grid are left out", 0, game.findUnitsOverlapping(rect(60, 40, 10, 10), map).size());
		TileMap middle = (TileMap) new MapData(new ByteArrayInputStream(Game.level(0, 0, 0, new String[] { "....", ".#..", "...." }))).layers[0];
		// The corners of a 40-wide box from x 0 miss the filled middle cell; only the centre
		// sample lands on it.
		assertEquals("the centre of a wide box", 1, game.findUnitsOverlapping(rect(0, 20, 40, 4), middle).size());

		// The stored value is read as milliseconds: 3725000 ms is 3725 s, which is 1 h 2 min 5 s,
		// giving 1:02:05.
		Game.set(game, "missionStartTime_", Long.valueOf(3725000L));
		assertEquals("1:02:05", game.formatElapsedTime());
		// 59999 ms truncates to 59 s and is not rounded up to a minute.
		Game.set(game, "missionStartTime_", Long.valueOf(59999L));
		assertEquals("0:00:59", game.formatElapsedTime());
		// Minutes and seconds are padded to two digits, but hours are not.
		Game.set(game, "missionStartTime_", Long.valueOf(600000L));
		assertEquals("0:10:00", game.formatElapsedTime());
	}

	@Test
	public void aTileDrawsAFrameOfItsSheetsSecondRowAndSkipsAKindWithNoSheet() throws Exception {
		Game.mainMenu();
		// The sprite sheets are shared static state, so slot 37 is saved here and put back in
		// finally.
		SpriteSheet[] sheets = GameMidlet.sprites_.images_;
		SpriteSheet kept = sheets[37];
		try {
			// two frames across and two down, 16 by 8 each: the top row red, the bottom row blue
			BufferedImage strip = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = strip.createGraphics();
			g2.setColor(Color.RED);
			g2.fillRect(0, 0, 32, 8);
			g2.setColor(Color.BLUE);
			g2.fillRect(0, 8, 32, 8);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(strip, "png", png);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The sheet record is the PNG's byte length as a short, then eight further bytes, then
			// the PNG itself.
			out.writeShort(png.size());
			out.write(new byte[] { 0, 0, 0, 0, 2, 2, 1, 1 });
			out.write(png.toByteArray());
			sheets[37] = new SpriteSheet(GameMidlet.sprites_, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), -1);
			Tile tile = new Tile(null, 37, 0, 0, 16, 16);
			// With two frames per row, frame 2 is the first frame of the second row, so the
			// sampled pixel must be blue.
			tile.frame_ = 2;
			Image shot = Image.createImage(16, 8);
			tile.draw(shot.getGraphics());
			int[] pixel = new int[1];
			// Reads the single pixel at 1,1 of the 16x8 shot, which lies inside the drawn frame.
			shot.getRGB(pixel, 0, 1, 1, 1, 1, 1);
			assertEquals("frame 2 is the first of the second row", 0x0000ff, pixel[0] & 0xffffff);

			// With no sheet for kind 37, draw must return without throwing.
			sheets[37] = null;
			new Tile(null, 37, 0, 0, 16, 16).draw(shot.getGraphics());
		} finally {
			sheets[37] = kept;
		}
	}

	/**
	 * Builds a Rect from left, top, width and height through its public fields.
	 */
	static Rect rect(int left, int top, int width, int height) {
		Rect r = new Rect();
		r.left_ = left;
		r.top_ = top;
		r.rectWidth_ = width;
		r.rectHeight_ = height;
		return r;
	}
}
