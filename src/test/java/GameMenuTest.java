/*
 * Drives the game's main menu through the emulator as a player would: the loading screen while
 * sprites load, the wrapping cursor, the options and about screens with their soft keys, and both
 * ways out of NEW GAME. Every test starts from a fresh portal menu through Game.mainMenu or
 * Emulator.portal, so tests share the one emulated MIDlet but not a screen. The save test writes
 * progress and a setting, reads the raw record back, then restarts the game to check it loads
 * them.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameMenuTest {
	@Test
	public void loadingScreenShowsProgressWhileTheSpritesLoad() throws Exception {
		MenuCanvas portal = Emulator.portal();
		// Clearing the sprite bank makes the game load it again, so the loading canvas appears
		// after Play.
		GameMidlet.sprites_ = null;
		portal.keyPressed(Canvas.KEY_NUM5);
		LoadingCanvas loading = Emulator.await(LoadingCanvas.class);
		// Painting into an offscreen image runs the progress drawing while loading is still under
		// way; it only has to not throw.
		Image shot = Image.createImage(loading.getWidth(), loading.getHeight());
		loading.paint(shot.getGraphics());
		Emulator.await(MainMenuCanvas.class);
		// All 79 images must be in the bank once the main menu is up.
		for (int i = 0; i < 79; i++) {
			assertNotNull("sprite " + i, GameMidlet.sprites_.getImage(i));
		}
	}

	@Test
	public void mainMenuWrapsAround() throws Exception {
		MainMenuCanvas menu = Game.mainMenu();
		menu.paint(Image.createImage(menu.getWidth(), menu.getHeight()).getGraphics());
		assertEquals("NEW GAME", menu.menuLabels[menu.menu.selectedIndex]);
		// UP from the first entry wraps to the last, EXIT, and DOWN wraps back; KEY_NUM8 then
		// moves down as DOWN does.
		menu.keyPressed(Game.UP);
		assertEquals("EXIT", menu.menuLabels[menu.menu.selectedIndex]);
		menu.keyPressed(Game.DOWN);
		assertEquals("NEW GAME", menu.menuLabels[menu.menu.selectedIndex]);
		menu.keyPressed(Canvas.KEY_NUM8);
		assertEquals("OPTIONS", menu.menuLabels[menu.menu.selectedIndex]);
	}

	@Test
	public void optionsToggleVibrationAndTheSaveIsReadBackAtTheNextStart() throws Exception {
		MainMenuCanvas menu = Game.mainMenu();
		boolean before = GameMenu.vibration;
		menu.keyPressed(Game.DOWN);
		menu.keyPressed(Game.FIRE);
		// DOWN then FIRE opens the options screen, state 3; LEFT_SOFT returns to the main menu,
		// state 1, and RIGHT_SOFT flips vibration.
		assertEquals(3, menu.menu.state);
		menu.paint(Image.createImage(menu.getWidth(), menu.getHeight()).getGraphics());
		menu.keyPressed(Game.RIGHT_SOFT);
		assertEquals(!before, GameMenu.vibration);
		menu.keyPressed(Game.LEFT_SOFT);
		assertEquals(1, menu.menu.state);
		GameMenu.levelsCleared = 5;
		GameMenu.saveGame();

		RecordStore store = RecordStore.openRecordStore("YS", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The record is read as int, int, boolean, boolean; the second int holds levels cleared
		// and the second boolean vibration, while the other two are skipped.
		in.readInt();
		assertEquals(5, in.readInt());
		in.readBoolean();
		assertEquals(!before, in.readBoolean());

		// Resetting the in-memory values first means the asserts after the restart can only pass
		// if the values came back from the save.
		GameMenu.vibration = before;
		GameMenu.levelsCleared = 0;
		Game.restart(menu);
		assertEquals(!before, GameMenu.vibration);
		assertEquals(5, GameMenu.levelsCleared);
	}

	@Test
	public void aboutScreenAndBack() throws Exception {
		MainMenuCanvas menu = Game.mainMenu();
		menu.keyPressed(Game.DOWN);
		menu.keyPressed(Game.DOWN);
		// KEY_NUM5 selects as FIRE does; in the about screen, state 2, RIGHT_SOFT does nothing and
		// LEFT_SOFT goes back.
		menu.keyPressed(Canvas.KEY_NUM5);
		assertEquals(2, menu.menu.state);
		menu.paint(Image.createImage(menu.getWidth(), menu.getHeight()).getGraphics());
		menu.keyPressed(Game.RIGHT_SOFT);
		assertEquals(2, menu.menu.state);
		menu.keyPressed(Game.LEFT_SOFT);
		assertEquals(1, menu.menu.state);
	}

	@Test
	public void newGameOpensMissionOneAtOnce() throws Exception {
		MainMenuCanvas menu = Game.mainMenu();
		// With no levels cleared, NEW GAME skips the mission list and opens mission index 0
		// directly.
		GameMenu.levelsCleared = 0;
		menu.keyPressed(Game.FIRE);
		assertEquals(0, Emulator.await(GameScreen.class).game.levelIndex_);
	}

	@Test
	public void newGameAfterProgressListsTheMissionsInPagesOfEight() throws Exception {
		MainMenuCanvas menu = Game.missionList(10);
		assertEquals("the mission list", 4, menu.menu.state);
		// Ten cleared gives 11 entries: the cleared missions plus the first one not yet cleared.
		assertEquals(11, menu.menu.levelCount);
		for (int i = 0; i < 8; i++) {
			menu.keyPressed(Game.DOWN);
		}
		assertEquals(8, menu.menu.levelIndex);
		// Eight DOWN presses from index 0 reach index 8, the first entry of the second page of
		// eight.
		assertEquals("the second page", 1, menu.scrollPos);
		menu.paint(Image.createImage(menu.getWidth(), menu.getHeight()).getGraphics());
		for (int i = 0; i < 5; i++) {
			menu.keyPressed(Game.DOWN);
		}
		assertEquals("the list ends at the first mission not cleared", 10, menu.menu.levelIndex);
		// UP leaves the cursor on 9; after backing out, FIRE reopens the list and RIGHT_SOFT
		// starts mission 9, so the list keeps its cursor.
		menu.keyPressed(Game.UP);
		menu.keyPressed(Game.LEFT_SOFT);
		assertEquals(1, menu.menu.state);
		menu.keyPressed(Game.FIRE);
		menu.keyPressed(Game.RIGHT_SOFT);
		assertEquals(9, Emulator.await(GameScreen.class).game.levelIndex_);
	}
}
