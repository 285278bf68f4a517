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
     * dx_ <= 0 puts the icon's right edge at x + dx_; otherwise its left edge is at x +
     * dx_. It is centred vertically on y. For example, width 10, x 50 and dx_ -2 give x
     * 38.
     */
    Projectile(boolean flag, int kind_, int dx_, int dy_, int x, int y) {
        playerOwned_ = flag;
        this.kind_ = kind_;
        this.dx_ = dx_;
        this.dy_ = dy_;
        rect_ = new Rect();
        rect_.rectWidth_ = GameMidlet.sprites_.getImage(kind_).getWidth();
        rect_.rectHeight_ = GameMidlet.sprites_.getImage(kind_).getHeight();
        rect_.left_ = x + rect_.rectWidth_ * (dx_ <= 0 ? -1 : 0) + dx_;
        rect_.top_ = y - rect_.rectHeight_ / 2;
        frame_ = -1;
    }

    Projectile(int kind_, int x, int y) {
        playerOwned_ = true;
        this.kind_ = kind_;
        rect_ = new Rect();
        rect_.rectWidth_ = GameMidlet.sprites_.getImage(kind_).getWidth();
        rect_.rectHeight_ = GameMidlet.sprites_.getImage(kind_).getHeight();
        rect_.left_ = x - rect_.rectWidth_ / 2;
        // ID_36 sits below y and other ids sit above it, with a gap of GameLoop.instance_.thrustY_ +
        // 1.
        if(kind_ == 36)
            rect_.top_ = y + (GameLoop.instance_.thrustY_ + 1);
        else
            rect_.top_ = y - rect_.rectHeight_ - (GameLoop.instance_.thrustY_ + 1);
        frame_ = -1;
    }

    void animate() {
        // Static icons move by a fixed step: ID_36 moves down 3, ID_35 moves up 3, and others move
        // by their offsets each call.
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
