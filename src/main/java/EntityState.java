final class EntityState {
    Tile unit_;
    int offsetX_;
    int offsetY_;
    int maxHp_;
    int hp_;
    int state_ = 0;
    int[] slotsA_ = new int[3];
    int[] slotsB_ = new int[3];
    int animFrame_;
    boolean damaged_ = false;
    long lastHitTime_ = 0;
    long lastTime_ = 0;

    EntityState(Tile tile) {
        switch (tile.type_) {
            case 18:
                animFrame_ = 19;
                hp_ = 100;
                maxHp_ = 100;
                break;
            case 20:
                animFrame_ = 21;
                hp_ = 120;
                maxHp_ = 120;
                break;
            case 22:
                animFrame_ = 23;
                hp_ = 140;
                maxHp_ = 140;
                break;
            case 24:
                animFrame_ = 25;
                hp_ = 160;
                maxHp_ = 160;
                break;
            case 26:
                animFrame_ = 27;
                hp_ = 180;
                maxHp_ = 180;
                break;
            case 28:
                animFrame_ = 29;
                hp_ = 200;
                maxHp_ = 200;
                break;
            case 30:
                animFrame_ = 31;
                hp_ = 200;
                maxHp_ = 200;
                break;
            case 43:
                animFrame_ = -1;
                hp_ = 1000;
                maxHp_ = 1000;
                break;
            case 50:
            case 51:
            case 52:
            case 53:
                animFrame_ = 54;
                hp_ = 200;
                maxHp_ = 200;
                break;
        }

        this.unit_ = tile;
        state_ = -1;

        new Rect();

        switch (tile.facing_) {
            case 0:
                offsetY_ = 0;
                offsetX_ = 0;
                break;
            case 1:
                offsetX_ = 2;
                offsetY_ = 0;
                return;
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
        if (hp_ - amount > 0) {
            damaged_ = true;
            lastHitTime_ = System.currentTimeMillis();
            hp_ -= amount;
        } else {
            state_ = 0;
        }
    }
}
