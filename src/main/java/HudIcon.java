class HudIcon {

    boolean active;
    boolean selected;
    EnemyAi owner;
    int imageId;
    int offsetX;
    int offsetY;
    int frame;
    Rectangle bounds;

    /**
     * offsetX <= 0 puts the icon's right edge at x + offsetX; otherwise its left edge is at x +
     * offsetX. It is centred vertically on y. For example, width 10, x 50 and offsetX -2 give x
     * 38.
     */
    HudIcon(boolean flag, int imageId, int offsetX, int offsetY, int x, int y) {
        active = flag;
        this.imageId = imageId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        bounds = new Rectangle();
        bounds.width = SubmarineMidlet.level.getImage(imageId).getWidth();
        bounds.height = SubmarineMidlet.level.getImage(imageId).getHeight();
        bounds.x = x + bounds.width * (offsetX <= 0 ? -1 : 0) + offsetX;
        bounds.y = y - bounds.height / 2;
        frame = -1;
    }

    HudIcon(int imageId, int x, int y) {
        active = true;
        this.imageId = imageId;
        bounds = new Rectangle();
        bounds.width = SubmarineMidlet.level.getImage(imageId).getWidth();
        bounds.height = SubmarineMidlet.level.getImage(imageId).getHeight();
        bounds.x = x - bounds.width / 2;
        // ID_36 sits below y and other ids sit above it, with a gap of GameLoop.instance.ID_13 +
        // 1.
        if(imageId == MissionCanvas.ID_36)
            bounds.y = y + (GameLoop.instance.ID_13 + 1);
        else
            bounds.y = y - bounds.height - (GameLoop.instance.ID_13 + 1);
        frame = -1;
    }

    void animate() {
        // Static icons move by a fixed step: ID_36 moves down 3, ID_35 moves up 3, and others move
        // by their offsets each call.
        if(frame == -1) {
            if(imageId == MissionCanvas.ID_36)
                bounds.y += 3;
            else if(imageId == MissionCanvas.ID_35)
                bounds.y -= 3;
            else {
                bounds.x += offsetX;
                bounds.y += offsetY;
            }
        }
        else
        if(selected) {
            if(imageId == MissionCanvas.ID_36)
                bounds.y += GameLoop.instance.ID_13;
            else if(imageId == MissionCanvas.ID_35)
                bounds.y -= GameLoop.instance.ID_13;
            else
                bounds.x += GameLoop.instance.SLIDE_DISTANCE;
        }
        else
        if(owner != null){
            if(imageId == MissionCanvas.ID_36)
                bounds.y += (owner).velocityY;
            else if(imageId == MissionCanvas.ID_35)
                bounds.y -= (owner).velocityY;
            else
                bounds.x += (owner).velocityX;
        }
    }

}
