/**
 * An axis-aligned rectangle stored as left and top plus width and height, with right, bottom and
 * the centers derived (the centers round toward zero). In intersects, touching at this rectangle's
 * bottom or right edge is no overlap, but this top equal to the other's bottom, or this left equal
 * to the other's right, counts as overlap.
 */
final class Rect {
	int left_;
	int top_;
	int rectWidth_;
	int rectHeight_;

	public Rect() {
		this.rectHeight_ = 0;
		this.rectWidth_ = 0;
		this.top_ = 0;
		this.left_ = 0;
	}

	public Rect(Rect other) {
		this.copyFrom(other);
	}

	public final void copyFrom(Rect other) {
		this.left_ = other.left_;
		this.top_ = other.top_;
		this.rectWidth_ = other.rectWidth_;
		this.rectHeight_ = other.rectHeight_;
	}

	public final int right() {
		return this.left_ + this.rectWidth_;
	}

	public final int bottom() {
		return this.top_ + this.rectHeight_;
	}

	public final int centerX() {
		return this.left_ + this.rectWidth_ / 2;
	}

	public final int centerY() {
		return this.top_ + this.rectHeight_ / 2;
	}

	public final boolean intersects(Rect other) {
		if (this.bottom() <= other.top_) {
			return false;
		} else if (this.top_ > other.bottom()) {
			return false;
		} else if (this.right() <= other.left_) {
			return false;
		} else {
			return this.left_ > other.right() ? false : true;
		}
	}
}
