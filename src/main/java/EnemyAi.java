/**
 * Drives one enemy sprite from the level. The constructor derives hit points, a missile type and a
 * starting velocity from the sprite's id and frame. update() is called each tick to move or hold
 * the sprite and to add missiles to GameLoop.instance.units. handleCommand() lets active HudIcon
 * objects cut hit points through pauseFor(). Movement and firing read shared state from
 * GameLoop.instance: the player position, the current map and its tiles, and the game state.
 * Sprite ids 50 to 53 never move and fire diagonally; the rest move, bounce and fire horizontally.
 */
class EnemyAi {
    public static final int MAX_TYPE = 5;

    LevelData.Sprite sprite;
    Rectangle position;

    int speedFlag;
    int stateFlag;
    
    int velocityX;
    int velocityY;
    
    int maxHp;
    int hp;
    
    /**
     * Set to -1 by the constructor and to 0 by pauseFor when the requested pause cannot be paid
     * for out of hp.
     */
    int lastShotTime = 0;
    
    int[] xOffsets = new int[3];
    int[] yOffsets = new int[3];
    
    int missileType;
    boolean alive = false;
    
    long hideUntil = 0;
    /**
     * Millisecond time of the last firing attempt; starting at 0 makes the first check in update
     * pass at once, since now minus 0 far exceeds 2000 or 7000.
     */
    long lastFireTime = 0;

    EnemyAi(LevelData.Sprite sprite, int x, int y, int w, int h) {
    
        // Each listed id sets missileType to id + 1 and hp equal to maxHp. Id 43 gets -1, which
        // update treats as never firing, and an unlisted id leaves missileType, maxHp and hp at 0.
        switch(sprite.spriteId){
            case 18: missileType = 19; maxHp = 100; hp = 100; break;
            case 20: missileType = 21; maxHp = 120; hp = 120; break;
            case 22: missileType = 23; maxHp = 140; hp = 140; break;
            case 24: missileType = 25; maxHp = 160; hp = 160; break;
            case 26: missileType = 27; maxHp = 180; hp = 180; break;
            case 28: missileType = 29; maxHp = 200; hp = 200; break;
            case 30: missileType = 31; maxHp = 200; hp = 200; break;
            case 43: missileType = -1; maxHp = 1000; hp = 1000; break;
            case 50:
            case 51:
            case 52:
            case 53: missileType = 54; maxHp = 200; hp = 200; break;
        }

        this.sprite = sprite;
        
        lastShotTime = -1;
        position = new Rectangle();
        
        // The frame picks the patrol direction at 2 pixels per tick: 0 stands still, 1 moves
        // right, 2 and 5 down, 3 and 6 down-right, 4 and 7 down-left; any other frame keeps
        // velocity 0,0.
        switch(sprite.frame) {
            case 0:
                velocityX = 0;
                velocityY = 0;
                break;
            case 1:
                velocityX = 2;
                velocityY = 0;
                break;
            case 2:
            case 5:
                velocityX = 0;
                velocityY = 2;
                break;
            case 3:
            case 6:
                velocityX = 2;
                velocityY = 2;
                break;
            case 4:
            case 7:
                velocityX = -2;
                velocityY = 2;
                break;
        }
        

    }

    /**
     * Inactive icons are ignored; image ids 33 to 36 map to pauses of 25, 45, 65 and 125, and any
     * other id does nothing.
     */
    void handleCommand(HudIcon icon) {
        if(!icon.active) return;

        switch(icon.imageId) {
            case 33:
                pauseFor(25);
                break;
            case 34:
                pauseFor(45);
                break;
            case 35:
                pauseFor(65);
                break;
            case 36:
                pauseFor(125);
                break;
            
        }
    }
    
    /**
     * hp is reduced only while it stays above zero: from 100, pauseFor(65) leaves 35, and a
     * second pauseFor(65) leaves hp alone and only zeroes lastShotTime.
     */
    void pauseFor(int time) {
        if(hp - time > 0) {
            alive = true;
            hideUntil = System.currentTimeMillis();
            hp -= time;
        }
        else {
            lastShotTime = 0;
        }
    }

