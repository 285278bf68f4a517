class Projectile {

    boolean playerOwned_;
    boolean attached_;
    EntityState target;
    int kind_;
    int dx_;
    int dy_;
    int frame_;
    Rect rect_;

    /**
     * dx <= 0 puts the projectile's right edge at x + dx; otherwise its left edge is at x + dx. It
     * is centred vertically on y. For example, width 10, x 50 and dx -2 give x 38.
     */
    Projectile(boolean playerOwned, int kind, int dx, int dy, int x, int y) {
        playerOwned_ = playerOwned;
        this.kind_ = kind;
        this.dx_ = dx;
        this.dy_ = dy;
        rect_ = new Rect();
        rect_.rectWidth_ = GameMidlet.sprites_.getImage(kind).getWidth();
        rect_.rectHeight_ = GameMidlet.sprites_.getImage(kind).getHeight();
        rect_.left_ = x + rect_.rectWidth_ * (dx <= 0 ? -1 : 0) + dx;
        rect_.top_ = y - rect_.rectHeight_ / 2;
        frame_ = -1;
    }

    Projectile(int kind, int x, int y) {
        playerOwned_ = true;
        this.kind_ = kind;
        rect_ = new Rect();
        rect_.rectWidth_ = GameMidlet.sprites_.getImage(kind).getWidth();
        rect_.rectHeight_ = GameMidlet.sprites_.getImage(kind).getHeight();
        rect_.left_ = x - rect_.rectWidth_ / 2;
        // A mine (36) sits below y and other kinds sit above it, with a gap of
        // GameLoop.instance_.thrustY_ + 1.
        if(kind == 36)
            rect_.top_ = y + (GameLoop.instance_.thrustY_ + 1);
        else
            rect_.top_ = y - rect_.rectHeight_ - (GameLoop.instance_.thrustY_ + 1);
        frame_ = -1;
    }

    void animate() {
        // In flight, a mine (36) moves down 3, a missile (35) moves up 3, and others move by their
        // steps each call.
        if(frame_ == -1) {
            if(kind_ == 36)
                rect_.top_ += 3;
            else if(kind_ == 35)
                rect_.top_ -= 3;
            else {
                rect_.left_ += dx_;
                rect_.top_ += dy_;
            }
        }
        else
        if(attached_) {
            if(kind_ == 36)
                rect_.top_ += GameLoop.instance_.thrustY_;
            else if(kind_ == 35)
                rect_.top_ -= GameLoop.instance_.thrustY_;
            else
                rect_.left_ += GameLoop.instance_.thrustX_;
        }
        else
        if(target != null){
            if(kind_ == 36)
                rect_.top_ += target.offsetY_;
            else if(kind_ == 35)
                rect_.top_ -= target.offsetY_;
            else
                rect_.left_ += target.offsetX_;
        }
    }

}
