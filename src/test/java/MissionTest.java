/*
 * Plays missions end to end in the emulator, mostly on small levels built by Game.level and stored
 * as the first downloaded level, then steers, fires and checks the numbers that result. Tests poll
 * with Emulator.until because the game runs on its own thread, and several reset fields such as
 * lastShotTime_, energy_ or hull_ mid-run to make an event happen sooner. The states met here are
 * 4 for the briefing, 2 for play, 3 for the pause, 8 for failure and 9 for completion.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MissionTest {
	/**
	 * A type 18 unit placed far from the player's start, so a mission keeps one enemy alive and
	 * does not end on its own.
	 */
	static final int[] FAR_ENEMY = { 18, 0, 180, 150 };

	@Test
	public void briefingListsTheGoalsPagesAndStarts() throws Exception {
		MainMenuCanvas menu = Game.mainMenu();
		GameMenu.levelsCleared = 0;
		menu.keyPressed(Game.FIRE);
		GameScreen screen = Game.awaitState(4);
		assertEquals(0, screen.game.levelIndex_);
		// Mission one's briefing opens with its goal line, followed by the key help.
		assertEquals("EXPLORE ALL POINTS.", GameLoop.briefingLines_.elementAt(0).toString().trim());
		assertTrue(GameLoop.briefingLines_.elementAt(1).toString().trim().startsWith("KEYS"));
		screen.paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
		// LEFT turns the briefing to page 1, while RIGHT starts play with hull and energy at 100.
		Game.tap(screen, Game.LEFT);
		assertEquals(1, GameLoop.briefingPage_);
		Game.tap(screen, Game.RIGHT);
		Game.awaitState(2);
		assertEquals(100, screen.game.hull_);
		assertEquals(100, screen.game.energy_);
	}

	@Test
	public void steeringWithTheKeypadScrollsTheMapAndWallsStopTheSubmarine() throws Exception {
		// A 24 by 12 room with an extra wall down column 16, that is at x 256, for the submarine
		// to run into.
		String[] rows = Game.column(Game.room(24, 12), 16, '#');
		Game.mainMenu();
		GameLoop game = Game.play(Game.level(0, 0, 1, rows, new int[] { 32, 0, 40, 40 }, FAR_ENEMY));
		GameScreen screen = (GameScreen) Emulator.current();
		// Each row is a key, then the thrust across and down expected after it; each key adds one
		// step in its keypad direction, for example NUM1 from 0,2 gives -1,1 and NUM3 then gives
		// 0,0, and the second RIGHT at 2 stays at 2, the cap across.
		int[][] steps = { { Canvas.KEY_NUM9, 1, 1 }, { Canvas.KEY_NUM7, 0, 2 }, { Canvas.KEY_NUM1, -1, 1 }, { Canvas.KEY_NUM3, 0, 0 },
				{ Canvas.KEY_NUM6, 1, 0 }, { Canvas.KEY_NUM2, 1, -1 }, { Canvas.KEY_NUM8, 1, 0 }, { Canvas.KEY_NUM4, 0, 0 },
				{ Canvas.KEY_NUM6, 1, 0 }, { Game.RIGHT, 2, 0 }, { Game.RIGHT, 2, 0 } };
		for (int[] step : steps) {
			Game.tap(screen, step[0]);
			assertEquals("thrust across after " + step[0], step[1], game.thrustX_);
			assertEquals("thrust down after " + step[0], step[2], game.thrustY_);
		}
		Emulator.until("the map to scroll", () -> game.mapOffsetX_ < 0);
		Emulator.until("the wall to stop the submarine", () -> game.thrustX_ == 0);
		// Hitting the wall costs hull in steps of ten.
		assertTrue(game.hull_ < 100 && game.hull_ % 10 == 0);
		// The bound allows 24 pixels of slack beyond the wall's left edge at 256.
		assertTrue("stopped at the wall at 256", game.playerRect_.right() < 256 + 24);
		Image shot = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(shot.getGraphics());
		int[] hullBar = new int[1];
		// Samples one pixel 21 across and 10 down inside the HUD, which the hull bar paints green.
		shot.getRGB(hullBar, 0, 1, screen.hud_.left_ + 21, screen.hud_.top_ + 10, 1, 1);
		assertEquals("the HUD's hull bar", 0x00c800, hullBar[0] & 0xffffff);
	}

	@Test
	public void weaponsCostEnergyKeepToTheAllowancesAndBreakWalls() throws Exception {
		String[] rows = Game.column(Game.room(14, 12), 8, 'B');
		Game.mainMenu();
		GameLoop game = Game.play(Game.level(1, 1, 1, rows, new int[] { 32, 0, 40, 40 }, FAR_ENEMY));
		GameScreen screen = (GameScreen) Emulator.current();
		// An interval of Integer.MAX_VALUE keeps energy from refilling, so every cost below can be
		// read exactly.
		Game.set(game, "energyRegenInterval_", Integer.valueOf(Integer.MAX_VALUE));
		game.energy_ = 100;
		Game.tap(screen, Canvas.KEY_NUM5);
		// Costs traced from 100: a torpedo takes 10 (90), a missile 30 (60), a mine 45 (15) and a
		// torpedo 10 (5); the second missile is refused as the level allows one, and a torpedo at
		// 5 is refused because it would leave -5.
		assertEquals(90, game.energy_);
		assertEquals(1, Game.shots(game, 33));
		Game.tap(screen, Canvas.KEY_STAR);
		assertEquals(60, game.energy_);
		assertEquals(0, game.missiles_);
		Game.tap(screen, Canvas.KEY_STAR);
		assertEquals("the level allows one missile", 60, game.energy_);
		assertEquals(1, game.missilesFired_);
		Game.tap(screen, Canvas.KEY_NUM0);
		assertEquals(15, game.energy_);
		assertEquals(0, game.mines_);
		assertEquals(1, Game.shots(game, 36));
		Game.tap(screen, Canvas.KEY_NUM5);
		assertEquals(5, game.energy_);
		Game.tap(screen, Canvas.KEY_NUM5);
		assertEquals("no shot leaves the energy at 0 or below", 5, game.energy_);
		assertEquals(2, game.torpedoesFired_);
		game.energy_ = 100;
		// With the boost on, a torpedo costs 15 and is kind 34 instead of 33.
		Game.set(game, "boostActive_", Boolean.TRUE);
		Game.tap(screen, Canvas.KEY_NUM5);
		assertEquals("a boosted torpedo", 85, game.energy_);
		assertEquals(1, Game.shots(game, 34));
		// The shots fired above travel along row 2 and break the breakable tile there in column 8,
		// while row 3 keeps its type 15 tile.
		Emulator.until("three torpedoes to break the wall", () -> game.map_.tiles[2][8] == null);
		assertNotNull(game.map_.tiles[3][8]);
		assertEquals(15, game.map_.tiles[3][8].type_);
	}

	@Test
	public void enemiesPatrolFireAndDieTurretsFireDiagonallyTheMonsterTakesHits() throws Exception {
		Game.mainMenu();
		// Besides the player (32), the room holds a type 52 unit whose diagonal shots are awaited,
		// a type 20 shooter, a type 18 patrol with facing 1 and a type 43 monster.
		GameLoop game = Game.play(Game.level(1, 0, 1, Game.room(16, 12), new int[] { 32, 0, 64, 80 }, new int[] { 52, 0, 32, 48 },
				new int[] { 20, 0, 150, 78 }, new int[] { 18, 1, 180, 130 }, new int[] { 43, 0, 56, 120 }));
		GameScreen screen = (GameScreen) Emulator.current();
		final EntityState shooter = Game.enemy(game, 20);
		final EntityState patrol = Game.enemy(game, 18);
		final EntityState monster = Game.enemy(game, 43);
		Emulator.until("the turret's diagonal shot", () -> {
			for (Object o : game.bullets_.toArray()) {
				Projectile p = (Projectile) o;
				// A kind 54 shot stepping one right and one down, not owned by the player, is the
				// diagonal one.
				if (p.kind_ == 54 && p.dx_ == 1 && p.dy_ == 1 && !p.playerOwned_) {
					return true;
				}
			}
			return false;
		});
		Emulator.until("the turret's shot to cost hull", () -> game.hull_ <= 50);
		Emulator.until("the enemy to fire at the submarine", () -> {
			// Zeroing lastShotTime_ on every poll lets the shooter fire as soon as its other
			// checks allow.
			shooter.lastShotTime_ = 0;
			return Game.shots(game, 21) > 0;
		});
		// A negative offsetX_ shows the patrol has turned back from the wall.
		Emulator.until("the patrol to bounce off the wall", () -> patrol.offsetX_ < 0);
		Game.tap(screen, Canvas.KEY_NUM0);
		// A mine takes 125 off the monster's 1000 hit points.
		Emulator.until("the mine to hit the monster's front", () -> monster.hp_ == 1000 - 125);
		game.energy_ = 100;
		Game.tap(screen, Canvas.KEY_NUM5);
		Emulator.until("the torpedo to hit", () -> shooter.damaged_);
		// A torpedo takes 25 off the shooter's 120.
		assertEquals(120 - 25, shooter.hp_);
		// Cutting hp to 10 lets the next torpedo destroy it.
		shooter.hp_ = 10;
		game.energy_ = 100;
		Game.tap(screen, Canvas.KEY_NUM5);
		Emulator.until("the enemy to explode and count", () -> game.enemiesKilled_ == 1);
		assertNull(Game.enemy(game, 20));
		// The mission stays in play, state 2, because the patrol and the monster remain.
		assertEquals("one enemy is left", 2, game.state_);
		game.state_ = 2;
	}

	@Test
	public void theStrongestEnemysShotCosts40Hull() throws Exception {
		Game.mainMenu();
		// A type 30 enemy at the player's height, 60 pixels to its right.
		GameLoop game = Game.play(Game.level(0, 0, 1, Game.room(14, 12), new int[] { 32, 0, 40, 40 }, new int[] { 30, 0, 100, 40 }));
		final EntityState shooter = Game.enemy(game, 30);
		Emulator.until("the enemy's shot to hit", () -> {
			// The shot timer is reset only while no kind 31 shot is in flight, so one hit lands at
			// a time and its cost reads as 100 - 40 = 60.
			if (Game.shots(game, 31) == 0) {
				shooter.lastShotTime_ = 0;
			}
			return game.hull_ < 100;
		});
		assertEquals(60, game.hull_);
	}

	@Test
	public void pickUpsAndPointsAndTheGoalsTogether() throws Exception {
		Game.mainMenu();
		// Allowances are 0 mines and 5 missiles with goals 1 | 4; pick-ups 55 to 59 stacked at x
		// 100 and a type 60 unit at x 104 lie on the player's path, and a far patrol keeps the
		// mission open.
		GameLoop game = Game.play(Game.level(0, 5, 1 | 4, Game.room(16, 12), new int[] { 32, 0, 40, 40 }, new int[] { 55, 0, 100, 38 },
				new int[] { 56, 0, 100, 40 }, new int[] { 57, 0, 100, 42 }, new int[] { 58, 0, 100, 44 }, new int[] { 59, 0, 100, 46 },
				new int[] { 60, 0, 104, 40 }, new int[] { 18, 0, 200, 150 }));
		GameScreen screen = (GameScreen) Emulator.current();
		// Lowering hull to 40 and missiles to 2 lets the pick-ups' effects show: hull ends at 90
		// and missiles stop at the allowance of 5.
		game.hull_ = 40;
		game.missiles_ = 2;
		Game.tap(screen, Canvas.KEY_NUM6);
		Vector powerUps = (Vector) Game.get(game, "powerUps_");
		Emulator.until("the pick-ups to be taken", () -> powerUps.isEmpty() && game.explorePoints_.isEmpty());
		assertEquals(90, game.hull_);
		assertEquals(Boolean.TRUE, Game.get(game, "boostActive_"));
		assertEquals(50, Game.get(game, "energyRegenInterval_"));
		assertEquals("missiles stop at the allowance", 5, game.missiles_);
		// With a mine allowance of 0, the pick-up still gives 10 mines.
		assertEquals("mines without an allowance", 10, game.mines_);
		// After the wait the mission is still in play while the patrol lives; killing it brings
		// completion, state 9.
		Thread.sleep(400);
		assertEquals("an enemy is left", 2, game.state_);
		Game.enemy(game, 18).takeDamage(1000);
		Game.awaitState(9);
	}

	@Test
	public void pauseListsTheTasksResumesAndQuits() throws Exception {
		Game.mainMenu();
		GameLoop game = Game.play(Game.level(0, 0, 1, Game.room(14, 12), new int[] { 32, 0, 40, 40 }, FAR_ENEMY));
		GameScreen screen = (GameScreen) Emulator.current();
		// RIGHT_SOFT pauses (3), FIRE resumes, LEFT_SOFT pauses again and RIGHT_SOFT resumes; a
		// last RIGHT_SOFT pauses so that NUM0 can quit to the main menu.
		Game.tap(screen, Game.RIGHT_SOFT);
		assertEquals(3, game.state_);
		screen.paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
		Game.tap(screen, Game.FIRE);
		assertEquals(2, game.state_);
		Game.tap(screen, Game.LEFT_SOFT);
		assertEquals(3, game.state_);
		Game.tap(screen, Game.RIGHT_SOFT);
		assertEquals(2, game.state_);
		Game.tap(screen, Game.RIGHT_SOFT);
		Game.tap(screen, Canvas.KEY_NUM0);
		Emulator.await(MainMenuCanvas.class);
	}

	@Test
	public void missionFailedExplodesPlaysAgainAndGoesBack() throws Exception {
		String[] rows = Game.room(14, 12);
		// Puts a wall in column 4 of row 2, beside the player's start at x 50, y 40.
		rows[2] = "#...#" + rows[2].substring(5);
		Game.mainMenu();
		GameLoop game = Game.play(Game.level(0, 0, 1, rows, new int[] { 32, 0, 50, 40 }, FAR_ENEMY));
		GameScreen screen = (GameScreen) Emulator.current();
		game.hull_ = 10;
		// Either the explosion frame is seen or failure (8) has already been reached, since
		// polling can miss the animation.
		Emulator.until("the explosion", () -> game.explosionFrame_ >= 0 || game.state_ == 8);
		Game.awaitState(8);
		assertEquals(0, game.hull_);
		screen.paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
		// RIGHT on the failure screen plays again: the briefing returns with hull back at 100;
		// LEFT_SOFT instead leaves to the main menu.
		Game.tap(screen, Game.RIGHT);
		Game.awaitState(4);
		assertEquals(100, game.hull_);
		Game.tap(screen, Game.RIGHT);
		Game.awaitState(2);
		game.hull_ = 10;
		Game.awaitState(8);
		Game.tap(screen, Game.LEFT_SOFT);
		Emulator.await(MainMenuCanvas.class);
	}

	@Test
	public void missionCompletedShowsTheResultSavesAndGoesOn() throws Exception {
		MainMenuCanvas menu = Game.mainMenu();
		GameMenu.levelsCleared = 0;
		menu.keyPressed(Game.FIRE);
		Game.awaitState(4).keyPressed(Game.RIGHT);
		GameLoop game = Game.awaitState(2).game;
		GameScreen screen = (GameScreen) Emulator.current();
		// Clearing the explore points meets mission one's goal, so it completes (9).
		game.explorePoints_.removeAllElements();
		Game.awaitState(9);
		// The elapsed time is under ten seconds, formatted as h:mm:ss.
		assertTrue(game.formatElapsedTime().matches("0:00:0\\d"));
		// The row a quarter up from the bottom carries the result text, and counting white pixels
		// there tells the two messages apart by length once levelIndex_ names the last built-in
		// mission.
		int saidAfterMissionOne = whiteAt(screen, screen.getHeight() * 3 / 4 + 2);
		game.levelIndex_ = GameMenu.levelNames.length - 1;
		int saidAfterTheLast = whiteAt(screen, screen.getHeight() * 3 / 4 + 2);
		game.levelIndex_ = 0;
		assertTrue("GAME COMPLETED after the last built-in mission", saidAfterTheLast > saidAfterMissionOne + 20);
		// RIGHT_SOFT records the clear, saves it and moves on to the next mission's briefing.
		Game.tap(screen, Game.RIGHT_SOFT);
		assertEquals(1, GameMenu.levelsCleared);
		RecordStore store = RecordStore.openRecordStore("YS", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		in.readInt();
		assertEquals("progress is saved", 1, in.readInt());
		Game.awaitState(4);
		assertEquals("the next mission", 1, game.levelIndex_);
	}

	/** White pixels in one row of the screen as painted now. */
	static int whiteAt(GameScreen screen, int y) {
		Image shot = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(shot.getGraphics());
		int[] row = new int[screen.getWidth()];
		shot.getRGB(row, 0, row.length, 0, y, row.length, 1);
		int n = 0;
		for (int rgb : row) {
			// The alpha byte is masked off, so only pure white counts.
			if ((rgb & 0xffffff) == 0xffffff) {
				n++;
			}
		}
		return n;
	}
}