    void update() {
        long now = System.currentTimeMillis();
        
        // The player counts as seen when the larger of the horizontal and vertical gaps between
        // the two centres is under 100; gaps of 80 and 120 give 120, so the player is not seen.
        boolean seesTarget = SubmarineMidlet.chebyshevDistance(sprite.bounds.getCenterX(),
            sprite.bounds.getCenterY(), GameLoop.instance.playerPos.getCenterX(),
            GameLoop.instance.playerPos.getCenterY()) < 100;
        
        // Ids 50 to 53 stay in place and fire diagonally outward from one corner of their bounds,
        // at most once per 7 seconds.
        if(sprite.spriteId == 50 || sprite.spriteId == 51 || sprite.spriteId == 52 || sprite.spriteId == 53){
            if(seesTarget &&
                GameLoop.instance.state == 2) {
                
                if(now - lastFireTime > 7000){

                    int dx = 0, dy = 0, hudX = -100, hudY = -100;
                    // Each id picks a corner and the matching diagonal: 50 top-left with (-1,-1),
                    // 51 top-right with (1,-1), 52 bottom-right with (1,1), 53 bottom-left with
                    // (-1,1).
                    switch (sprite.spriteId){
                        case 50:
                            dx = -1;
                            dy = -1;
                            hudX = sprite.bounds.x;
                            hudY = sprite.bounds.y;
                            break;
                        case 51:
                            dx = 1;
                            dy = -1;
                            hudX = sprite.bounds.getRight();
                            hudY = sprite.bounds.y;
                            break;
                        case 52:
                            dx = 1;
                            dy = 1;
                            hudX = sprite.bounds.getRight();
                            hudY = sprite.bounds.getBottom();
                            break;
                        case 53:
                            dx = -1;
                            dy = 1;
                            hudX = sprite.bounds.x;
                            hudY = sprite.bounds.getBottom();
                            break;
                    }
                    HudIcon icon =
                            new HudIcon(false, missileType, dx, dy, hudX, hudY);
                    GameLoop.instance.units.addElement(icon);
                    lastFireTime = now;
                }
            }
        }
        else {
            // Moving bounds and hitBounds by the same step keeps the hit box at its fixed offset
            // from the drawn box.
            sprite.bounds.x += velocityX;
            sprite.bounds.y += velocityY;

            sprite.hitBounds.x += velocityX;
            sprite.hitBounds.y += velocityY;

            // Any tile under the new bounds undoes the step and reverses both velocity components,
            // so the enemy bounces back the way it came.
            if (GameLoop.instance.findTilesAt(sprite.bounds,
                    GameLoop.instance.currentMap).size() > 0) {
                sprite.bounds.x -= velocityX;
                sprite.bounds.y -= velocityY;

                sprite.hitBounds.x -= velocityX;
                sprite.hitBounds.y -= velocityY;

                velocityX *= -1;
                velocityY *= -1;
            }

            // Leaving the map's pixel extent is handled the same way as hitting a tile.
            if (sprite.bounds.x < 0 || sprite.bounds.y < 0
                || sprite.bounds.getRight() >
                    GameLoop.instance.currentMap.width
                || sprite.bounds.getBottom() >
                    GameLoop.instance.currentMap.height) {
                sprite.bounds.x -= velocityX;
                sprite.bounds.y -= velocityY;

                sprite.hitBounds.x -= velocityX;
                sprite.hitBounds.y -= velocityY;

                velocityX *= -1;
                velocityY *= -1;
            }
            
            if(missileType!= -1 && seesTarget &&
                GameLoop.instance.state == 2) {
                
                // lastFireTime is reset even when the roll fails, so a failed roll waits a full 2
                // seconds before the next try.
                if(now - lastFireTime > 2000){
                    // randomUpTo(10) returns -10 to 10, so only the 10 positive values of those 21
                    // let the shot go ahead, about half the tries.
                    if (SubmarineMidlet.randomUpTo(10)>0){
                        // The missile flies left at speed 4 from the left edge when velocityX is
                        // zero or negative and frame is 4 or less; otherwise it flies right from
                        // the right edge. It always starts at the vertical centre, so frame 7
                        // moving left still fires right.
                        HudIcon icon =
                            new HudIcon(false, missileType, velocityX <= 0 && sprite.frame <= 4 ? -4 : 4, 0,
                            velocityX <= 0 && sprite.frame <= 4 ? sprite.bounds.x : sprite.bounds.getRight(), sprite.bounds.getCenterY());
                        GameLoop.instance.units.addElement(icon);
                    }
                    lastFireTime = now;
                }
            }
        }
    }    
}
