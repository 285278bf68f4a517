/*
 * Runs a level of a scrolling submarine game as a state machine that re-queues itself on the
 * display's serial-call queue and draws whatever state it is in. run advances state_ once per tick
 * of about 30 ms. State 5 loads the briefing scene and the level, 4 animates the briefing, and 6
 * builds images and starts play. State 2 simulates movement, shooting, collisions and goals, and 8
 * and 9 keep simulating after death or completion. State 1, or any exception thrown during a tick,
 * tears the level down and returns to the menu; paint draws the current state, and the key
 * handlers change thrust, fire weapons and switch states.
 */
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * instance_ and the timing fields are static, so they are shared by every GameLoop and by code
 * that reaches the current loop through instance_; the per-level collections and counters belong
 * to the instance.
 */
final class GameLoop implements Runnable
{
    /**
     * Number of playable levels, compared with levelIndex_ when a completed mission offers the
     * next one; it stays 0 unless it is assigned from outside this class.
     */
    static int levelCount_ = 0;
    private GameScreen screen_;
    /**
     * State codes as this class uses them: 0 runs no update, 1 leaves to the menu, 2 is play, 3
     * shows the frozen world with a continue bar, 4 is the briefing, 5 loads the level, 6 prepares
     * images and then plays, 7 shows the world with the screen overlay, 8 means the submarine was
     * destroyed, 9 means the mission is complete.
     */
    int state_;
    /**
     * Rectangle covering the whole screen. Each paint fills it with the background colour, and
     * drawWorld restores it as the clip after drawing the world.
     */
    Rect viewport_;
    /**
     * On-screen area the map is drawn into. camera_ moves inside it, and its width and height
     * limit how far the map can scroll.
     */
    Rect cameraBounds_;
    /**
     * Inner zone of the play area. While camera_ stays inside it the submarine sprite moves; once
     * camera_ touches one of its edges, moveCamera scrolls the map instead.
     */
    Rect cameraMin_;
    /**
     * Map scroll in pixels, always zero or negative. The map is drawn shifted by mapOffsetX_ plus
     * cameraBounds_.left_, so -224 puts map x 224 at the left edge of the play area.
     */
    int mapOffsetX_;
    int mapOffsetY_;
    /**
     * Submarine rectangle in screen coordinates; drawWorld draws the sprite and its explosion here
     * without any translation.
     */
    Rect camera_;
    /**
     * Submarine rectangle in map coordinates. moveCamera rebuilds it from camera_, and every
     * collision test against walls, enemies, shots and pickups uses it.
     */
    Rect playerRect_;
    int levelIndex_;
    /**
     * Velocity in pixels per tick. Every change clamps it to -2..2, and the sign of thrustX_ sets
     * facingLeft_ whenever it is not zero.
     */
    int thrustX_;
    int thrustY_;
    /**
     * Frame of the player's death explosion: -1 while alive, then 0 upward through the frames of
     * sprite sheet 37 until run switches to state 8.
     */
    int explosionFrame_;
    /**
     * Hull points from 0 to 100. applyDamage lowers them and starts the explosion when they reach
     * zero; power-up 55 restores them.
     */
    int hull_;
    /**
     * Energy from 0 to 100. Each weapon costs energy, and run adds one point back each time
     * energyRegenInterval_ ms have passed.
     */
    int energy_;
    /**
     * Milliseconds between energy refills: 100 at level start and 50 after power-up 58 is
     * collected.
     */
    private int energyRegenInterval_;
    int mines_;
    /**
     * Mine limit taken from the level. 0 means power-up 59 can raise mines_ up to 999, and the
     * briefing then prints no mine limit.
     */
    private int maxMines_;
    int missiles_;
    /**
     * Missile limit taken from the level, with the same meaning of 0 as maxMines_ (the cap becomes
     * 999 for power-up 57).
     */
    private int maxMissiles_;
    /**
     * Goal flags decoded from the level's goals bits in state 5. Every flag that is set must be
     * satisfied before run switches to state 9.
     */
    boolean mustKillEnemies_;
    boolean mustKillMonsters_;
    boolean mustExploreAll_;
    /**
     * Set by power-up 56 and cleared by run 10 s later. While it is set, the fire key launches the
     * stronger kind 34 shot.
     */
    private boolean boostActive_;
    /**
     * Totals counted while loading: enemyTotal_ counts the even types 18 to 30 and monsterTotal_
     * counts type 43. Turrets 50 to 53 fall in neither, so destroying them never counts toward a
     * goal.
     */
    int enemyTotal_;
    int monsterTotal_;
    /**
     * Increased when an enemy's explosion finishes and it leaves enemies_; run compares these with
     * the totals for the kill goals.
     */
    int enemiesKilled_;
    int monstersKilled_;
    boolean facingLeft_;
    /**
     * Directions currently held. onKeyPressed sets them and onKeyReleased clears them one
     * direction at a time; while they are held, run adds a thrust step every 900 ms.
     */
    private boolean keyUpHeld_;
    private boolean keyDownHeld_;
    private boolean keyLeftHeld_;
    private boolean keyRightHeld_;
    /**
     * Live projectiles of both sides. frame_ -1 means flying, and 0 upward counts the frames of
     * the impact explosion until run removes the projectile.
     */
    Vector bullets_ = new Vector();
    /**
     * explosionFrame_ -1 means alive; 0 and up is the death explosion frame
     */
    private Vector enemies_ = new Vector();
    /**
     * Type 60 tiles not yet visited. Each is removed when the submarine touches it, and the
     * explore goal needs the vector to be empty.
     */
    Vector explorePoints_ = new Vector();
    /**
     * Uncollected power-up tiles of types 55 to 59, taken out of the level's unit layer in state 5
     * and drawn separately by drawWorld.
     */
    private Vector powerUps_ = new Vector();
    /**
     * Scene shown behind the briefing text, loaded from the map named "0". Both its layers are
     * drawn in state 4, and its units are animated by run.
     */
    static MapData briefingMap_;
    TileMap map_;
    /**
     * The loop that is currently running. The constructor sets it, and the teardown at the end of
     * run clears it before the menu is shown.
     */
    static GameLoop instance_;
    /**
     * Time sampled at the start of each simulation tick. This field and the last-* timestamps are
     * static, so they keep their values from one level and one GameLoop to the next.
     */
    private static long now_;
    private static long lastCollisionCheck_ = 0L;
    private static long lastSteerUpdate_ = 0L;
    private static long lastEnergyRegen_ = 0L;
    private static long boostStartTime_ = 0L;
    /**
     * Number of pixels the submarine has been lowered in the briefing scene; run adds one per
     * briefing tick and state 5 resets it.
     */
    static int introTick_;
    /**
     * Briefing text wrapped to the screen width. paint shows linesPerPage_ lines at a time, and
     * briefingPage_ selects which block of lines is shown.
     */
    static Vector briefingLines_;
    static int briefingPage_;
    static int linesPerPage_ = 4;
    /**
     * Counts from 0 to 5 and wraps, advancing once per simulation tick.
     */
    static int animPhase_ = 0;
    /**
     * Screen positions of the three explosion sprites drawn over the submarine. drawWorld picks
     * them at random while explosionFrame_ is 0.
     */
    int[] explosionXs_ = new int[3];
    int[] explosionYs_ = new int[3];
    /**
     * Holds the time play started while the mission runs. run replaces it with the elapsed play
     * time in ms on completion, and formatElapsedTime shows that value.
     */
    private long missionStartTime_;
    /**
     * Weapon-use counters, reset when play starts in state 6 and increased by onKeyPressed each
     * time a shot, missile or mine is launched.
     */
    int missilesFired_;
    int torpedoesFired_;
    int minesLaid_;
    
    /**
     * Sets the viewport to the full screen and starts in state 0. callSerially queues run to be
     * called later, serialised with key and paint events, so ticks never interleave with the key
     * handlers or paint.
     */
    GameLoop(final GameScreen screen, final int levelIndex) {
        this.screen_ = screen;
        this.viewport_ = new Rect();
        this.viewport_.left_ = 0;
        this.viewport_.top_ = 0;
        this.viewport_.rectWidth_ = this.screen_.getWidth();
        this.viewport_.rectHeight_ = this.screen_.getHeight();
        this.camera_ = new Rect();
        this.playerRect_ = new Rect();
        this.levelIndex_ = levelIndex;
        this.state_ = 0;
        Display.getDisplay(GameMidlet.instance).callSerially(this);
        GameLoop.instance_ = this;
    }
    
    /**
     * drops every reference to level data so the level can be collected. After this,
     * briefingMap_ and GameMidlet.level_ are null until state 5 loads them again
     */
    private void clearLevelState() {
        this.bullets_.removeAllElements();
        this.enemies_.removeAllElements();
        this.explorePoints_.removeAllElements();
        this.powerUps_.removeAllElements();
        this.map_ = null;
        GameLoop.briefingMap_ = null;
        GameMidlet.level_ = null;
        // The level's vectors, tile map and both MapData references are released first, so this
        // collection can reclaim the previous level before the next one is loaded.
        System.gc();
    }
    
