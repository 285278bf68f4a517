import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * Plays the game as a player does (portal, menus, missions) and builds the tests' own levels in
 * the MapData format, stored where downloaded levels live so the game loads them itself.
 */
final class Game {
	static final int LEFT_SOFT = -21;
	static final int RIGHT_SOFT = -22;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;

	/** Picks Play in a fresh portal menu, up to the game's main menu (which reads the save). */
	static MainMenuCanvas mainMenu() throws Exception {
		Emulator.portal().keyPressed(Canvas.KEY_NUM5);
		return Emulator.await(MainMenuCanvas.class);
	}

	/** EXIT in the game's main menu, then Play in the portal: the game starts again and reads its save. */
	static MainMenuCanvas restart(MainMenuCanvas menu) throws Exception {
		while (menu.menu.selectedIndex != 3) {
			menu.keyPressed(UP);
		}
		menu.keyPressed(FIRE);
		Emulator.await(MenuCanvas.class).keyPressed(Canvas.KEY_NUM5);
		return Emulator.await(MainMenuCanvas.class, m -> m != menu);
	}

	/** A save with the given levels cleared, read back at the start, and NEW GAME: the mission list. */
	static MainMenuCanvas missionList(int cleared) throws Exception {
		MainMenuCanvas menu = mainMenu();
		GameMenu.levelsCleared = cleared;
		GameMenu.saveGame();
		menu = restart(menu);
		menu.keyPressed(FIRE);
		return menu;
	}

	/** Waits for the mission on the display to reach the state. */
	static GameScreen awaitState(final int state) throws Exception {
		return Emulator.await(GameScreen.class, s -> s.game.state_ == state);
	}

	/** Stores the level as the first downloaded one, starts it and plays past its briefing. */
	static GameLoop play(byte[] level) throws Exception {
		store(level);
		GameMidlet.showMission(GameMenu.levelNames.length);
		awaitState(4).keyPressed(RIGHT);
		final GameLoop game = awaitState(2).game;
		Emulator.until("the first frame of play", () -> game.playerRect_.rectWidth_ > 0);
		return game;
	}

	/** Presses and releases a key, so it is not held. */
	static void tap(GameScreen screen, int key) {
		screen.keyPressed(key);
		screen.keyReleased(key);
	}

	/** The shots in flight or exploding, of one kind. */
	static int shots(GameLoop game, int kind) {
		int n = 0;
		for (Object o : game.bullets_.toArray()) {
			if (((Projectile) o).kind_ == kind) {
				n++;
			}
		}
		return n;
	}

	/** The running mission's enemy, turret or monster of the given type. */
	static EntityState enemy(GameLoop game, int type) throws Exception {
		for (Object o : ((java.util.Vector) get(game, "enemies_")).toArray()) {
			if (((EntityState) o).unit_.type_ == type) {
				return (EntityState) o;
			}
		}
		return null;
	}

	/** Writes "YS_L" as the download does: a record of five names, then one record per level. */
	static void store(byte[]... levels) throws Exception {
		try {
			RecordStore.deleteRecordStore("YS_L");
		} catch (Exception e) {
		}
		RecordStore store = RecordStore.openRecordStore("YS_L", true);
		ByteArrayOutputStream names = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(names);
		for (int i = 0; i < 5; i++) {
			out.writeUTF("TEST " + i);
		}
		store.addRecord(names.toByteArray(), 0, names.size());
		for (byte[] level : levels) {
			store.addRecord(level, 0, level.length);
		}
		store.closeRecordStore();
	}

	/**
	 * A level: the header, a TileMap of 16-pixel cells from rows ('#' wall tile 2, 'B' breakable
	 * wall 15, anything else empty), then a UnitList of units given as {type, facing, x, y}.
	 */
	static byte[] level(int mines, int missiles, int goals, String[] rows, int[]... units) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { 2, (byte) mines, (byte) missiles, (byte) goals, 0 });
		out.writeByte(1);
		out.writeShort(rows[0].length());
		out.writeShort(rows.length);
		out.writeByte(16);
		out.writeByte(16);
		for (String row : rows) {
			for (char c : row.toCharArray()) {
				if (c == '#' || c == 'B') {
					out.writeByte(c == '#' ? 2 : 15);
					out.writeByte(0);
				} else {
					out.writeByte(255);
				}
			}
		}
		out.writeByte(0);
		out.writeShort(rows[0].length() * 16);
		out.writeShort(rows.length * 16);
		out.writeShort(units.length);
		for (int[] unit : units) {
			out.writeByte(unit[0]);
			out.writeByte(unit[1]);
			out.writeShort(unit[2]);
			out.writeShort(unit[3]);
		}
		return bytes.toByteArray();
	}

	/** A closed room of width by height cells with walls all round. */
	static String[] room(int width, int height) {
		String[] rows = new String[height];
		StringBuffer wall = new StringBuffer();
		StringBuffer inside = new StringBuffer("#");
		for (int i = 0; i < width; i++) {
			wall.append('#');
			if (i > 1) {
				inside.append('.');
			}
		}
		inside.append('#');
		for (int i = 0; i < height; i++) {
			rows[i] = i == 0 || i == height - 1 ? wall.toString() : inside.toString();
		}
		return rows;
	}

	/** Puts c in one column of the rows, inside the outer walls. */
	static String[] column(String[] rows, int column, char c) {
		for (int i = 1; i < rows.length - 1; i++) {
			rows[i] = rows[i].substring(0, column) + c + rows[i].substring(column + 1);
		}
		return rows;
	}

	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
