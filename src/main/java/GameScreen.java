/*
 * A game canvas that owns the GameLoop for one level and passes painting and key presses to it.
 * The constructor sizes the viewport, the HUD strip at its bottom, the camera bounds above the HUD
 * and a smaller centered camera rectangle from sprite sizes, so GameMidlet.sprites_ must be loaded
 * first. The visibility callbacks and the soft keys move the loop's state_ between running and
 * paused. drawOverlay draws the text for the pause, loading, mission start, failure and completion
 * states.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas {
	GameLoop game;
	Rect hud_;
	private Rect playArea;
	Image submarineRight_;
	Image monsterRight_;
	Image torpedoRight_;
	Image boostTorpedoRight_;
	Image enemy18Right_;
	Image enemy20Right_;
	Image enemy22Right_;
	Image enemy24Right_;
	Image enemy26Right_;
	Image enemy28Right_;
	Image enemy30Right_;
	Image shot19Right_;
	Image shot21Right_;
	Image shot23Right_;
	Image shot25Right_;
	Image shot27Right_;
	Image shot29Right_;
	Image shot31Right_;
	Image backgroundImage_ = null;

	GameScreen(int level) {
		super(false);

		// Any failure switching to full-screen mode is ignored, and the screen is still built at
		// the normal canvas size.
		try {
			this.setFullScreenMode(true);
		} catch (Throwable ignored) {
		}

		this.game = new GameLoop(this, level);
		this.game.viewport_.rectHeight_ = 204;
		this.hud_ = new Rect(this.game.viewport_);
		this.hud_.rectHeight_ = GameMidlet.sprites_.getImage(38).getHeight();
		// The HUD sits at the bottom of the 204-pixel viewport and is as tall as image 38. With a
		// 30-pixel image and a viewport top of 0, its top is 174.
		this.hud_.top_ = this.game.viewport_.bottom() - this.hud_.rectHeight_;
		this.game.cameraBounds_ = new Rect();
		this.game.cameraBounds_.left_ = this.game.viewport_.left_;
		this.game.cameraBounds_.top_ = this.game.viewport_.top_;
		this.game.cameraBounds_.rectWidth_ = this.game.viewport_.rectWidth_;
		this.game.cameraBounds_.rectHeight_ = this.game.viewport_.rectHeight_ - this.hud_.rectHeight_;
		this.game.cameraMin_ = new Rect();
		// The inner camera rectangle is inset 45 pixels on each side and centered, because
		// (w-(w-90))/2 is 45. Bounds of 176x174 at 0,0 give 86x84 at 45,45.
		this.game.cameraMin_.rectWidth_ = this.game.cameraBounds_.rectWidth_ - 90;
		this.game.cameraMin_.rectHeight_ = this.game.cameraBounds_.rectHeight_ - 90;
		this.game.cameraMin_.left_ = this.game.cameraBounds_.left_ + (this.game.cameraBounds_.rectWidth_ - this.game.cameraMin_.rectWidth_) / 2;
		this.game.cameraMin_.top_ = this.game.cameraBounds_.top_ + (this.game.cameraBounds_.rectHeight_ - this.game.cameraMin_.rectHeight_) / 2;
		this.game.camera_.rectWidth_ = GameMidlet.sprites_.getImage(32).getWidth();
		this.game.camera_.rectHeight_ = GameMidlet.sprites_.getImage(32).getHeight();
		this.playArea = new Rect();
		this.playArea.left_ = 0;
		this.playArea.top_ = 0;
		this.playArea.rectWidth_ = this.getWidth();
		// Unlike the viewport, this area uses the canvas's real size minus the HUD.
		this.playArea.rectHeight_ = this.getHeight() - this.hud_.rectHeight_;
	}

	protected final void showNotify() {
		// State 0 is a fresh loop and becomes 5, which draws LOADING. Any other state becomes 3,
		// so a return from hiding always lands in pause.
		if (this.game.state_ == 0) {
			this.game.state_ = 5;
		} else {
			this.game.state_ = 3;
		}

	}

	protected final void hideNotify() {
		this.game.state_ = 3;
	}

	public final void paint(Graphics gc) {
		this.game.paint(gc);
	}

	/**
	 * Only units whose bounds overlap cameraBounds_ are drawn, and every slot in items_ must be
	 * non-null.
	 */
	final void drawVisible(Graphics gc, UnitList units) {
		for (int i = 0; i < units.items_.length; i++) {
			if (this.game.cameraBounds_.intersects(units.items_[i].bounds_)) {
				units.items_[i].draw(gc);
			}
		}

	}

	/**
	 * Draws the tile's own sprite, then a frame from strip 61, whose frames are square with a side
	 * equal to the strip's height. animPhase_ picks the frame by shifting the strip left, and the
	 * frame sits 3 pixels up and left of the tile. The clip is left on that frame box.
	 */
	static void drawUnit(Graphics gc, Tile t) {
		gc.drawImage(GameMidlet.sprites_.getImage(t.type_), t.bounds_.left_, t.bounds_.top_, 20);
		int frameSize = GameMidlet.sprites_.getImage(61).getHeight();
		gc.setClip(t.bounds_.left_ - 3, t.bounds_.top_ - 3, frameSize, frameSize);
		gc.drawImage(GameMidlet.sprites_.getImage(61), t.bounds_.left_ - GameLoop.animPhase_ * frameSize - 3, t.bounds_.top_ - 3, 20);
	}

	final void drawOverlay(Graphics gc) {
		switch (this.game.state_) {
		case 3: {
			GameMidlet.drawTextCentered("PAUSE", this.getHeight() / 2, gc, this);
			int taskCount = 0;
			if (this.game.mustKillEnemies_) {
				taskCount++;
			}
			if (this.game.mustKillMonsters_) {
				taskCount++;
			}
			if (this.game.mustExploreAll_) {
				taskCount++;
			}

			// The array holds the header plus one line per active task. The last task writes
			// lines[idx] without advancing it, because nothing follows it.
			String[] lines = new String[taskCount + 1];
			int idx = 0;
			lines[idx++] = "REMAINING TASKS:";
			if (this.game.mustKillEnemies_) {
				lines[idx++] = new StringBuffer().append("- KILL ").append(this.game.enemyTotal_ - this.game.enemiesKilled_).append(" ENEMY/IES").toString();
			}
			if (this.game.mustKillMonsters_) {
				lines[idx++] = new StringBuffer().append("- KILL ").append(this.game.monsterTotal_ - this.game.monstersKilled_).append(" MONSTER/S").toString();
			}
			if (this.game.mustExploreAll_) {
				lines[idx] = new StringBuffer().append("- EXPLORE ").append(this.game.explorePoints_.size()).append(" POINT/S").toString();
			}

			// The block is bottom-aligned above the HUD at 8 pixels per line (<<3), so three lines
			// start 24 pixels above hud_.top_.
			int y = this.hud_.top_ - (lines.length << 3);

			for (int j = 0; j < lines.length; ++j) {
				if (lines[j] != null) {
					GameMidlet.drawTextLeft(lines[j], y, gc);
				}

				y += 8;
			}

			break;
		}
		case 5: {
			// (height-6)/2 centers one 6-pixel-high text row.
			GameMidlet.drawTextCentered("LOADING...", (this.getHeight() - 6) / 2, gc, this);
			return;
		}
		case 7: {
			GameMidlet.drawTextCentered(new StringBuffer().append("MISSION ").append(this.game.levelIndex_ + 1).toString(), (this.getHeight() - 6) / 2, gc,
					this);
			return;
		}
		case 8: {
			// The two lines sit 7 pixels above and below the middle, so the 6-pixel rows leave a
			// gap between them.
			GameMidlet.drawTextCentered(new StringBuffer().append("MISSION ").append(this.game.levelIndex_ + 1).toString(), this.getHeight() / 2 - 6 - 1, gc,
					this);
			GameMidlet.drawTextCentered("MISSION FAILED!", this.getHeight() / 2 + 6 + 1, gc, this);
			return;
		}
		case 9: {
			GameMidlet.drawTextCentered("MISSION COMPLETED!", 20, gc, this);
			GameMidlet.drawTextCentered(new StringBuffer().append("PLAY TIME: ").append(this.game.formatElapsedTime()).toString(), 30, gc, this);
			GameMidlet.drawTextCentered(new StringBuffer().append("MISSILE/S: ").append(this.game.missilesFired_).toString(), 50, gc, this);
			GameMidlet.drawTextCentered(new StringBuffer().append("MINE/S: ").append(this.game.minesLaid_).toString(), 60, gc, this);
			GameMidlet.drawTextCentered(new StringBuffer().append("TORPEDS: ").append(this.game.torpedoesFired_).toString(), 70, gc, this);
			// GAME COMPLETED is shown only after the last built-in level.
			if (this.game.levelIndex_ == GameMenu.levelNames.length - 1) {
				GameMidlet.drawTextCentered("GAME COMPLETED!", 3 * this.getHeight() / 4, gc, this);
			}
		}
		}

	}

	protected final void keyPressed(int keyCode) {
		int gameAction = this.getGameAction(keyCode);
		// Matching on the absolute value lets the same cases catch codes 21 and 22 of either sign.
		// In states 2 and 3, code 22 toggles between them and repaints. In states 4, 8 and 9, 22
		// becomes NUM6/RIGHT and 21 becomes NUM4/LEFT for the loop. In other states these two
		// codes do nothing, and all other keys go straight to the loop.
		switch (Math.abs(keyCode)) {

		case 21:
			if (this.game.state_ == 3) {
				this.game.state_ = 1;
				return;
			}
			// otherwise handled like the right soft key
		case 22:
			switch (this.game.state_) {
			case 2:
			case 3:
				this.game.state_ = this.game.state_ == 3 ? 2 : 3;
				this.repaint();
				return;
			case 4:
			case 8:
			case 9:
				this.game.onKeyPressed(Math.abs(keyCode) == 22 ? KEY_NUM6 : KEY_NUM4, Math.abs(keyCode) == 22 ? RIGHT : LEFT);
			}
			return;
		}

		this.game.onKeyPressed(keyCode, gameAction);
	}

	protected final void keyReleased(int keyCode) {
		this.game.onKeyReleased(keyCode, this.getGameAction(keyCode));
	}
}