    /**
     * Performs one tick and then queues itself again. State 1, or an exception thrown anywhere in
     * a tick, skips the re-queue and falls through to the teardown at the end, which ends the
     * chain.
     */
    public final void run() {
        try {
            if (this.state_ != 1) {
                // Start of the frame, used at the end of the tick to pad the tick to 30 ms.
                final long currentTimeMillis = System.currentTimeMillis();
                switch (this.state_) {
                    case 4: {
                        // Briefing tick: lowers the submarine by one pixel and moves each animated
                        // unit of the briefing scene on one frame, wrapping to 0 after frameCount_
                        // - 1. Empty slots in the unit list are skipped.
                        ++GameLoop.introTick_;
                        final UnitList list = (UnitList)GameLoop.briefingMap_.layers[1];
                        for (int i = 0; i < list.items_.length; ++i) {
                            final Tile tile;
                            if ((tile = list.items_[i]) != null && tile.animated_) {
                                tile.frame_ = ((tile.frame_ < tile.frameCount_ - 1) ? (tile.frame_ + 1) : 0);
                            }
                        }
                        break;
                    }
                    // States 8 and 9 share the play tick, so enemies, shots and explosions keep
                    // moving behind the end-of-mission bar. Steering and camera movement only
                    // happen in state 2.
                    case 2:
                    case 8:
                    case 9: {
                        now_ = System.currentTimeMillis();
                        if (++GameLoop.animPhase_ == 6) {
                            GameLoop.animPhase_ = 0;
                        }
                        // Adds at most one energy point per tick, and only after more than
                        // energyRegenInterval_ ms. With ticks of about 30 ms and the default 100
                        // ms, a refill lands roughly every fourth tick.
                        if (now_ - lastEnergyRegen_ > this.energyRegenInterval_) {
                            this.energy_ = Math.min(100, this.energy_ + 1);
                            lastEnergyRegen_ = now_;
                        }
                        // The boost lasts a little over 10 s from the moment power-up 56 was
                        // collected.
                        if (this.boostActive_ && now_ - boostStartTime_ > 10000L) {
                            this.boostActive_ = false;
                            boostStartTime_ = now_;
                        }
                        // Each held direction adds another thrust step every 900 ms, on top of the
                        // immediate step that onKeyPressed gives on the press. Holding right from
                        // rest gives 1 at the press, 2 at the next steering update, and then stays
                        // at 2.
                        if (now_ - lastSteerUpdate_ > 900L && this.state_ == 2) {
                            if (this.keyRightHeld_) {
                                this.thrustX_ = Math.min(this.thrustX_ + 1, 2);
                            }
                            if (this.keyLeftHeld_) {
                                this.thrustX_ = Math.max(this.thrustX_ - 1, -2);
                            }
                            if (this.thrustX_ != 0) {
                                this.facingLeft_ = (this.thrustX_ < 0);
                            }
                            if (this.keyDownHeld_) {
                                this.thrustY_ = Math.min(this.thrustY_ + 1, 2);
                            }
                            if (this.keyUpHeld_) {
                                this.thrustY_ = Math.max(this.thrustY_ - 1, -2);
                            }
                            lastSteerUpdate_ = now_;
                        }
                        // While alive, the submarine moves by its thrust. While dying, the
                        // explosion advances one frame per tick; after the last frame (frameCount_
                        // - 1), explosionFrame_ goes back to -1 and state 8 shows the wreck
                        // screen.
                        if (this.explosionFrame_ == -1) {
                            if (this.state_ == 2) {
                                this.moveCamera(this.thrustX_, this.thrustY_);
                            }
                        }
                        else {
                            final SpriteSheet explosionSheet = GameMidlet.sprites_.images_[37];
                            if (this.explosionFrame_ < explosionSheet.frameCount_ - 1) {
                                ++this.explosionFrame_;
                            }
                            else {
                                this.explosionFrame_ = -1;
                                this.state_ = 8;
                            }
                        }
                        // Flying projectiles move on their own: mines (36) sink 3 px per tick,
                        // missiles (35) rise 3, and every other kind moves by (dx_, dy_).
                        // Exploding projectiles drift with whatever they hit.
                        final Enumeration elements = this.bullets_.elements();
                        while (elements.hasMoreElements()) {
                            final Projectile projectile = (Projectile)elements.nextElement();
                            if (projectile.frame_ == -1) {
                                if (projectile.kind_ == 36) {
                                    projectile.rect_.top_ += 3;
                                }
                                else if (projectile.kind_ == 35) {
                                    projectile.rect_.top_ -= 3;
                                }
                                else {
                                    projectile.rect_.left_ += projectile.dx_;
                                    projectile.rect_.top_ += projectile.dy_;
                                }
                            }
                            else if (projectile.attached_) {
                                // an exploding shot that hit the player moves along with the submarine
                                if (projectile.kind_ == 36) {
                                    projectile.rect_.top_ += GameLoop.instance_.thrustY_;
                                }
                                else if (projectile.kind_ == 35) {
                                    projectile.rect_.top_ -= GameLoop.instance_.thrustY_;
                                }
                                else {
                                    projectile.rect_.left_ += GameLoop.instance_.thrustX_;
                                }
                            }
                            else if (projectile.target != null) {
                                if (projectile.kind_ == 36) {
                                    projectile.rect_.top_ += projectile.target.offsetY_;
                                }
                                else if (projectile.kind_ == 35) {
                                    projectile.rect_.top_ -= projectile.target.offsetY_;
                                }
                                else {
                                    projectile.rect_.left_ += projectile.target.offsetX_;
                                }
                            }
                            // A projectile leaving the level's pixel area is dropped whether it is
                            // flying or exploding.
                            if (projectile.rect_.right() <= 0 || projectile.rect_.top_ <= 0 || projectile.rect_.left_ >= GameMidlet.level_.width || projectile.rect_.top_ >= GameMidlet.level_.height) {
                                this.bullets_.removeElement(projectile);
                            }
                            else {
                                // Flying shots need no more work here. Exploding ones advance one
                                // frame per tick and are removed once frame_ has reached
                                // frameCount_.
                                if (projectile.frame_ == -1) {
                                    continue;
                                }
                                final SpriteSheet spriteSheet = GameMidlet.sprites_.images_[37];
                                if (projectile.frame_ < spriteSheet.frameCount_) {
                                    ++projectile.frame_;
                                }
                                else {
                                    this.bullets_.removeElement(projectile);
                                }
                            }
                        }
                        final Enumeration elements2 = this.enemies_.elements();
                        while (elements2.hasMoreElements()) {
                            final EntityState entityState = (EntityState)elements2.nextElement();
                            // damaged_ keeps the health bar visible; it is cleared 3 s after the
                            // enemy was last hit.
                            if (entityState.damaged_ && now_ - entityState.lastHitTime_ > 3000L) {
                                entityState.damaged_ = false;
                            }
                            if (entityState.explosionFrame_ == -1) {
                                final long nowMillis = System.currentTimeMillis();
                                // The distance is taken between the enemy's centre and the
                                // submarine's centre. A value below 100 counts as near, and only
                                // enemies near the player shoot.
                                final boolean playerNear = GameMidlet.chebyshevDistance(entityState.unit_.bounds_.centerX(), entityState.unit_.bounds_.centerY(), GameLoop.instance_.playerRect_.centerX(), GameLoop.instance_.playerRect_.centerY()) < 100;
                                // types 50 to 53 are fixed turrets firing diagonally from one corner
                                if (entityState.unit_.type_ == 50 || entityState.unit_.type_ == 51 || entityState.unit_.type_ == 52 || entityState.unit_.type_ == 53) {
                                    // A turret fires at most once every 7 s, and only in state 2
                                    // while the player is near. Turrets never move.
                                    if (!playerNear || GameLoop.instance_.state_ != 2 || nowMillis - entityState.lastShotTime_ <= 7000L) {
                                        continue;
                                    }
                                    int dirX = 0;
                                    int dirY = 0;
                                    int shotX = -100;
                                    int shotY = -100;
                                    // Each turret type fires from one corner: 50 fires up-left
                                    // from the top-left corner, 51 up-right from the top-right, 52
                                    // down-right from the bottom-right, and 53 down-left from the
                                    // bottom-left. Only these four types reach this switch.
                                    switch (entityState.unit_.type_) {
                                        case 50: {
                                            dirY = -1;
                                            dirX = -1;
                                            shotX = entityState.unit_.bounds_.left_;
                                            shotY = entityState.unit_.bounds_.top_;
                                            break;
                                        }
                                        case 51: {
                                            dirX = 1;
                                            dirY = -1;
                                            shotX = entityState.unit_.bounds_.right();
                                            shotY = entityState.unit_.bounds_.top_;
                                            break;
                                        }
                                        case 52: {
                                            dirY = 1;
                                            dirX = 1;
                                            shotX = entityState.unit_.bounds_.right();
                                            shotY = entityState.unit_.bounds_.bottom();
                                            break;
                                        }
                                        case 53: {
                                            dirX = -1;
                                            dirY = 1;
                                            shotX = entityState.unit_.bounds_.left_;
                                            shotY = entityState.unit_.bounds_.bottom();
                                            break;
                                        }
                                    }
                                    // the shot kind selects the projectile image and the damage
                                    // on impact
                                    final Projectile shot = new Projectile(false, entityState.shotKind_, dirX, dirY, shotX, shotY);
                                    GameLoop.instance_.bullets_.addElement(shot);
                                    entityState.lastShotTime_ = nowMillis;
                                }
                                else {
                                    // A moving enemy steps by its offset each tick, and bounds_
                                    // and hitBox_ are moved together so drawing and hit tests stay
                                    // aligned.
                                    entityState.unit_.bounds_.left_ += entityState.offsetX_;
                                    entityState.unit_.bounds_.top_ += entityState.offsetY_;
                                    entityState.unit_.hitBox_.left_ += entityState.offsetX_;
                                    entityState.unit_.hitBox_.top_ += entityState.offsetY_;
                                    // If the step lands on a wall tile, it is undone and both
                                    // offsets are negated. The enemy therefore patrols back and
                                    // forth between obstacles along its direction of travel.
                                    if (GameLoop.instance_.findUnitsOverlapping(entityState.unit_.bounds_, GameLoop.instance_.map_).size() > 0) {
                                        entityState.unit_.bounds_.left_ -= entityState.offsetX_;
                                        entityState.unit_.bounds_.top_ -= entityState.offsetY_;
                                        entityState.unit_.hitBox_.left_ -= entityState.offsetX_;
                                        entityState.unit_.hitBox_.top_ -= entityState.offsetY_;
                                        entityState.offsetX_ = -entityState.offsetX_;
                                        entityState.offsetY_ = -entityState.offsetY_;
                                    }
                                    // The map-edge test runs on the position left after any wall
                                    // bounce, and bounces the enemy the same way, keeping it
                                    // inside the map's pixel area.
                                    if (entityState.unit_.bounds_.left_ < 0 || entityState.unit_.bounds_.top_ < 0 || entityState.unit_.bounds_.right() > GameLoop.instance_.map_.pixelWidth || entityState.unit_.bounds_.bottom() > GameLoop.instance_.map_.pixelHeight) {
                                        entityState.unit_.bounds_.left_ -= entityState.offsetX_;
                                        entityState.unit_.bounds_.top_ -= entityState.offsetY_;
                                        entityState.unit_.hitBox_.left_ -= entityState.offsetX_;
                                        entityState.unit_.hitBox_.top_ -= entityState.offsetY_;
                                        entityState.offsetX_ = -entityState.offsetX_;
                                        entityState.offsetY_ = -entityState.offsetY_;
                                    }
                                    // shotKind_ -1 marks an enemy that never shoots
                                    if (entityState.shotKind_ == -1 || GameLoop.instance_.state_ != 2 || !playerNear || nowMillis - entityState.lastShotTime_ <= 2000L) {
                                        continue;
                                    }
                                    // A moving enemy fires at most once every 2 s. When
                                    // GameMidlet.randomInt(10) is not above 0, the shot is
                                    // skipped, but lastShotTime_ still resets, so the enemy waits
                                    // another full 2 s.
                                    if (GameMidlet.randomInt(10) > 0) {
                                        // Fires horizontally at 4 px per tick, at the enemy's
                                        // vertical centre. The shot goes left from the left edge
                                        // when the enemy is moving left or standing still and
                                        // facing_ is 4 or less; otherwise it goes right from the
                                        // right edge.
                                        final Projectile shot = new Projectile(false, entityState.shotKind_, (entityState.offsetX_ <= 0 && entityState.unit_.facing_ <= 4) ? -4 : 4, 0, (entityState.offsetX_ <= 0 && entityState.unit_.facing_ <= 4) ? entityState.unit_.bounds_.left_ : entityState.unit_.bounds_.right(), entityState.unit_.bounds_.centerY());
                                        GameLoop.instance_.bullets_.addElement(shot);
                                    }
                                    entityState.lastShotTime_ = nowMillis;
                                }
                            }
                            else {
                                // keeps counting past the frames that draw the enemy sprite (see
                                // explosionFrame_ < 3 in drawWorld). Removal happens after frameCount_
                                final SpriteSheet spriteSheet = GameMidlet.sprites_.images_[37];
                                if (entityState.explosionFrame_ < spriteSheet.frameCount_) {
                                    ++entityState.explosionFrame_;
                                }
                                else {
                                    this.enemies_.removeElement(entityState);
                                    // Kills are counted only when the explosion ends, using the
                                    // same type split as the totals in state 5, so turrets count
                                    // toward neither goal.
                                    if (entityState.unit_.type_ == 43) {
                                        ++this.monstersKilled_;
                                    }
                                    else if (entityState.unit_.type_ != 50 && entityState.unit_.type_ != 51 && entityState.unit_.type_ != 52 && entityState.unit_.type_ != 53) {
                                        ++this.enemiesKilled_;
                                    }
                                }
                            }
                        }
                        // Collisions are resolved once per 300 ms rather than on every tick. The
                        // timestamp is stamped only after all of the passes below have run.
                        if (now_ - GameLoop.lastCollisionCheck_ > 300L) {
                            if (this.state_ == 2) {
                                // Wall contact steps the submarine back by one tick of thrust,
                                // stops it, and costs 10 hull per wall tile touched. Overlapping
                                // two wall tiles, for example, costs 20.
                                final Vector wallHits = this.findUnitsOverlapping(this.playerRect_, this.map_);
                                if (wallHits.size() > 0) {
                                    this.moveCamera(-this.thrustX_, -this.thrustY_);
                                    this.thrustX_ = 0;
                                    this.thrustY_ = 0;
                                    this.applyDamage(wallHits.size() * 10);
                                }
                                final Enumeration elements3 = this.explorePoints_.elements();
                                while (elements3.hasMoreElements()) {
                                    final Tile point = (Tile)elements3.nextElement();
                                    if (this.playerRect_.intersects(point.bounds_)) {
                                        this.explorePoints_.removeElement(point);
                                    }
                                }
                                // Power-ups take effect and vanish on touch. 57 and 59 add 10
                                // missiles or mines, capped by the level limit or by 999 when the
                                // limit is 0; 8 missiles with a limit of 15 become 15. 58 shortens
                                // energy regeneration to 50 ms, 56 starts the 10 s boost, and 55
                                // repairs 50 hull up to 100.
                                final Enumeration elements4 = this.powerUps_.elements();
                                while (elements4.hasMoreElements()) {
                                    final Tile powerUp = (Tile)elements4.nextElement();
                                    if (this.playerRect_.intersects(powerUp.bounds_)) {
                                        switch (powerUp.type_) {
                                            case 57: {
                                                this.missiles_ = Math.min(this.missiles_ + 10, (this.maxMissiles_ > 0) ? this.maxMissiles_ : 999);
                                                break;
                                            }
                                            case 59: {
                                                this.mines_ = Math.min(this.mines_ + 10, (this.maxMines_ > 0) ? this.maxMines_ : 999);
                                                break;
                                            }
                                            case 58: {
                                                this.energyRegenInterval_ = 50;
                                                break;
                                            }
                                            case 56: {
                                                this.boostActive_ = true;
                                                GameLoop.boostStartTime_ = System.currentTimeMillis();
                                                break;
                                            }
                                            case 55: {
                                                this.hull_ = Math.min(100, this.hull_ + 50);
                                                break;
                                            }
                                        }
                                        this.powerUps_.removeElement(powerUp);
                                    }
                                }
                            }
                            // Enemy collisions are tested in states 8 and 9 as well, but ramming
                            // the player needs state 2. Shots still in flight can therefore keep
                            // destroying enemies after the player's death or victory.
                            final Enumeration elements5 = this.enemies_.elements();
                            while (elements5.hasMoreElements()) {
                                final EntityState enemy = (EntityState)elements5.nextElement();
                                Rect frontBox = null;
                                // type 43 is also vulnerable through a 29 pixel wide strip at one end, chosen by its direction
                                if (enemy.unit_.type_ == 43) {
                                    // frontBox is the right-most 29 px of the monster when it
                                    // moves left (offsetX_ < 0), and the left-most 29 px
                                    // otherwise.
                                    frontBox = new Rect();
                                    if (enemy.offsetX_ < 0) {
                                        frontBox.left_ = enemy.unit_.bounds_.right() - 29;
                                    }
                                    else {
                                        frontBox.left_ = enemy.unit_.bounds_.left_;
                                    }
                                    frontBox.top_ = enemy.unit_.bounds_.top_;
                                    frontBox.rectWidth_ = 29;
                                    frontBox.rectHeight_ = enemy.unit_.bounds_.rectHeight_;
                                }
                                if (enemy.explosionFrame_ == -1) {
                                    // Ramming costs the player 10 hull, backs the submarine off by
                                    // one step of thrust and stops it, and costs the enemy 5.
                                    // continue skips the shot tests for this enemy in this pass.
                                    if (this.state_ == 2 && (enemy.unit_.hitBox_.intersects(this.playerRect_) || (enemy.unit_.type_ == 43 && frontBox.intersects(this.playerRect_)))) {
                                        this.applyDamage(10);
                                        this.moveCamera(-this.thrustX_, -this.thrustY_);
                                        this.thrustX_ = 0;
                                        this.thrustY_ = 0;
                                        enemy.takeDamage(5);
                                        continue;
                                    }
                                    final Enumeration elements6 = this.bullets_.elements();
                                    while (elements6.hasMoreElements()) {
                                        final Projectile projectile = (Projectile)elements6.nextElement();
                                        // Any flying shot touching the enemy starts its explosion
                                        // and is pinned to the enemy through target, including
                                        // enemy shots. Only player shots deal damage: 25 for kind
                                        // 33, 45 for the boosted kind 34, 65 for missile kind 35
                                        // and 125 for mine kind 36.
                                        if (projectile.frame_ == -1 && (projectile.rect_.intersects(enemy.unit_.hitBox_) || (enemy.unit_.type_ == 43 && projectile.rect_.intersects(frontBox)))) {
                                            projectile.frame_ = 0;
                                            projectile.target = enemy;
                                            if (projectile.playerOwned_) {
                                                switch (projectile.kind_) {
                                                    case 33: {
                                                        enemy.takeDamage(25);
                                                        break;
                                                    }
                                                    case 34: {
                                                        enemy.takeDamage(45);
                                                        break;
                                                    }
                                                    case 35: {
                                                        enemy.takeDamage(65);
                                                        break;
                                                    }
                                                    case 36: {
                                                        enemy.takeDamage(125);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Shots still flying after the enemy pass are tested against walls
                            // first and then against the submarine. A shot stopped by a wall
                            // cannot also hit the player in the same pass.
                            final Enumeration elements7 = this.bullets_.elements();
                            while (elements7.hasMoreElements()) {
                                final Projectile projectile = (Projectile)elements7.nextElement();
                                if (projectile.frame_ == -1) {
                                    final Vector hitTiles = this.findUnitsOverlapping(projectile.rect_, this.map_);
                                    if (hitTiles.size() > 0) {
                                        projectile.frame_ = 0;
                                        final Enumeration elements8 = hitTiles.elements();
                                        while (elements8.hasMoreElements()) {
                                            final Tile tile = (Tile)elements8.nextElement();
                                            // breakable walls: 15 -> 16 -> 17 -> removed
                                            switch (tile.type_) {
                                                case 15: {
                                                    tile.type_ = 16;
                                                    tile.update();
                                                    break;
                                                }
                                                case 16: {
                                                    tile.type_ = 17;
                                                    tile.update();
                                                    break;
                                                }
                                                case 17: {
                                                    // A kind 17 wall is removed by clearing its grid
                                                    // cell. The cell is found by dividing the tile's map
                                                    // position by the tile size, so a tile at (48, 32)
                                                    // with 16 px tiles clears row 2, column 3.
                                                    this.map_.tiles[tile.bounds_.top_ / this.map_.tileHeight_][tile.bounds_.left_ / this.map_.tileWidth_] = null;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    else if (this.state_ == 2 && projectile.frame_ == -1 && projectile.rect_.intersects(this.playerRect_)) {
                                        projectile.frame_ = 0;
                                        projectile.attached_ = true;
                                        if (!projectile.playerOwned_) {
                                            switch (projectile.kind_) {
                                                case 19: {
                                                    this.applyDamage(15);
                                                    break;
                                                }
                                                case 21: {
                                                    this.applyDamage(20);
                                                    break;
                                                }
                                                case 23: {
                                                    this.applyDamage(25);
                                                    break;
                                                }
                                                case 25: {
                                                    this.applyDamage(30);
                                                    break;
                                                }
                                                case 27: {
                                                    this.applyDamage(30);
                                                    break;
                                                }
                                                case 29: {
                                                    this.applyDamage(35);
                                                    break;
                                                }
                                                case 31: {
                                                    this.applyDamage(40);
                                                    break;
                                                }
                                                case 54: {
                                                    this.applyDamage(50);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            GameLoop.lastCollisionCheck_ = now_;
                        }
                        // Every goal flag that is set must hold. With no flag set at all, the
                        // mission completes on the first simulation tick. The check also runs in
                        // state 8, so a goal met while the wreck is shown still switches the game
                        // to 9.
                        boolean complete = true;
                        if (this.mustKillEnemies_) {
                            complete = (this.enemiesKilled_ == this.enemyTotal_);
                        }
                        if (complete && this.mustKillMonsters_) {
                            complete = (this.monstersKilled_ == this.monsterTotal_);
                        }
                        if (complete && this.mustExploreAll_) {
                            complete = (this.explorePoints_.size() == 0);
                        }
                        if (complete && this.state_ != 9) {
                            this.state_ = 9;
                            // missionStartTime_ becomes the elapsed play time in ms. This happens
                            // only once, because the state 9 test above prevents a repeat.
                            this.missionStartTime_ = System.currentTimeMillis() - this.missionStartTime_;
                        }
                        break;
                    }
                    // Level load. The right-facing images and the background from the previous
                    // play are dropped first, so their memory can be reclaimed along with the old
                    // level before the new one is read.
                    case 5: {
                        this.screen_.boostTorpedoRight_ = null;
                        this.screen_.torpedoRight_ = null;
                        this.screen_.monsterRight_ = null;
                        this.screen_.submarineRight_ = null;
                        this.screen_.enemy20Right_ = null;
                        this.screen_.enemy18Right_ = null;
                        this.screen_.enemy24Right_ = null;
                        this.screen_.enemy22Right_ = null;
                        this.screen_.enemy30Right_ = null;
                        this.screen_.enemy28Right_ = null;
                        this.screen_.enemy26Right_ = null;
                        this.screen_.shot21Right_ = null;
                        this.screen_.shot19Right_ = null;
                        this.screen_.shot25Right_ = null;
                        this.screen_.shot23Right_ = null;
                        this.screen_.shot31Right_ = null;
                        this.screen_.shot29Right_ = null;
                        this.screen_.shot27Right_ = null;
                        this.screen_.backgroundImage_ = null;
                        GameLoop.introTick_ = 0;
                        this.enemyTotal_ = 0;
                        this.monsterTotal_ = 0;
                        this.thrustY_ = 0;
                        this.thrustX_ = 0;
                        this.clearLevelState();
                        // Briefing scene from map "0". Its animated units start at random frames,
                        // so they do not all move in step.
                        final UnitList menuUnits = (UnitList)(GameLoop.briefingMap_ = new MapData("0")).layers[1];
                        for (int j = 0; j < menuUnits.items_.length; ++j) {
                            final Tile tile;
                            if ((tile = menuUnits.items_[j]).animated_) {
                                tile.frame_ = GameMidlet.randomByte(tile.frameCount_ - 1);
                            }
                        }
                        // Indexes below the number of built-in names load the level named by index
                        // + 1; higher indexes read a stored custom level from the "YS_L" record
                        // store.
                        if (this.levelIndex_ < GameMenu.levelNames.length) {
                            GameMidlet.level_ = new MapData("" + (this.levelIndex_ + 1));
                        }
                        else {
                            RecordStore recordStore = null;
                            try {
                                recordStore = RecordStore.openRecordStore("YS_L", false);
                                // custom levels follow the built-in ones, starting at record id 2
                                final int recordId = this.levelIndex_ - GameMenu.levelNames.length + 2;
                                GameMidlet.level_ = new MapData(new ByteArrayInputStream(recordStore.getRecord(recordId)));
                            }
                            catch (Exception ex) {}
                            finally {
                                try {
                                    if (recordStore != null) {
                                        recordStore.closeRecordStore();
                                    }
                                }
                                catch (Exception ex2) {}
                            }
                        }
                        this.map_ = (TileMap)GameMidlet.level_.layers[0];
                        final UnitList levelUnits = (UnitList)GameMidlet.level_.layers[1];
                        // Sorts the level's units. Enemies and turrets move into enemies_ and
                        // their slots are cleared; type 32 places the submarine; power-ups move
                        // into powerUps_; explore points are added to explorePoints_ but also kept
                        // in the layer. Every other animated unit gets a random starting frame.
                        for (int k = 0; k < levelUnits.items_.length; ++k) {
                            final Tile tile = levelUnits.items_[k];
                            if (tile.type_ == 18 || tile.type_ == 20 || tile.type_ == 22 || tile.type_ == 24 || tile.type_ == 26 || tile.type_ == 28 || tile.type_ == 30 || tile.type_ == 50 || tile.type_ == 51 || tile.type_ == 52 || tile.type_ == 53 || tile.type_ == 43) {
                                if (tile.type_ == 43) {
                                    ++this.monsterTotal_;
                                }
                                else if (tile.type_ != 50 && tile.type_ != 51 && tile.type_ != 52 && tile.type_ != 53) {
                                    ++this.enemyTotal_;
                                }
                                final EntityState e = new EntityState(tile);
                                this.enemies_.addElement(e);
                                levelUnits.items_[k] = null;
                            }
                            else if (tile.type_ == 32) {
                                // start position of the submarine
                                this.camera_.left_ = this.cameraBounds_.centerX() - this.camera_.rectWidth_ / 2;
                                this.camera_.top_ = this.cameraBounds_.centerY() - this.camera_.rectHeight_ / 2;
                                this.mapOffsetX_ = -tile.bounds_.left_ + this.camera_.left_;
                                if (this.mapOffsetX_ > 0) {
                                    this.mapOffsetX_ = 0;
                                    this.camera_.left_ = tile.bounds_.left_;
                                }
                                this.mapOffsetY_ = -tile.bounds_.top_ + this.camera_.top_;
                                if (this.mapOffsetY_ > 0) {
                                    this.mapOffsetY_ = 0;
                                    this.camera_.top_ = tile.bounds_.top_;
                                }
                                levelUnits.items_[k] = null;
                            }
                            else if (tile.type_ == 55 || tile.type_ == 56 || tile.type_ == 57 || tile.type_ == 58 || tile.type_ == 59) {
                                this.powerUps_.addElement(tile);
                                levelUnits.items_[k] = null;
                            }
                            else if (tile.type_ == 60) {
                                this.explorePoints_.addElement(tile);
                            }
                            else if (tile.animated_) {
                                tile.frame_ = GameMidlet.randomByte(tile.frameCount_ - 1);
                            }
                            // update runs on every unit, including those just taken out of the
                            // layer, which are still referenced by tile.
                            tile.update();
                        }
                        System.gc();
                        this.boostActive_ = false;
                        // Resets the player to full hull and energy, the default regeneration
                        // interval, alive, not moving and facing right.
                        this.hull_ = 100;
                        this.energy_ = 100;
                        this.energyRegenInterval_ = 100;
                        this.explosionFrame_ = -1;
                        this.thrustX_ = 0;
                        this.thrustY_ = 0;
                        this.facingLeft_ = false;
                        // goals bits 0, 1 and 2 are the three goals
                        this.mines_ = (this.maxMines_ = GameMidlet.level_.mineAllowance);
                        this.missiles_ = (this.maxMissiles_ = GameMidlet.level_.missileAllowance);
                        this.mustKillEnemies_ = ((GameMidlet.level_.goals & 0x1) == 0x1);
                        this.mustKillMonsters_ = ((GameMidlet.level_.goals & 0x2) == 0x2);
                        this.mustExploreAll_ = ((GameMidlet.level_.goals & 0x4) == 0x4);
                        // Briefing text: one sentence per active goal and per non-zero weapon
                        // limit, followed by the control help. " \n " separates the sentences for
                        // wrapText.
                        final StringBuffer sb = new StringBuffer();
                        if (this.mustKillEnemies_) {
                            sb.append("KILL ALL ENEMIES. \n ");
                        }
                        if (this.mustKillMonsters_) {
                            sb.append("KILL ALL MONSTERS. \n ");
                        }
                        if (this.mustExploreAll_) {
                            sb.append("EXPLORE ALL POINTS. \n ");
                        }
                        if (this.maxMines_ != 0) {
                            sb.append("USE MAX ");
                            sb.append(this.maxMines_);
                            sb.append("MINE/S. \n ");
                        }
                        if (this.maxMissiles_ != 0) {
                            sb.append("USE MAX ");
                            sb.append(this.maxMissiles_);
                            sb.append("MISSILE/S. \n ");
                        }
                        sb.append("KEYS FOR CONTROL SUBMARINE ARE 1, 2, 3, 4, 6, 7, 8, 9. KEY 5 IS FOR SHOT. KEY * IS FOR MISSILE. KEY 0 IS FOR BOMB.");
                        // wrapText splits the text into lines that fit the screen width. Paging
                        // starts at the first block of lines, and the kill counters are reset
                        // before the briefing begins.
                        GameLoop.briefingLines_ = GameMidlet.wrapText(sb.toString(), this.screen_.getWidth());
                        GameLoop.briefingPage_ = 0;
                        this.monstersKilled_ = 0;
                        this.enemiesKilled_ = 0;
                        this.state_ = 4;
                        break;
                    }
                    // Loads the right-facing sprites for the submarine, monster, torpedoes,
                    // enemies and enemy shots, which state 5 released.
                    case 6: {
                        this.screen_.submarineRight_ = GameMidlet.sprites_.getImage(75);
                        this.screen_.monsterRight_ = GameMidlet.sprites_.getImage(78);
                        this.screen_.torpedoRight_ = GameMidlet.sprites_.getImage(76);
                        this.screen_.boostTorpedoRight_ = GameMidlet.sprites_.getImage(77);
                        this.screen_.enemy18Right_ = GameMidlet.sprites_.getImage(62);
                        this.screen_.shot19Right_ = GameMidlet.sprites_.getImage(19);
                        this.screen_.enemy20Right_ = GameMidlet.sprites_.getImage(63);
                        this.screen_.shot21Right_ = GameMidlet.sprites_.getImage(64);
                        this.screen_.enemy22Right_ = GameMidlet.sprites_.getImage(65);
                        this.screen_.shot23Right_ = GameMidlet.sprites_.getImage(66);
                        this.screen_.enemy24Right_ = GameMidlet.sprites_.getImage(67);
                        this.screen_.shot25Right_ = GameMidlet.sprites_.getImage(68);
                        this.screen_.enemy26Right_ = GameMidlet.sprites_.getImage(69);
                        this.screen_.shot27Right_ = GameMidlet.sprites_.getImage(70);
                        this.screen_.enemy28Right_ = GameMidlet.sprites_.getImage(71);
                        this.screen_.shot29Right_ = GameMidlet.sprites_.getImage(72);
                        this.screen_.enemy30Right_ = GameMidlet.sprites_.getImage(73);
                        this.screen_.shot31Right_ = GameMidlet.sprites_.getImage(74);
                        this.screen_.backgroundImage_ = Image.createImage(this.cameraBounds_.rectWidth_, this.cameraBounds_.rectHeight_);
                        final Graphics graphics = this.screen_.backgroundImage_.getGraphics();
                        // background strip tiled in 32 pixel steps
                        for (int stripCount = this.cameraBounds_.rectWidth_ / 32 + 1, l = 0; l < stripCount; ++l) {
                            graphics.drawImage(GameMidlet.sprites_.getImage(49), l << 5, 0, 20);
                        }
                        // Play starts: the mission timer and weapon counters begin here, after the
                        // briefing, so the briefing time is not counted.
                        this.state_ = 2;
                        this.missionStartTime_ = System.currentTimeMillis();
                        this.missilesFired_ = 0;
                        this.torpedoesFired_ = 0;
                        this.minesLaid_ = 0;
                        break;
                    }
                }
                this.screen_.repaint();
                final long elapsed = System.currentTimeMillis() - currentTimeMillis;
                // Pads each tick to 30 ms: a tick that took 12 ms sleeps for 18 ms. Slower ticks
                // do not sleep.
                if (elapsed < 30L) {
                    try {
                        Thread.sleep(30L - elapsed);
                    }
                    catch (Exception ex3) {}
                }
                // Queues the next tick. Because callSerially is serialised with paint events, it
                // follows the repaint requested above.
                Display.getDisplay(GameMidlet.instance).callSerially(this);
                return;
            }
        }
        catch (Exception ex4) {}
        // Teardown reached from state 1 or from any exception. It releases the level, clears
        // instance_ and returns to the menu.
        this.clearLevelState();
        GameLoop.instance_ = null;
        GameMidlet.showMenu();
    }
    
    /**
     * Clears the screen to the background colour and draws by state; states without a case here,
     * such as 0 and 1, show only that colour.
     */
    final void paint(final Graphics graphics) {
        graphics.setColor(11, 34, 68);
        graphics.fillRect(this.viewport_.left_, this.viewport_.top_, this.viewport_.rectWidth_, this.viewport_.rectHeight_);
        switch (this.state_) {
            case 3:
            case 7:
            case 8:
            // States 3, 7, 8 and 9 draw the world and then fall through to the screen overlay.
            // States 5 and 6 show only the overlay while loading.
            case 9: {
                this.drawWorld(graphics);
            }
            // fall through
            case 5:
            case 6: {
                this.screen_.drawOverlay(graphics);
                break;
            }
            case 2: {
                this.drawWorld(graphics);
                break;
            }
            case 4: {
                final GameScreen gameScreen = this.screen_;
                // Each layer is drawn with the full screen as the clip, reset before each step
                // because drawVisible may change it.
                graphics.setClip(0, 0, gameScreen.getWidth(), gameScreen.getHeight());
                gameScreen.drawVisible(graphics, (UnitList)GameLoop.briefingMap_.layers[0]);
                graphics.setClip(0, 0, gameScreen.getWidth(), gameScreen.getHeight());
                gameScreen.drawVisible(graphics, (UnitList)GameLoop.briefingMap_.layers[1]);
                graphics.setClip(0, 0, gameScreen.getWidth(), gameScreen.getHeight());
                final Image image = GameMidlet.sprites_.getImage(32);
                // The submarine sprite is centred on x 54 and lowered from y 33 by introTick_
                // pixels, one more on each briefing tick.
                final int imageX = 54 - image.getWidth() / 2;
                final int imageY = 33 + GameLoop.introTick_;
                // striped line the submarine hangs from while it is lowered
                boolean black = true;
                for (int i = imageY; i > 33; --i) {
                    if (!black) {
                        graphics.setColor(128, 128, 128);
                    }
                    else {
                        graphics.setColor(0, 0, 0);
                    }
                    black = !black;
                    graphics.drawLine(54, i, 55, i);
                }
                graphics.drawImage(image, imageX, imageY, 20);
                int textY = gameScreen.hud_.top_ - (GameLoop.linesPerPage_ << 3);
                for (int j = 0; j < GameLoop.linesPerPage_ && GameLoop.briefingLines_.size() > GameLoop.linesPerPage_ * GameLoop.briefingPage_ + j; ++j) {
                    GameMidlet.drawTextCentered((String)GameLoop.briefingLines_.elementAt(GameLoop.linesPerPage_ * GameLoop.briefingPage_ + j), textY, graphics, gameScreen);
                    textY += 8;
                }
                graphics.setClip(0, 0, gameScreen.getWidth(), gameScreen.getHeight());
                graphics.setColor(29, 70, 109);
                // Bottom bar: the left label pages the text and the right label starts the
                // mission, matching the state 4 handling in onKeyPressed.
                graphics.fillRect(gameScreen.hud_.left_, gameScreen.hud_.top_ + 6, gameScreen.hud_.rectWidth_, gameScreen.hud_.rectHeight_);
                graphics.setColor(44, 76, 107);
                GameMidlet.drawTextLeft("dNEXT", gameScreen.hud_.top_ + 12, graphics);
                GameMidlet.drawTextRight("CONTINUEd", gameScreen.hud_.top_ + 12, graphics, gameScreen);
                break;
            }
        }
    }
    
    /**
     * Moves the submarine by (dx, dy) on each axis, either by moving camera_ on the screen or by
     * scrolling the map under it, then rebuilds playerRect_. At the outer edge of cameraBounds_
     * neither one moves.
     */
    private void moveCamera(final int dx, final int dy) {
        // the submarine moves inside the camera bounds; past cameraMin_ the map scrolls instead
        if (dx > 0) {
            if (this.camera_.right() >= this.cameraMin_.right()) {
                if (this.camera_.right() < this.cameraBounds_.right()) {
                    // The map scrolls only while it still has unseen area in that direction. With
                    // a level 640 wide and a play area 176 wide, scrolling stops at mapOffsetX_
                    // -464, and the submarine itself then moves on toward the edge of
                    // cameraBounds_.
                    if (-this.mapOffsetX_ < GameMidlet.level_.width - this.cameraBounds_.rectWidth_) {
                        this.mapOffsetX_ -= dx;
                    }
                    else {
                        this.camera_.left_ += dx;
                    }
                }
            }
            else {
                this.camera_.left_ += dx;
            }
        }
        if (dx < 0) {
            if (this.camera_.left_ <= this.cameraMin_.left_) {
                if (this.camera_.left_ > this.cameraBounds_.left_) {
                    // Moving left, the map scrolls back only while mapOffsetX_ is negative; once
                    // it reaches 0, the submarine itself moves toward the left edge of the play
                    // area.
                    if (this.mapOffsetX_ < 0) {
                        this.mapOffsetX_ -= dx;
                    }
                    else {
                        this.camera_.left_ += dx;
                    }
                }
            }
            else {
                this.camera_.left_ += dx;
            }
        }
        if (dy > 0) {
            if (this.camera_.bottom() >= this.cameraMin_.bottom()) {
                if (this.camera_.bottom() < this.cameraBounds_.bottom()) {
                    if (-this.mapOffsetY_ < GameMidlet.level_.height - this.cameraBounds_.rectHeight_) {
                        this.mapOffsetY_ -= dy;
                    }
                    else {
                        this.camera_.top_ += dy;
                    }
                }
            }
            else {
                this.camera_.top_ += dy;
            }
        }
        if (dy < 0) {
            if (this.camera_.top_ <= this.cameraMin_.top_) {
                if (this.camera_.top_ > this.cameraBounds_.top_) {
                    if (this.mapOffsetY_ < 0) {
                        this.mapOffsetY_ -= dy;
                    }
                    else {
                        this.camera_.top_ += dy;
                    }
                }
            }
            else {
                this.camera_.top_ += dy;
            }
        }
        // Converts the submarine to map coordinates. With camera_.left_ 76, mapOffsetX_ -224 and a
        // play area at left 0, playerRect_.left_ is 300.
        this.playerRect_.copyFrom(this.camera_);
        this.playerRect_.left_ -= this.mapOffsetX_ + this.cameraBounds_.left_;
        this.playerRect_.top_ -= this.mapOffsetY_ + this.cameraBounds_.top_;
    }
    
    /**
     * Damage that leaves hull above zero is subtracted, with a 150 ms vibration when the menu
     * option allows it. Any errors from the vibration call are ignored.
     */
    private void applyDamage(final int amount) {
        if (this.hull_ - amount > 0) {
            this.hull_ -= amount;
            if (GameMenu.vibration) {
                try {
                    Display.getDisplay(GameMidlet.instance).vibrate(150);
                }
                catch (Exception ex) {}
                return;
            }
            return;
        }
        // Lethal damage sets hull to 0. Hull 10 hit for 10, for example, is lethal, because the
        // remainder must be above zero to survive.
        this.hull_ = 0;
        // Only the first lethal hit starts the explosion; later hits leave its running frame
        // alone.
        if (this.explosionFrame_ == -1) {
            this.explosionFrame_ = 0;
        }
    }
    
    /**
     * Adds the tile in one grid cell if its hitBox_ overlaps rect. Cells outside the grid are
     * ignored, and contains keeps a tile seen through several probe points from being added twice.
     */
    private static void collectUnitsAt(final TileMap tileMap, final Vector vector, final Rect rect, final int column, final int row) {
        if (column < 0) {
            return;
        }
        if (row < 0) {
            return;
        }
        if (column >= tileMap.columns_) {
            return;
        }
        if (row >= tileMap.rows_) {
            return;
        }
        final Tile tile;
        if ((tile = tileMap.tiles[row][column]) != null && rect.intersects(tile.hitBox_) && !vector.contains(tile)) {
            vector.addElement(tile);
        }
    }
    
    /**
     * Collects wall tiles touching rect by probing the grid cells under its four corners. When
     * rect is wider or taller than one tile, the middles of its edges are probed too, so a rect
     * spanning three columns also checks the middle column. Java division truncates toward zero,
     * so a rect slightly left of x 0 still probes column 0.
     */
    final Vector findUnitsOverlapping(final Rect rect, final TileMap tileMap) {
        final Vector vector = new Vector();
        collectUnitsAt(tileMap, vector, rect, rect.left_ / tileMap.tileWidth_, rect.top_ / tileMap.tileHeight_);
        collectUnitsAt(tileMap, vector, rect, rect.right() / tileMap.tileWidth_, rect.top_ / tileMap.tileHeight_);
        collectUnitsAt(tileMap, vector, rect, rect.left_ / tileMap.tileWidth_, rect.bottom() / tileMap.tileHeight_);
        collectUnitsAt(tileMap, vector, rect, rect.right() / tileMap.tileWidth_, rect.bottom() / tileMap.tileHeight_);
        if (rect.rectWidth_ > tileMap.tileWidth_) {
            collectUnitsAt(tileMap, vector, rect, rect.centerX() / tileMap.tileWidth_, rect.top_ / tileMap.tileHeight_);
            collectUnitsAt(tileMap, vector, rect, rect.centerX() / tileMap.tileWidth_, rect.bottom() / tileMap.tileHeight_);
        }
        if (rect.rectHeight_ > tileMap.tileHeight_) {
            collectUnitsAt(tileMap, vector, rect, rect.left_ / tileMap.tileWidth_, rect.centerY() / tileMap.tileHeight_);
            collectUnitsAt(tileMap, vector, rect, rect.right() / tileMap.tileWidth_, rect.centerY() / tileMap.tileHeight_);
        }
        return vector;
    }
    
    private void drawWorld(final Graphics graphics) {
        // Screen offset of the map: the scroll plus the origin of the play area. Every map-space
        // item below is drawn with this translation.
        final int offsetX = this.mapOffsetX_ + this.cameraBounds_.left_;
        final int offsetY = this.mapOffsetY_ + this.cameraBounds_.top_;
        graphics.setClip(this.cameraBounds_.left_, this.cameraBounds_.top_, this.cameraBounds_.rectWidth_, this.cameraBounds_.rectHeight_);
        graphics.drawImage(this.screen_.backgroundImage_, 0, 0, 20);
        graphics.translate(offsetX, offsetY);
        final GameScreen gameScreen = this.screen_;
        final TileMap map = this.map_;
        // only the visible tiles, plus a margin of two
        final int visibleColumns = gameScreen.game.cameraBounds_.rectWidth_ / map.tileWidth_ + 2;
        final int visibleRows = gameScreen.game.cameraBounds_.rectHeight_ / map.tileHeight_ + 2;
        final int firstColumn = Math.abs(gameScreen.game.mapOffsetX_ / map.tileWidth_);
        final int firstRow = Math.abs(gameScreen.game.mapOffsetY_ / map.tileHeight_);
        final int endColumn = Math.min(firstColumn + visibleColumns, map.columns_);
        final int endRow = Math.min(firstRow + visibleRows, map.rows_);
        for (int i = firstRow; i < endRow; ++i) {
            for (int j = firstColumn; j < endColumn; ++j) {
                final Tile tile;
                if ((tile = map.tiles[i][j]) != null) {
                    tile.draw(graphics);
                }
            }
        }
        graphics.translate(-offsetX, -offsetY);
        // Projectiles are drawn in map space, each clipped to its own rectangle so that only its
        // image or its current explosion frame shows.
        if (this.bullets_.size() > 0) {
            graphics.setClip(this.cameraBounds_.left_, this.cameraBounds_.top_, this.cameraBounds_.rectWidth_, this.cameraBounds_.rectHeight_);
            graphics.translate(offsetX, offsetY);
            for (int k = 0; k < this.bullets_.size(); ++k) {
                final Projectile projectile = (Projectile)this.bullets_.elementAt(k);
                if (projectile.frame_ == -1) {
                    final Image image;
                    // Flying shots moving right, or straight up or down, use the right-facing
                    // image for their kind when one exists. Every other case uses the sprite at
                    // index kind_.
                    if (projectile.dx_ >= 0) {
                        switch (projectile.kind_) {
                            case 19: {
                                image = gameScreen.shot19Right_;
                                break;
                            }
                            case 21: {
                                image = gameScreen.shot21Right_;
                                break;
                            }
                            case 23: {
                                image = gameScreen.shot23Right_;
                                break;
                            }
                            case 25: {
                                image = gameScreen.shot25Right_;
                                break;
                            }
                            case 27: {
                                image = gameScreen.shot27Right_;
                                break;
                            }
                            case 29: {
                                image = gameScreen.shot29Right_;
                                break;
                            }
                            case 31: {
                                image = gameScreen.shot31Right_;
                                break;
                            }
                            case 33: {
                                image = gameScreen.torpedoRight_;
                                break;
                            }
                            case 34: {
                                image = gameScreen.boostTorpedoRight_;
                                break;
                            }
                            default: {
                                image = GameMidlet.sprites_.getImage(projectile.kind_);
                                break;
                            }
                        }
                    }
                    else {
                        image = GameMidlet.sprites_.getImage(projectile.kind_);
                    }
                    graphics.setClip(projectile.rect_.left_, projectile.rect_.top_, projectile.rect_.rectWidth_, projectile.rect_.rectHeight_);
                    graphics.drawImage(image, projectile.rect_.left_, projectile.rect_.top_, 20);
                }
                else {
                    // Sprite sheet 37 holds the explosion frames side by side. The clip is one
                    // frame wide, and the strip is shifted left by frame_ * frameWidth; with 16 px
                    // frames, frame 2 is drawn at x - 32.
                    final SpriteSheet sheet = GameMidlet.sprites_.images_[37];
                    final int frameWidth = sheet.image_.getWidth() / sheet.frameCount_;
                    graphics.setClip(projectile.rect_.left_, projectile.rect_.top_, frameWidth, sheet.image_.getHeight());
                    graphics.drawImage(sheet.image_, projectile.rect_.left_ - projectile.frame_ * frameWidth, projectile.rect_.top_, 20);
                }
            }
            graphics.translate(-offsetX, -offsetY);
        }
        if (this.enemies_.size() > 0) {
            graphics.setClip(this.cameraBounds_.left_, this.cameraBounds_.top_, this.cameraBounds_.rectWidth_, this.cameraBounds_.rectHeight_);
            graphics.translate(offsetX, offsetY);
            for (int l = 0; l < this.enemies_.size(); ++l) {
                final EntityState entityState = (EntityState)this.enemies_.elementAt(l);
                if (entityState.explosionFrame_ < 3) {
                    Image image2 = null;
                    // Enemies use their right-facing image when moving right or when facing_ is
                    // above 4. The monster chooses by its direction of movement only, and turrets
                    // use the sprite for their type.
                    switch (entityState.unit_.type_) {
                        case 18: {
                            image2 = ((entityState.offsetX_ > 0 || entityState.unit_.facing_ > 4) ? gameScreen.enemy18Right_ : GameMidlet.sprites_.getImage(18));
                            break;
                        }
                        case 20: {
                            image2 = ((entityState.offsetX_ > 0 || entityState.unit_.facing_ > 4) ? gameScreen.enemy20Right_ : GameMidlet.sprites_.getImage(20));
                            break;
                        }
                        case 22: {
                            image2 = ((entityState.offsetX_ > 0 || entityState.unit_.facing_ > 4) ? gameScreen.enemy22Right_ : GameMidlet.sprites_.getImage(22));
                            break;
                        }
                        case 24: {
                            image2 = ((entityState.offsetX_ > 0 || entityState.unit_.facing_ > 4) ? gameScreen.enemy24Right_ : GameMidlet.sprites_.getImage(24));
                            break;
                        }
                        case 26: {
                            image2 = ((entityState.offsetX_ > 0 || entityState.unit_.facing_ > 4) ? gameScreen.enemy26Right_ : GameMidlet.sprites_.getImage(26));
                            break;
                        }
                        case 28: {
                            image2 = ((entityState.offsetX_ > 0 || entityState.unit_.facing_ > 4) ? gameScreen.enemy28Right_ : GameMidlet.sprites_.getImage(28));
                            break;
                        }
                        case 30: {
                            image2 = ((entityState.offsetX_ > 0 || entityState.unit_.facing_ > 4) ? gameScreen.enemy30Right_ : GameMidlet.sprites_.getImage(30));
                            break;
                        }
                        case 43: {
                            image2 = ((entityState.offsetX_ > 0) ? gameScreen.monsterRight_ : GameMidlet.sprites_.getImage(43));
                            break;
                        }
                        default: {
                            image2 = GameMidlet.sprites_.getImage(entityState.unit_.type_);
                            break;
                        }
                    }
                    graphics.setClip(entityState.unit_.bounds_.left_, entityState.unit_.bounds_.top_, entityState.unit_.bounds_.rectWidth_, entityState.unit_.bounds_.rectHeight_);
                    graphics.drawImage(image2, entityState.unit_.bounds_.left_, entityState.unit_.bounds_.top_, 20);
                    if (entityState.damaged_) {
                        // health bar above a recently hit enemy
                        final int barX = entityState.unit_.bounds_.centerX() - 20 / 2;
                        final int barY = entityState.unit_.bounds_.top_ - 5 - 3;
                        graphics.setClip(barX, barY, 20, 5);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(barX, barY, 20, 5);
                        graphics.setColor(255, 64, 64);
                        // The red fill's width is proportional to remaining health: hp_ 30 of
                        // maxHp_ 60 gives 10 px.
                        graphics.fillRect(barX + 1, barY + 1, 20 * entityState.hp_ / entityState.maxHp_, 3);
                    }
                }
                if (entityState.explosionFrame_ != -1) {
                    final SpriteSheet sheet = GameMidlet.sprites_.images_[37];
                    final int frameWidth = sheet.image_.getWidth() / sheet.frameCount_;
                    final int height = sheet.image_.getHeight();
                    // On the first explosion frame, three blast positions are picked at random
                    // within the enemy's bounds, leaving room for a whole frame. Later frames
                    // reuse them.
                    if (entityState.explosionFrame_ == 0) {
                        for (int n17 = 0; n17 < entityState.explosionXs_.length; ++n17) {
                            entityState.explosionXs_[n17] = entityState.unit_.bounds_.left_ + GameMidlet.randomAbs(entityState.unit_.bounds_.rectWidth_ - frameWidth);
                            entityState.explosionYs_[n17] = entityState.unit_.bounds_.top_ + GameMidlet.randomAbs(entityState.unit_.bounds_.rectHeight_ - height);
                        }
                    }
                    for (int n18 = 0; n18 < entityState.explosionXs_.length; ++n18) {
                        graphics.setClip(entityState.explosionXs_[n18], entityState.explosionYs_[n18], frameWidth, height);
                        graphics.drawImage(sheet.image_, entityState.explosionXs_[n18] - entityState.explosionFrame_ * frameWidth, entityState.explosionYs_[n18], 20);
                    }
                }
            }
            graphics.translate(-offsetX, -offsetY);
        }
        if (this.powerUps_.size() > 0) {
            for (int l2 = 0; l2 < this.powerUps_.size(); ++l2) {
                graphics.setClip(this.cameraBounds_.left_, this.cameraBounds_.top_, this.cameraBounds_.rectWidth_, this.cameraBounds_.rectHeight_);
                graphics.translate(offsetX, offsetY);
                GameScreen.drawUnit(graphics, (Tile)this.powerUps_.elementAt(l2));
                graphics.translate(-offsetX, -offsetY);
            }
        }
        if (this.explorePoints_.size() > 0) {
            for (int l3 = 0; l3 < this.explorePoints_.size(); ++l3) {
                graphics.setClip(this.cameraBounds_.left_, this.cameraBounds_.top_, this.cameraBounds_.rectWidth_, this.cameraBounds_.rectHeight_);
                graphics.translate(offsetX, offsetY);
                GameScreen.drawUnit(graphics, (Tile)this.explorePoints_.elementAt(l3));
                graphics.translate(-offsetX, -offsetY);
            }
        }
        // In state 8 the submarine and its explosion are no longer drawn.
        if (this.state_ != 8) {
            graphics.setClip(this.cameraBounds_.left_, this.cameraBounds_.top_, this.cameraBounds_.rectWidth_, this.cameraBounds_.rectHeight_);
            if (gameScreen.game.explosionFrame_ < 3) {
                // The submarine is drawn without the map translation, because camera_ is already
                // in screen coordinates. The image 32 sprite is used when it faces left.
                graphics.drawImage(gameScreen.game.facingLeft_ ? GameMidlet.sprites_.getImage(32) : gameScreen.submarineRight_, gameScreen.game.camera_.left_, gameScreen.game.camera_.top_, 20);
            }
            if (gameScreen.game.explosionFrame_ != -1) {
                final SpriteSheet sheet = GameMidlet.sprites_.images_[37];
                final int frameWidth = sheet.image_.getWidth() / sheet.frameCount_;
                final int height = sheet.image_.getHeight();
                if (gameScreen.game.explosionFrame_ == 0) {
                    for (int n20 = 0; n20 < gameScreen.game.explosionXs_.length; ++n20) {
                        gameScreen.game.explosionXs_[n20] = gameScreen.game.camera_.left_ + GameMidlet.randomAbs(gameScreen.game.camera_.rectWidth_ - frameWidth);
                        gameScreen.game.explosionYs_[n20] = gameScreen.game.camera_.top_ + GameMidlet.randomAbs(gameScreen.game.camera_.rectHeight_ - height);
                    }
                }
                for (int n21 = 0; n21 < gameScreen.game.explosionXs_.length; ++n21) {
                    graphics.setClip(gameScreen.game.explosionXs_[n21], gameScreen.game.explosionYs_[n21], frameWidth, height);
                    graphics.drawImage(sheet.image_, gameScreen.game.explosionXs_[n21] - gameScreen.game.explosionFrame_ * frameWidth, gameScreen.game.explosionYs_[n21], 20);
                }
            }
        }
        graphics.setClip(this.viewport_.left_, this.viewport_.top_, this.viewport_.rectWidth_, this.viewport_.rectHeight_);
        // The bottom bar depends on the state: 9 offers menu or the next mission, 8 offers menu or
        // playing again, 3 offers menu or continue, and any other state shows the gauges.
        if (gameScreen.game.state_ == 9) {
            graphics.setClip(gameScreen.hud_.left_, gameScreen.hud_.top_, gameScreen.hud_.rectWidth_, gameScreen.hud_.rectHeight_);
            graphics.setColor(29, 70, 109);
            graphics.fillRect(gameScreen.hud_.left_, gameScreen.hud_.top_, gameScreen.hud_.rectWidth_, gameScreen.hud_.rectHeight_);
            graphics.setColor(44, 76, 107);
            graphics.drawLine(gameScreen.hud_.left_, gameScreen.hud_.top_, gameScreen.hud_.rectWidth_, gameScreen.hud_.top_);
            GameMidlet.drawText("d", 2, gameScreen.hud_.top_ + 10, graphics);
            GameMidlet.drawText("BACK", 10, gameScreen.hud_.top_ + 6, graphics);
            GameMidlet.drawText("TO MENU", 10, gameScreen.hud_.top_ + 13, graphics);
            GameMidlet.drawText("d", gameScreen.getWidth() - GameMidlet.textWidth("d") - 2, gameScreen.hud_.top_ + 10, graphics);
            GameMidlet.drawText("NEXT", gameScreen.getWidth() - GameMidlet.textWidth("NEXT") - 10, gameScreen.hud_.top_ + 6, graphics);
            GameMidlet.drawText("MISSION", gameScreen.getWidth() - GameMidlet.textWidth("MISSION") - 10, gameScreen.hud_.top_ + 13, graphics);
        }
        else if (gameScreen.game.state_ == 8) {
            graphics.setClip(gameScreen.hud_.left_, gameScreen.hud_.top_, gameScreen.hud_.rectWidth_, gameScreen.hud_.rectHeight_);
            graphics.setColor(29, 70, 109);
            graphics.fillRect(gameScreen.hud_.left_, gameScreen.hud_.top_, gameScreen.hud_.rectWidth_, gameScreen.hud_.rectHeight_);
            graphics.setColor(44, 76, 107);
            graphics.drawLine(gameScreen.hud_.left_, gameScreen.hud_.top_, gameScreen.hud_.rectWidth_, gameScreen.hud_.top_);
            GameMidlet.drawText("d", 2, gameScreen.hud_.top_ + 10, graphics);
            GameMidlet.drawText("BACK", 10, gameScreen.hud_.top_ + 6, graphics);
            GameMidlet.drawText("TO MENU", 10, gameScreen.hud_.top_ + 13, graphics);
            GameMidlet.drawText("d", gameScreen.getWidth() - GameMidlet.textWidth("d") - 2, gameScreen.hud_.top_ + 10, graphics);
            GameMidlet.drawText("PLAY", gameScreen.getWidth() - GameMidlet.textWidth("PLAY") - 10, gameScreen.hud_.top_ + 6, graphics);
            GameMidlet.drawText("AGAIN", gameScreen.getWidth() - GameMidlet.textWidth("AGAIN") - 10, gameScreen.hud_.top_ + 13, graphics);
        }
        else if (gameScreen.game.state_ == 3) {
            graphics.setClip(gameScreen.hud_.left_, gameScreen.hud_.top_, gameScreen.hud_.rectWidth_, gameScreen.hud_.rectHeight_);
            graphics.setColor(29, 70, 109);
            graphics.fillRect(gameScreen.hud_.left_, gameScreen.hud_.top_, gameScreen.hud_.rectWidth_, gameScreen.hud_.rectHeight_);
            graphics.setColor(44, 76, 107);
            graphics.drawLine(gameScreen.hud_.left_, gameScreen.hud_.top_, gameScreen.hud_.rectWidth_, gameScreen.hud_.top_);
            GameMidlet.drawText("d", 2, gameScreen.hud_.top_ + 10, graphics);
            GameMidlet.drawText("BACK", 10, gameScreen.hud_.top_ + 6, graphics);
            GameMidlet.drawText("TO MENU", 10, gameScreen.hud_.top_ + 13, graphics);
            GameMidlet.drawText("d", gameScreen.getWidth() - GameMidlet.textWidth("d") - 2, gameScreen.hud_.top_ + 10, graphics);
            GameMidlet.drawText("CONTINUE", gameScreen.getWidth() - GameMidlet.textWidth("CONTINUE") - 10, gameScreen.hud_.top_ + 10, graphics);
        }
        else {
            // Gauges: the panel sprite, a warning sprite when hull is below 25, the hull bar, the
            // energy outline, and the hull, missile and mine counters.
            graphics.setClip(0, 0, gameScreen.getWidth(), gameScreen.getHeight());
            graphics.drawImage(GameMidlet.sprites_.getImage(38), gameScreen.hud_.left_, gameScreen.hud_.top_, 20);
            if (gameScreen.game.hull_ < 25) {
                graphics.drawImage(GameMidlet.sprites_.getImage(46), gameScreen.hud_.left_ + 19, gameScreen.hud_.top_ + 7, 20);
            }
            // The hull bar is revealed by a clip hull_ / 5 px wide, so full hull shows 20 px and
            // 24 hull shows 4 px.
            graphics.setClip(gameScreen.hud_.left_ + 21, gameScreen.hud_.top_ + 9, gameScreen.game.hull_ / 5, 7);
            graphics.drawImage(GameMidlet.sprites_.getImage(39), gameScreen.hud_.left_ + 21, gameScreen.hud_.top_ + 9, 20);
            graphics.setClip(0, 0, gameScreen.getWidth(), gameScreen.getHeight());
            graphics.setColor(255, 255, 255);
            // The energy outline is energy_ / 7 px wide, so 100 energy draws 14 px.
            graphics.drawRect(gameScreen.hud_.left_ + 51, gameScreen.hud_.top_ + 10, gameScreen.game.energy_ / 7, 4);
            // Hull is capped at 99 so that it fits two digits; missiles and mines are shown with
            // three.
            GameMidlet.drawDigits(Math.min(gameScreen.game.hull_, 99), 2, gameScreen.hud_.left_ + 3, gameScreen.hud_.top_ + 7, GameMidlet.sprites_.getImage(47), graphics);
            GameMidlet.drawDigits(gameScreen.game.missiles_, 3, gameScreen.hud_.left_ + 51, gameScreen.hud_.top_ + 4, GameMidlet.sprites_.getImage(47), graphics);
            GameMidlet.drawDigits(gameScreen.game.mines_, 3, gameScreen.hud_.left_ + 51, gameScreen.hud_.top_ + 16, GameMidlet.sprites_.getImage(47), graphics);
        }
    }
    
    /**
     * Handles a key press. Keypad codes 48 to 57 are '0' to '9' and 42 is '*'. gameAction values
     * 1, 2, 5, 6 and 8 are the MIDP UP, LEFT, RIGHT, DOWN and FIRE actions.
     */
    final void onKeyPressed(final int keyCode, final int gameAction) {
        final boolean fire = keyCode == 53 || gameAction == 8;
        // keypad 1-3 up, 7-9 down, 1/4/7 left, 3/6/9 right, or the matching game actions
        final boolean up = keyCode == 50 || gameAction == 1 || keyCode == 49 || keyCode == 51;
        final boolean down = keyCode == 56 || gameAction == 6 || keyCode == 55 || keyCode == 57;
        final boolean left = keyCode == 52 || gameAction == 2 || keyCode == 49 || keyCode == 55;
        final boolean right = keyCode == 54 || gameAction == 5 || keyCode == 51 || keyCode == 57;
        // A press replaces all four held flags with this key's directions, so pressing a diagonal
        // key such as '9' holds both down and right.
        this.keyUpHeld_ = up;
        this.keyDownHeld_ = down;
        this.keyLeftHeld_ = left;
        this.keyRightHeld_ = right;
        switch (this.state_) {
            case 3: {
                // In state 3, '0' leaves for the menu, and fire ('5' or FIRE) resumes play.
                if (keyCode == 48) {
                    this.state_ = 1;
                    return;
                }
                if (fire) {
                    this.state_ = 2;
                }
                return;
            }
            case 8: {
                // On the destroyed screen, right reloads the same level through state 5, and left
                // returns to the menu.
                if (right) {
                    this.state_ = 5;
                    return;
                }
                if (left) {
                    this.state_ = 1;
                }
                return;
            }
            case 9: {
                // Records progress on a built-in level only when it is beyond the furthest level
                // cleared so far, so repeated presses and replays save once.
                if (this.levelIndex_ + 1 > GameMenu.levelsCleared && this.levelIndex_ < GameMenu.levelNames.length) {
                    GameMenu.levelsCleared = this.levelIndex_ + 1;
                    GameMenu.saveGame();
                }
                if (right) {
                    // Right goes on to the next level while one exists below levelCount_. A
                    // built-in next level is loaded directly; past the built-in levels, the extra
                    // list must exist. Otherwise, and on left, the game returns to the menu.
                    if (this.levelIndex_ < GameLoop.levelCount_ - 1) {
                        if (this.levelIndex_ < GameMenu.levelNames.length - 1) {
                            ++this.levelIndex_;
                            this.state_ = 5;
                            return;
                        }
                        if (GameMenu.extraLevelNames != null) {
                            ++this.levelIndex_;
                            this.state_ = 5;
                            return;
                        }
                    }
                    this.state_ = 1;
                    return;
                }
                if (left) {
                    this.state_ = 1;
                }
                return;
            }
            case 4: {
                if (left) {
                    // Left pages through the briefing and wraps around: 10 lines on 4-line pages
                    // give a last page of 2, after which it goes back to page 0.
                    final int lastPage = (GameLoop.briefingLines_.size() - 1) / GameLoop.linesPerPage_;
                    if (GameLoop.briefingPage_ < lastPage) {
                        ++GameLoop.briefingPage_;
                    }
                    else {
                        GameLoop.briefingPage_ = 0;
                    }
                }
                if (right) {
                    this.state_ = 6;
                    // The held flag is cleared so the key press that ends the briefing does not
                    // also steer right when play starts.
                    this.keyRightHeld_ = false;
                }
                return;
            }
            // Every other state gives one thrust step per direction pressed. Weapons fire only
            // during play.
            default: {
                if (right) {
                    this.thrustX_ = Math.min(this.thrustX_ + 1, 2);
                }
                if (left) {
                    this.thrustX_ = Math.max(this.thrustX_ - 1, -2);
                }
                if (this.thrustX_ != 0) {
                    this.facingLeft_ = (this.thrustX_ < 0);
                }
                if (down) {
                    this.thrustY_ = Math.min(this.thrustY_ + 1, 2);
                }
                if (up) {
                    this.thrustY_ = Math.max(this.thrustY_ - 1, -2);
                }
                if (this.state_ == 2) {
                    switch (keyCode) {
                        // '0': drop a mine
                        case 48: {
                            // A mine needs more than 45 energy (46 or more) and a mine in stock.
                            // It is dropped from the bottom centre of the submarine and costs 45
                            // energy.
                            if (this.energy_ - 45 > 0 && this.mines_ > 0) {
                                ++this.minesLaid_;
                                final Projectile projectile = new Projectile(36, this.playerRect_.centerX(), this.playerRect_.bottom());
                                this.bullets_.addElement(projectile);
                                --this.mines_;
                                this.energy_ -= 45;
                            }
                            break;
                        }
                        // '*': fire a missile
                        case 42: {
                            // A missile needs more than 30 energy and a missile in stock. It
                            // launches from the top centre of the submarine and costs 30 energy.
                            if (this.energy_ - 30 > 0 && this.missiles_ > 0) {
                                ++this.missilesFired_;
                                final Projectile projectile2 = new Projectile(35, this.playerRect_.centerX(), this.playerRect_.top_);
                                this.bullets_.addElement(projectile2);
                                --this.missiles_;
                                this.energy_ -= 30;
                                return;
                            }
                            break;
                        }
                        // '5': shoot, stronger while the boost is active
                        case 53: {
                            // The fire key launches a shot at 3 px per tick from the facing side,
                            // at the submarine's vertical centre. During the boost it is kind 34
                            // for 15 energy, otherwise kind 33 for 10. With 45 energy, for
                            // example, the fire key still works but a mine cannot be dropped.
                            if (this.boostActive_) {
                                if (this.energy_ - 15 > 0) {
                                    ++this.torpedoesFired_;
                                    final Projectile projectile3 = new Projectile(true, 34, this.facingLeft_ ? -3 : 3, 0, this.facingLeft_ ? this.playerRect_.left_ : this.playerRect_.right(), this.playerRect_.centerY());
                                    this.bullets_.addElement(projectile3);
                                    this.energy_ -= 15;
                                    return;
                                }
                            }
                            else if (this.energy_ - 10 > 0) {
                                ++this.torpedoesFired_;
                                final Projectile projectile4 = new Projectile(true, 33, this.facingLeft_ ? -3 : 3, 0, this.facingLeft_ ? this.playerRect_.left_ : this.playerRect_.right(), this.playerRect_.centerY());
                                this.bullets_.addElement(projectile4);
                                this.energy_ -= 10;
                                return;
                            }
                            break;
                        }
                    }
                }
                return;
            }
        }
    }
    
    /**
     * Clears only the directions belonging to the released key, using the same key tests as
     * onKeyPressed. Releasing '9' therefore clears both down and right.
     */
    final void onKeyReleased(final int keyCode, final int gameAction) {
        if (keyCode == 50 || gameAction == 1 || keyCode == 49 || keyCode == 51) {
            this.keyUpHeld_ = false;
        }
        if (keyCode == 56 || gameAction == 6 || keyCode == 55 || keyCode == 57) {
            this.keyDownHeld_ = false;
        }
        if (keyCode == 52 || gameAction == 2 || keyCode == 49 || keyCode == 55) {
            this.keyLeftHeld_ = false;
        }
        if (keyCode == 54 || gameAction == 5 || keyCode == 51 || keyCode == 57) {
            this.keyRightHeld_ = false;
        }
    }
    
    /**
     * Formats missionStartTime_ as H:MM:SS, which is meaningful once run has stored the elapsed
     * time in state 9. For 3725000 ms, 3725 s gives 62 minutes, so the result is "1:02:05". Hours
     * are not padded.
     */
    public final String formatElapsedTime() {
        final int totalSeconds = (int)(this.missionStartTime_ / 1000L);
        final int totalMinutes = totalSeconds / 60;
        final int hours = totalMinutes / 60;
        String text = "" + hours + ":";
        final int seconds = totalSeconds % 60;
        final int minutes = totalMinutes % 60;
        if (minutes < 10) {
            text = text.concat("0");
        }
        String text2 = text.concat(minutes + ":");
        if (seconds < 10) {
            text2 = text2.concat("0");
        }
        return text2.concat("" + seconds);
    }
}
