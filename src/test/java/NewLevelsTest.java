/*
 * Tests the download of new level packages over HTTP, against a local LevelServer or against a
 * port with nothing listening, reached by pointing the JVM's http.proxy properties at it. Each
 * test starts from a save with all twelve built-in missions cleared and the cursor on the last
 * entry, then moves to the package list (state 6) and back to the mission list (state 4). Checks
 * read the YS_L record store directly: a names record followed by one record per level.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class NewLevelsTest {
	/** A save with all twelve built-in levels cleared, in the mission list, on NEW LEVELS... */
	static MainMenuCanvas onNewLevels() throws Exception {
		// Twelve cleared missions give a list whose last entry is index 12, where the loop stops.
		MainMenuCanvas menu = Game.missionList(12);
		while (menu.menu.levelIndex < menu.menu.levelCount - 1) {
			menu.keyPressed(Game.DOWN);
		}
		return menu;
	}

	static void proxyTo(int port) {
		// Sends the JVM's HTTP traffic through a proxy on the local port, so the local server
		// answers the level requests.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Test
	public void downloadsAPackageIntoTheRecordStoreAndPlaysItsLevel() throws Exception {
		HttpServer server = LevelServer.start(0, new File("stubs/levels"));
		proxyTo(server.getAddress().getPort());
		try {
			final MainMenuCanvas menu = onNewLevels();
			assertEquals(12, menu.menu.levelIndex);
			menu.keyPressed(Game.RIGHT_SOFT);
			Emulator.until("the package count", () -> menu.menu.state == 6);
			// The stub folder offers two packages, numbered from 1; UP stops at 1 and two DOWN
			// presses stop at 2, so the cursor does not wrap.
			assertEquals(2, menu.menu.packageCount);
			menu.keyPressed(Game.UP);
			assertEquals("the first package is the lowest", 1, menu.menu.packageIndex);
			menu.keyPressed(Game.DOWN);
			menu.keyPressed(Game.DOWN);
			assertEquals("the last package is the highest", 2, menu.menu.packageIndex);
			menu.keyPressed(Game.RIGHT_SOFT);
			Emulator.until("the download", () -> menu.menu.state == 4);
			assertArrayEquals(new String[] { "ICE SHELF", "LAVA VENT", "KELP MAZE", "SHARK ROW", "LAST DIVE" }, GameMenu.extraLevelNames);
			// Twelve built-in entries plus five downloaded levels plus the last entry give 18.
			assertEquals(18, menu.menu.levelCount);
			RecordStore store = RecordStore.openRecordStore("YS_L", false);
			// Six records: the names record, then five levels, with record 2 holding the first
			// level's bytes unchanged.
			assertEquals(6, store.getNumRecords());
			assertArrayEquals("the level's bytes pass through unchanged", Files.readAllBytes(new File("stubs/levels/ys/p2-1.bin").toPath()),
					store.getRecord(2));
			store.closeRecordStore();

			assertEquals("the first downloaded level", 12, menu.menu.levelIndex);
			menu.keyPressed(Game.RIGHT_SOFT);
			GameScreen screen = Game.awaitState(4);
			assertEquals(12, screen.game.levelIndex_);
			assertEquals("the downloaded map", 24, screen.game.map_.columns_);
			screen.keyPressed(Game.RIGHT);
			Game.awaitState(2);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withoutAServerThePackageCountStaysZero() throws Exception {
		// Binding and then closing a socket leaves a port with nothing listening, so the package
		// requests fail.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		proxyTo(port);
		Emulator.start();
		// A download is stored first so the test can check that a failed download leaves it in
		// place.
		Game.store(Game.level(0, 0, 0, Game.room(14, 12)));
		final MainMenuCanvas menu = onNewLevels();
		menu.keyPressed(Game.RIGHT_SOFT);
		Emulator.until("the package list", () -> menu.menu.state == 6);
		// A failed count reads as zero packages; RIGHT_SOFT there still tries a download and then
		// returns to the mission list.
		assertEquals(0, menu.menu.packageCount);
		menu.keyPressed(Game.LEFT_SOFT);
		assertEquals(4, menu.menu.state);
		menu.keyPressed(Game.RIGHT_SOFT);
		Emulator.until("the package list again", () -> menu.menu.state == 6);
		menu.keyPressed(Game.RIGHT_SOFT);
		Emulator.until("the mission list after a failed download", () -> menu.menu.state == 4);
		assertEquals("the levels downloaded before stay", 18, menu.menu.levelCount);
		assertEquals("TEST 0", GameMenu.extraLevelNames[0]);
	}

	@Test
	public void aShortPackageKeepsEachNameWithItsLevel() throws Exception {
		File folder = Files.createTempDirectory("levels").toFile();
		new File(folder, "ys").mkdir();
		// One package naming two levels, where only b.bin exists, so ALPHA's level is not found.
		Files.write(new File(folder, "ys-count.html").toPath(), "1".getBytes());
		Files.write(new File(folder, "ys/package-1.html").toPath(), "ALPHA;a.bin;BETA;b.bin;".getBytes());
		byte[] level = Files.readAllBytes(new File("stubs/levels/ys/p2-3.bin").toPath());
		Files.write(new File(folder, "ys/b.bin").toPath(), level);
		HttpServer server = LevelServer.start(0, folder);
		proxyTo(server.getAddress().getPort());
		try {
			final MainMenuCanvas menu = onNewLevels();
			menu.keyPressed(Game.RIGHT_SOFT);
			Emulator.until("the package count", () -> menu.menu.state == 6);
			menu.keyPressed(Game.RIGHT_SOFT);
			Emulator.until("the download", () -> menu.menu.state == 4);
			// Names missing from a short package are filled with empty strings up to five.
			assertArrayEquals(new String[] { "ALPHA", "BETA", "", "", "" }, GameMenu.extraLevelNames);
			RecordStore store = RecordStore.openRecordStore("YS_L", false);
			assertArrayEquals("BETA's level, after ALPHA's that was not found", level, store.getRecord(3));
			store.closeRecordStore();
		} finally {
			server.stop(0);
		}
	}
}
