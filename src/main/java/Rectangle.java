class Rectangle {

	int x, y, width, height;

	/*public members
	 * copyFrom
	 * getRight
	 * getBottom
	 * getCenterX
	 * getCenterY
	 * contains
	 * intersects
	 **/

	//default constructor
	public Rectangle() {
		x = y = width = height = 0;
	}

	//copy constructor
	public Rectangle(Rectangle toCopy) {
		copyFrom(toCopy);
	}

	//copies shadow and resizes it around its old center
	public Rectangle(Rectangle shadow, int newWidth, int newHeight) {
		copyFrom(shadow);
		//shift the origin so the resized rectangle ends up somewhat centered
		x += (width - newWidth) / 2;
		y += (height - newHeight) / 2;
		width = newWidth;
		height = newHeight;
	}

	public void copyFrom(Rectangle other) {
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
	}

	public int getRight() {
		return x+width;
	}

	public int getBottom() {
		return y+height;
	}

	public int getCenterX() {
		return x+(width/2);
	}

	public int getCenterY() {
		return y+(height/2);
	}

	/**
	 * Edges are inclusive, so a point exactly on getRight() or getBottom() is inside.
	 */
	public boolean contains(int toX, int toY) {
		if (toX < x || toX > getRight())
			return false;
		if (toY < y || toY > getBottom())
			return false;

		return true;
	}

	public boolean intersects(Rectangle another) {
		// Rectangles that only touch along another's top or left edge do not count as
		// intersecting.
		if (getBottom() <= another.y) return false;
		if (y > another.getBottom()) return false;
		if (getRight() <= another.x) return false;
		if (x > another.getRight()) return false;

		//if everything passed, it intersects
		return true;
	}
}
