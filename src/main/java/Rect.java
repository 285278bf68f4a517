final class Rect {
	int left;
	int top;
	int rectWidth;
	int rectHeight;

	public Rect() {
		this.rectHeight = 0;
		this.rectWidth = 0;
		this.top = 0;
		this.left = 0;
	}

	public Rect(Rect other) {
		this.copyFrom(other);
	}

	public final void copyFrom(Rect other) {
		this.left = other.left;
		this.top = other.top;
		this.rectWidth = other.rectWidth;
		this.rectHeight = other.rectHeight;
	}

	public final int right() {
		return this.left + this.rectWidth;
	}

	public final int bottom() {
		return this.top + this.rectHeight;
	}

	/**
	 * Integer division rounds down: left 10 and width 5 give 12.
	 */
	public final int centerX() {
		return this.left + this.rectWidth / 2;
	}

	public final int centerY() {
		return this.top + this.rectHeight / 2;
	}

	/**
	 * This returns false when this rect lies wholly above, below, left or right of other. A shared
	 * edge at this rect's bottom or right counts as no overlap.
	 */
	public final boolean intersects(Rect other) {
		if (this.bottom() <= other.top) {
			return false;
		} else if (this.top > other.bottom()) {
			return false;
		} else if (this.right() <= other.left) {
			return false;
		} else {
			return this.left > other.right() ? false : true;
		}
	}
}
