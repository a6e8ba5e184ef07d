import javax.microedition.lcdui.Image;

/**
 * Implements PlayerShip class of the game. Provides the fire feature.
 */

final class PlayerShip extends TiledSprite {

	/** Determines the time between fires. */
	public long fireTimer;

	/** Determines whether the ship is destroyed. */
	private boolean destroyed;

	/** defines the weapon level of current weapon. */
	public int weaponLevel;

	/**
	 * Constructs a new default ship.
	 */
	public PlayerShip() {
		rowCount = 1;
		columnCount = 3;
		row = 0;
		column = 0;
		frameHeight = 1;
		frameWidth = 1;
		fireTimer = 0;
		destroyed = false;
		weaponLevel = 1;
	}

	/**
	 * Constructs a new ship.
	 * @param game -
	 *            the current game canvas
	 * @param image -
	 *            the game's main image
	 */
	public PlayerShip(GameCanvas game, Image image) {
		this.game = game;
		setPosition(0, 0);
		setVelocity(0, 0);
		setImage(image);
		setStartFrame(0);
		resetTimer(0);
		setInterval(20);
		fireTimer = 0;
		setAlive(false);
		setRowCount(1);
		setColumnCount(3);
		setRow(0);
		setColumn(0);
		setAlive(true);
		destroyed = false;
		weaponLevel = 1;
		setFrameCount(0);
	}

	/**
	 * @return true if ship explodes
	 */
	public final boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Resets the ship.
	 */
	public final void reset(Image image) {
		setImage(image);
		setRowCount(1);
		setColumnCount(3);
		setRow(0);
		setColumn(0);
		// Starting above 800 lets the first fire call after a reset shoot at once.
		fireTimer = 10000;
		elapsed = 0;
		setColumn(0);
		dx = 0;
		dy = 0;
		// Centred horizontally and placed 10 pixels above the bottom of the bounds: bounds width
		// 240 and frame width 30 give left + 105.
		setPosition(game.bounds.left
				+ (game.bounds.getWidth() - getFrameWidth()) / 2,
				game.bounds.top
						+ (game.bounds.getHeight() - getFrameHeight() - 10));
		destroyed = false;
		weaponLevel = 1;
		setAlive(true);
	}

	/**
	 * Destroys the ship.
	 * @param image - the ship's image
	 */
	public final void destroy(Image image) {
		// Guard so a second hit during the explosion does not restart it or spawn another
		// explosion.
		if (destroyed == true)
			return;
		setImage(image);
		setRowCount(5);
		setColumnCount(4);
		setRow(0);
		setColumn(0);
		destroyed = true;
		elapsed = 0;
		game.spawnExplosion(game.explosionImage);
	}

	/**
	 * Updates the ship.
	 * @param delta - time between frames
	 */
	public final void update(long delta) {
		super.update(delta);
		elapsed += delta;
		if (elapsed > interval) {
			elapsed = 0;
			if (destroyed) {
				advanceFrame();
			} else {
				stepAnimation();
			}
		}
		clampPosition();
	}

	/**
	 * Advances explosion frame or removes ship after explosion.
	 */
	private void advanceFrame() {
		int nextColumn = column + 1;
		if (nextColumn == getColumnCount()) {
			nextColumn = 0;
			int nextRow = row + 1;
			// After the last frame of the 5 by 4 explosion sheet, one point is taken off the
			// health bar, which clamps at 0.
			if (nextRow == getRowCount()) {
				setAlive(false);
				game.healthBar.setValue(game.healthBar.getValue() - 1);
			} else {
				row = nextRow;
			}
		}
		column = nextColumn;
	}

	/**
	 * Plays an animation frame.
	 */
	private void stepAnimation() {
		// Only the column cycles; the flying animation stays in row 0.
		int c = column + 1;
		if (c == columnCount) {
			c = 0;
		}
		column = c;
	}

	/**
	 * Moves the ship.
	 */
	private void clampPosition() {
		int px = x + dx;
		int py = y + dy;
		// Keeps the whole frame inside the bounds and zeroes velocity on any axis that hits an
		// edge.
		if (px < game.bounds.left) {
			px = game.bounds.left;
			dx = 0;
		} else if (px > game.bounds.right - getFrameWidth()) {
			px = game.bounds.right - getFrameWidth();
			dx = 0;
		}
		if (py < game.bounds.top) {
			py = game.bounds.top;
			dy = 0;
		} else if (py > game.bounds.bottom - getFrameHeight()) {
			py = game.bounds.bottom - getFrameHeight();
			dy = 0;
		}
		x = px;
		y = py;
	}

	/**
	 * Fire from the spaceship.
	 * @param delta - time between frames
	 */
	public final void fire(long delta) {
		fireTimer += delta;
		// Fires at most once per 800 ms of accumulated time; time past the limit is dropped, not
		// carried over.
		if (fireTimer > 800) {
			fireTimer = 0;
			Spark spark = new Spark(game, game.sparkImages, 3, 5);
			spark.setImageIndex(0);
			spark.setDy(-4);
			spark.setPosition(x + (getFrameWidth() - spark.getFrameWidth())
					/ 2, y + (getFrameHeight() - spark.getFrameHeight()) / 2);
			// The weapon level selects the spark's start frame.
			spark.setStartFrame(weaponLevel);
			game.sprites.insertElementAt(spark, 0);
			game.spawnExplosion(game.fireImage);
		}
	}
}
