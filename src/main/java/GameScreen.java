import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas {
	GameLoop game;
	Rect hud;
	private Rect playArea;
	Image spriteA;
	Image spriteB;
	Image spriteC;
	Image spriteD;
	Image spriteE;
	Image spriteF;
	Image spriteG;
	Image spriteH;
	Image spriteI;
	Image spriteJ;
	Image spriteK;
	Image spriteL;
	Image spriteM;
	Image spriteN;
	Image spriteO;
	Image spriteP;
	Image spriteQ;
	Image spriteR;
	Image overlayImage = null;

	GameScreen(int level) {
		super(false);

		try {
			this.setFullScreenMode(true);
		} catch (Throwable ignored) {
		}

		this.game = new GameLoop(this, level);
		this.game.viewport.rectHeight = 204;
		this.hud = new Rect(this.game.viewport);
		this.hud.rectHeight = GameMidlet.sprites.getImage(38).getHeight();
		// The HUD strip sits at the bottom of the 204-pixel viewport, with its height taken from
		// sprite 38.
		this.hud.top = this.game.viewport.bottom() - this.hud.rectHeight;
		this.game.cameraBounds = new Rect();
		this.game.cameraBounds.left = this.game.viewport.left;
		this.game.cameraBounds.top = this.game.viewport.top;
		this.game.cameraBounds.rectWidth = this.game.viewport.rectWidth;
		// The camera area is the viewport minus the HUD strip at its bottom.
		this.game.cameraBounds.rectHeight = this.game.viewport.rectHeight - this.hud.rectHeight;
		this.game.cameraMin = new Rect();
		// cameraMin is cameraBounds shrunk by 90 pixels each way and centred, leaving a 45-pixel
		// margin per side. Example: 176 wide at left 0 gives 86 wide at left 45.
		this.game.cameraMin.rectWidth = this.game.cameraBounds.rectWidth - 90;
		this.game.cameraMin.rectHeight = this.game.cameraBounds.rectHeight - 90;
		this.game.cameraMin.left = this.game.cameraBounds.left + (this.game.cameraBounds.rectWidth - this.game.cameraMin.rectWidth) / 2;
		this.game.cameraMin.top = this.game.cameraBounds.top + (this.game.cameraBounds.rectHeight - this.game.cameraMin.rectHeight) / 2;
		this.game.camera.rectWidth = GameMidlet.sprites.getImage(32).getWidth();
		this.game.camera.rectHeight = GameMidlet.sprites.getImage(32).getHeight();
		this.playArea = new Rect();
		this.playArea.left = 0;
		this.playArea.top = 0;
		this.playArea.rectWidth = this.getWidth();
		this.playArea.rectHeight = this.getHeight() - this.hud.rectHeight;
	}

	/**
	 * The first showing moves state 0 to 5, which draws LOADING. Any later showing enters 3, the
	 * pause screen, so play never resumes unprompted.
	 */
	protected final void showNotify() {
		if (this.game.state == 0) {
			this.game.state = 5;
		} else {
			this.game.state = 3;
		}

	}

	/**
	 * Hiding the screen always pauses.
	 */
	protected final void hideNotify() {
		this.game.state = 3;
	}

	public final void paint(Graphics gc) {
		this.game.paint(gc);
	}

	final void drawVisible(Graphics gc, UnitList units) {
		for (int i = 0; i < units.items.length; i++) {
			// Only units overlapping the camera area are drawn.
			if (this.game.cameraBounds.intersects(units.items[i].bounds)) {
				units.items[i].draw(gc);
			}
		}

	}

	static void drawUnit(Graphics gc, Tile t) {
		gc.drawImage(GameMidlet.sprites.getImage(t.imageId), t.bounds.left, t.bounds.top, 20);
		int frameSize = GameMidlet.sprites.getImage(61).getHeight();
		// Sprite 61 is a strip of square frames as wide as it is high. The clip shows one frame,
		// offset 3 pixels up and left of the unit, chosen by animPhase.
		gc.setClip(t.bounds.left - 3, t.bounds.top - 3, frameSize, frameSize);
		gc.drawImage(GameMidlet.sprites.getImage(61), t.bounds.left - GameLoop.animPhase * frameSize - 3, t.bounds.top - 3, 20);
	}

	final void drawOverlay(Graphics gc) {
		switch (this.game.state) {
		case 3: {
			GameMidlet.drawTextCentered("PAUSE", this.getHeight() / 2, gc, this);
			int taskCount = 0;
			if (this.game.mustKillEnemies) {
				taskCount++;
			}
			if (this.game.mustKillMonsters) {
				taskCount++;
			}
			if (this.game.mustExploreAll) {
				taskCount++;
			}

			// The array holds the heading plus one line per active task.
			String[] lines = new String[taskCount + 1];
			int idx = 0;
			lines[idx++] = "REMAINING TASKS:";
			if (this.game.mustKillEnemies) {
				lines[idx++] = new StringBuffer().append("- KILL ").append(this.game.enemyTotal - this.game.enemiesKilled).append(" ENEMY/IES").toString();
			}
			if (this.game.mustKillMonsters) {
				lines[idx++] = new StringBuffer().append("- KILL ").append(this.game.targetTotal - this.game.targetsDestroyed).append(" MONSTER/S").toString();
			}
			if (this.game.mustExploreAll) {
				// The last task needs no increment because it fills the final slot.
				lines[idx] = new StringBuffer().append("- EXPLORE ").append(this.game.staticObjects.size()).append(" POINT/S").toString();
			}

			// Lines are 8 pixels apart, and the block ends just above the HUD.
			int y = this.hud.top - (lines.length << 3);

			for (int j = 0; j < lines.length; ++j) {
				if (lines[j] != null) {
					GameMidlet.drawTextLeft(lines[j], y, gc);
				}

				y += 8;
			}

			break;
		}
		case 5: {
			// Subtracting the 6-pixel glyph height centres the text vertically.
			GameMidlet.drawTextCentered("LOADING...", (this.getHeight() - 6) / 2, gc, this);
			return;
		}
		case 7: {
			GameMidlet.drawTextCentered(new StringBuffer().append("MISSION ").append(this.game.levelIndex + 1).toString(), (this.getHeight() - 6) / 2, gc,
					this);
			return;
		}
		case 8: {
			// The two lines sit one glyph height plus one pixel above and below the centre.
			GameMidlet.drawTextCentered(new StringBuffer().append("MISSION ").append(this.game.levelIndex + 1).toString(), this.getHeight() / 2 - 6 - 1, gc,
					this);
			GameMidlet.drawTextCentered("MISSION FAILED!", this.getHeight() / 2 + 6 + 1, gc, this);
			return;
		}
		case 9: {
			GameMidlet.drawTextCentered("MISSION COMPLETED!", 20, gc, this);
			GameMidlet.drawTextCentered(new StringBuffer().append("PLAY TIME: ").append(this.game.formatElapsedTime()).toString(), 30, gc, this);
			GameMidlet.drawTextCentered(new StringBuffer().append("MISSILE/S: ").append(this.game.missilesFired).toString(), 50, gc, this);
			GameMidlet.drawTextCentered(new StringBuffer().append("MINE/S: ").append(this.game.minesLaid).toString(), 60, gc, this);
			GameMidlet.drawTextCentered(new StringBuffer().append("TORPEDS: ").append(this.game.torpedoesFired).toString(), 70, gc, this);
			// GAME COMPLETED is shown only when levelIndex equals levelCount.
			if (this.game.levelIndex == GameLoop.levelCount) {
				GameMidlet.drawTextCentered("GAME COMPLETED!", 3 * this.getHeight() / 4, gc, this);
			}
		}
		}

	}

	protected final void keyPressed(int keyCode) {
		int gameAction = this.getGameAction(keyCode);
		// Codes are matched by absolute value, so -21 and 21 act alike.
		switch (Math.abs(keyCode)) {

		// While paused, 21 resumes into state 1; otherwise it falls through to the 22 handling.
		case 21:
			if (this.game.state == 3) {
				this.game.state = 1;
				return;
			}
			// otherwise handled like the right soft key
		case 22:
			switch (this.game.state) {
			case 2:
			case 3:
				// Key 22 toggles between running (2) and paused (3).
				this.game.state = this.game.state == 3 ? 2 : 3;
				this.repaint();
				return;
			case 4:
			case 8:
			case 9:
				// In states 4, 8 and 9, key 22 is forwarded as KEY_NUM6 with RIGHT, and key 21 as
				// KEY_NUM4 with LEFT.
				this.game.onKeyPressed(Math.abs(keyCode) == 22 ? 54 : 52, Math.abs(keyCode) == 22 ? 5 : 2);
			}
			return;
		}

		this.game.onKeyPressed(keyCode, gameAction);
	}

	protected final void keyReleased(int keyCode) {
		this.game.onKeyReleased(keyCode, this.getGameAction(keyCode));
	}
}
