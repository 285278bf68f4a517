/**
 * Holds the combat state of one map unit: built from a Tile, it takes hit points, maximum hit
 * points and shot kind from the tile's type and a pixel offset from its facing, and takeDamage
 * then either lowers hit points or starts the explosion counter.
 */
final class EntityState {
    Tile unit_;
    int offsetX_;
    int offsetY_;
    int maxHp_;
    int hp_;
    int explosionFrame_ = 0;
    int[] explosionXs_ = new int[3];
    int[] explosionYs_ = new int[3];
    int shotKind_;
    boolean damaged_ = false;
    long lastHitTime_ = 0;
    long lastShotTime_ = 0;

    /**
     * Tile types not listed in the first switch leave hp_, maxHp_ and shotKind_ at zero, and
     * facings not listed in the second leave both offsets at zero.
     */
    EntityState(Tile tile) {
        switch (tile.type_) {
            case 18:
                shotKind_ = 19;
                hp_ = 100;
                maxHp_ = 100;
                break;
            case 20:
                shotKind_ = 21;
                hp_ = 120;
                maxHp_ = 120;
                break;
            case 22:
                shotKind_ = 23;
                hp_ = 140;
                maxHp_ = 140;
                break;
            case 24:
                shotKind_ = 25;
                hp_ = 160;
                maxHp_ = 160;
                break;
            case 26:
                shotKind_ = 27;
                hp_ = 180;
                maxHp_ = 180;
                break;
            case 28:
                shotKind_ = 29;
                hp_ = 200;
                maxHp_ = 200;
                break;
            case 30:
                shotKind_ = 31;
                hp_ = 200;
                maxHp_ = 200;
                break;
            case 43:
                shotKind_ = -1;
                hp_ = 1000;
                maxHp_ = 1000;
                break;
            case 50:
            case 51:
            case 52:
            case 53:
                shotKind_ = 54;
                hp_ = 200;
                maxHp_ = 200;
                break;
        }

        this.unit_ = tile;
        // -1 marks that no explosion is running; takeDamage sets it to 0 when a hit would be
        // fatal.
        explosionFrame_ = -1;

        switch (tile.facing_) {
            case 0:
                offsetY_ = 0;
                offsetX_ = 0;
                break;
            case 1:
                offsetX_ = 2;
                offsetY_ = 0;
                break;
            case 3:
            case 6:
                offsetX_ = 2;
                offsetY_ = 2;
                break;
            case 4:
            case 7:
                offsetX_ = -2;
                offsetY_ = 2;
                break;
            case 2:
            case 5:
                offsetX_ = 0;
                offsetY_ = 2;
                break;
        }
    }

    final void takeDamage(int amount) {
        // A hit that would leave zero or fewer points does not lower hp_: with hp_ 100, a hit of
        // 100 leaves hp_ at 100 and only sets explosionFrame_ to 0, while a hit of 30 leaves 70
        // and records the hit time.
        if (hp_ - amount > 0) {
            damaged_ = true;
            lastHitTime_ = System.currentTimeMillis();
            hp_ -= amount;
        } else {
            explosionFrame_ = 0;
        }
    }
}
