import javax.microedition.lcdui.Image;

/**
* Implements the spark class of the game. A spark moves straight on the screen
* until it leaves the game bounds.
*/
final class Spark extends GameSprite {
	/**
	* Default image index
	*/
	private int imageIndex;

	/**
	* Constructs a new default spark.
	*/
	public Spark() {
	}

	/**
	* Constructs a new spark.
	* @param game the current game canvas.
	* @param images the spark images.
	* @param imageCount the image count of the sprite.
	* @param index the frame count of the sprite.
	*/
	public Spark(GameCanvas game, Image[] images, int imageCount, int index) {
		this.game = game;
		depth = 1;
		setPosition(0, 0);
		setVelocity(0, 0);
		setImages(images, imageCount);
		setAlive(true);
		// The parameter named index is the frame count.
		setFrameCount(index);
		setStartFrame(0);
		resetTimer(0);
		// An interval of 0 moves the spark on every update with a positive delta.
		setInterval(0);
		setActive(true);
	}

	/**
	* Gets the current image index of the spark.
	* @return the current image index of the spark.
	*/
	public final int getImageIndex() {
		return imageIndex;
	}

	/**
	* Sets the current image index of the spark.
	* @param index - the image index to set.
	*/
	public final void setImageIndex(int index) {
		imageIndex = index;
	}

	/**
	* Updates the spark.
	* @param delta - time between frames
	*/
	public final void update(long delta) {
		super.update(delta);
		elapsed += delta;
		if (elapsed > interval) {
			elapsed = 0;
			int px = x + dx;
			int py = y + dy;
			// The spark stops once its next position would lie wholly left of or above the bounds,
			// or its corner reaches the right or bottom edge; on that step its position is not
			// updated.
			if (px <= game.bounds.left - getFrameWidth()
					|| px >= game.bounds.right || py <= game.bounds.top
					- getFrameHeight() || py >= game.bounds.bottom) {
				dy = 0;
				active = false;
				alive = false;
			} else {
				x = px;
				y = py;
			}
		}
	}
}
