final class EntityState {
    Tile tile;
    int offsetX;
    int offsetY;
    int maxHp;
    int hp;
    int state = 0;
    int[] slotA = new int[3];
    int[] slotB = new int[3];
    int speedModifier;
    boolean isDamaged = false;
    long damageTime = 0;
    long poisonTime = 0;

    EntityState(Tile tile) {
        switch (tile.tileType) {
            case 18:
                speedModifier = 19;
                hp = 100;
                maxHp = 100;
                break;
            case 20:
                speedModifier = 21;
                hp = 120;
                maxHp = 120;
                break;
            case 22:
                speedModifier = 23;
                hp = 140;
                maxHp = 140;
                break;
            case 24:
                speedModifier = 25;
                hp = 160;
                maxHp = 160;
                break;
            case 26:
                speedModifier = 27;
                hp = 180;
                maxHp = 180;
                break;
            case 28:
                speedModifier = 29;
                hp = 200;
                maxHp = 200;
                break;
            case 30:
                speedModifier = 31;
                hp = 200;
                maxHp = 200;
                break;
            case 43:
                speedModifier = -1;
                hp = 1000;
                maxHp = 1000;
                break;
            case 50:
            case 51:
            case 52:
            case 53:
                speedModifier = 54;
                hp = 200;
                maxHp = 200;
                break;
        }

        this.tile = tile;
        state = -1;

        new Rect();

        switch (tile.moveType) {
            case 0:
                offsetY = 0;
                offsetX = 0;
                break;
            case 1:
                offsetX = 2;
                offsetY = 0;
                return;
            case 3:
            case 6:
                offsetX = 2;
                offsetY = 2;
                break;
            case 4:
            case 7:
                offsetX = -2;
                offsetY = 2;
                break;
            case 2:
            case 5:
                offsetX = 0;
                offsetY = 2;
                break;
        }
    }

    final void takeDamage(int amount) {
        if (hp - amount > 0) {
            isDamaged = true;
            damageTime = System.currentTimeMillis();
            hp -= amount;
        } else {
            state = 0;
        }
    }
}
