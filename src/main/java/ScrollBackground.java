import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class for scrolling a background. May be vertical or horizontal and with
 * custom speed.
 */
public final class ScrollBackground {
	/** main game */
	private GameScreen game;
	/** background image that will be scrolled */
	private Image image;
	/** y position */
	private int offsetY;
	/** x position */
	private int offsetX;
	/** speed */
	private int speed;
	/** direction */
	private int direction;
	/** time */
	private long elapsed;
	/** time space */
	private long interval;

	/**
	 * Constructs an empty ScrollBackground
	 */
	public ScrollBackground() {
		this.game = null;
		this.direction = 0;
		this.speed = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.image = null;
		interval = 0;
	}

	/**
	 * Constructs a ScrollBackground
	 * @param game - the main game of the midlet
	 * @param image - the image that will be scrolled
	 * @param direction - 0:vertical, 1:horizontal
	 * @param speed - speed of scrolling
	 * @param interval - time breaks
	 */
	public ScrollBackground(GameScreen game, Image image, int direction,
							int speed, int interval) {
		this.game = game;
		this.image = image;
		setDirection(direction);
		this.speed = speed;
		this.interval = interval;
		reset();
	}

	/**
	 * Resets the background.
	 */
	public final void reset() {
		offsetY = 0;
		offsetX = 0;
		elapsed = 0;
	}

	/**
	 * Sets the direction of the background.
	 * @param direction the direction to set:
	 */
	private void setDirection(int direction) {
		this.direction = direction;
		reset();
	}

	/**
	 * @return the image width
	 */
	private int getImageWidth() {
		if (image != null) {
			return image.getWidth();
		}
		return 0;
	}

	/**
	 * @return the image height
	 */
	private int getImageHeight() {
		if (image != null) {
			return image.getHeight();
		}
		return 0;
	}

	/**
	 * Updates the background.
	 * @param delta - time between frames
	 */
	public final void update(long delta) {
		elapsed += delta;
		// Offset changes by speed once per interval, not once per update, so the scroll rate is
		// speed pixels per interval.
		if (elapsed > interval) {
			elapsed = 0;
			if (direction == 0) {
				offsetY += speed;
				if (speed > 0) {
					// With positive speed the offset wraps by image height: height 100, offset 95,
					// speed 10 gives 5. An image height of 0 (no image) makes this throw.
					offsetY %= getImageHeight();
				} else if (offsetY < 0) {
					// With negative speed, dropping below 0 jumps back to the full height.
					offsetY = getImageHeight();
				}
			} else {
				offsetX += speed;
				if (speed > 0) {
					offsetX %= getImageWidth();
				} else if (offsetX < 0) {
					offsetX = getImageWidth();
				}
			}
		}
	}

	/**
	 * Paints the background.
	 * @param c Graphic canvas
	 * @param x - how much to offset along x
	 * @param y - how much to offset along y
	 */
	public final void paint(Graphics c, int x, int y) {
		// The image is drawn in two pieces so it tiles without a gap: its upper part shifted down
		// by offsetY, and its last offsetY rows filling the space above. With height 100 and
		// offset 30, rows 0 to 69 go at y + 30 and rows 70 to 99 at y.
		if (direction == 0) {
			// vertical
			GameScreen.drawClippedImage(c, x, y + offsetY, getImageWidth(),
					getImageHeight() - offsetY, image, 0, 0);
			GameScreen.drawClippedImage(c, x, y, getImageWidth(), offsetY, image, 0,
					getImageHeight() - offsetY);
		} else {
			// horizontal
			GameScreen.drawClippedImage(c, x + offsetX, y, getImageWidth()
					- offsetX, getImageHeight(), image, 0, 0);
			GameScreen.drawClippedImage(c, x, y, offsetX, getImageHeight(), image,
					getImageWidth() - offsetX, 0);
		}
	}
}
