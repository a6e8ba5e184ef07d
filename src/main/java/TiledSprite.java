import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Implements a sprite which can be used to draw
* specific part of an image.
*/
class TiledSprite extends GameSprite {
	/**
	* Determines the row count of the sprite.
	*/
	protected int rowCount;

	/**
	* Determines the column count of the sprite.
	*/
	protected int columnCount;

	/**
	* Determines the current active row of the sprite.
	*/
	protected int row;

	/**
	* Determines the current active column of the sprite.
	*/
	protected int column;

	/**
	* Determines the frame height of the sprite.
	*/
	protected int frameHeight;

	/**
	* Determines the frame width of the sprite.
	*/
	protected int frameWidth;

	/**
	* Constructs an empty sprite
	*/
	public TiledSprite() {
		rowCount = 1;
		columnCount = 1;
		row = 0;
		column = 0;
		frameHeight = 1;
		frameWidth = 1;
		setActive(true);
	}

	/**
	* Sets the image of the sprite
	* @param image The game's main image.
	*/
	public final void setImage(Image image) {
		// Frame size resets to the whole image, so setRowCount and setColumnCount must be called
		// after this, not before.
		this.image = image;
		frameHeight = this.image.getHeight();
		frameWidth = this.image.getWidth();
	}

	/**
	* @return rowCount of the sprite.
	*/
	public final int getRowCount() {
		return rowCount;
	}

	/**
	* @return columnCount of the sprite.
	*/
	public final int getColumnCount() {
		return columnCount;
	}

	/**
	* @return column of the sprite.
	*/
	public final int getColumn() {
		return column;
	}

	/**
	* @return frameHeight of the sprite.
	*/
	public final int getFrameHeight() {
		return frameHeight;
	}

	/**
	* @return frameWidth of the sprite.
	*/
	public final int getFrameWidth() {
		return frameWidth;
	}

	/**
	* Sets the row count of the sprite and calculates the frame height.
	* @param rowCount The row count to set.
	* @return True if the row count is correct else false.
	*/
	public final boolean setRowCount(int rowCount) {
		if (rowCount < 1)
			return false;

		// Integer division drops the remainder: a 90-pixel tall image split into 4 rows gives
		// 22-pixel frames and 2 unused pixels. A count that would give frames under one pixel is
		// rejected and nothing changes.
		int value = image.getHeight() / rowCount;

		if (value < 1)
			return false;

		this.rowCount = rowCount;
		// Row goes back to 0 so it stays below the new row count.
		row = 0;
		frameHeight = value;

		return true;
	}

	/**
	* Sets the column count of the sprite and calculates the frame width.
	* @param columnCount The column count to set.
	* @return True if the column count is correct else false.
	*/
	public final boolean setColumnCount(int columnCount) {
		if (columnCount < 1)
			return false;

		int value = image.getWidth() / columnCount;

		if (value < 1)
			return false;

		this.columnCount = columnCount;
		column = 0;
		frameWidth = value;

		return true;
	}

	/**
	* Sets current active row of the sprite.
	* @param r The row to set.
	* @return True if the row was changed else false.
	*/
	public final boolean setRow(int r) {
		// Returns false both for an out-of-range row and for the current row, so false alone does
		// not mean invalid input.
		if (r >= rowCount || r < 0)
			return false;

		if (r == row)
			return false;

		row = r;

		return true;
	}

	/**
	* Sets current active column of the sprite.
	* @param col The column to set.
	* @return False if the column is unchanged else true.
	*/
	public final boolean setColumn(int col) {
		if (col >= columnCount || col < 0)
			return false;

		if (col == column)
			return false;

		column = col;

		return true;
	}

	/**
	* Updates the sprite.
	*/
	public void update(long dt) {
		super.update(dt);
	}

	/**
	* Paints the sprite.
	* @param g Graphic canvas.
	*/
	public final void paint(Graphics g) {
		if (!isVisible())
			return;
		// The clip limits drawing to one frame; the whole sheet is shifted left and up so the
		// chosen frame lands at x, y. With 20-pixel frames, column 2 draws the sheet at x - 40.
		g.setClip(x, y, getFrameWidth(), getFrameHeight());
		g.drawImage(image, x - getFrameWidth() * column, y
				- getFrameHeight() * row, Graphics.TOP | Graphics.LEFT);
		// Restores a full-canvas clip for whatever is painted next.
		g.setClip(0, 0, game.getWidth(), game.getHeight());
	}
}
