import javax.microedition.lcdui.Image;

/**
 * Implements AlienShip class of the game.
 * The ship moves down the screen and fires sparks.
 */
final class AlienShip extends TiledSprite {

	/** Determines whether the ship is exploding. */
	private boolean exploding;

	/** Determines whether AlienShip shall drop bonus. */
	public boolean dropsBonus;

	/** Determines whether AlienShip shall drop a shield. */
	public boolean dropsShield;

	/** Determines whether AlienShip may fire a spark. */	
	private boolean sparkReady;

	public int speed = 1;

	/**
	 * Constructs a new default ship.
	 */
	public AlienShip() {
		rowCount = 10;
		columnCount = 5;
		row = 0;
		column = 0;
		frameHeight = 1;
		frameWidth = 1;
		exploding = false;
		dropsBonus = false;
		dropsShield = false;
		sparkReady = true;
	}

	/**
	 * Constructs a new AlienShip.
	 * 
	 * @param game -
	 *            the current game canvas
	 * @param image -
	 *            the game's main image
	 */
	public AlienShip(GameCanvas game, Image image) {
		this.game = game;
		setPosition(0, 0);
		setVelocity(0, 0);
		setImage(image);
		setStartFrame(0);
		resetTimer(0);
		setInterval(20);
		setAlive(false);
		setRowCount(1);
		setColumnCount(3);
		setRow(0);
		setColumn(0);
		setAlive(true);
		exploding = false;
		dropsBonus = false;
		dropsShield = false;
		sparkReady = true;
		setFrameCount(3);
	}

	/**
	 * @return true if AlienShip explodes
	 */
	public final boolean isExploding() {
		return exploding;
	}

	/**
	 * Resets the AlienShip.
	 */
	public final void reset(Image image) {
		setImage(image);
		setRowCount(1);
		setColumnCount(3);
		setRow(0);
		setColumn(0);
		elapsed = 0;
		setColumn(0);
		dx = 0;
		dy = game.random(1) + 2;
		// New ships start above the visible bounds, up to one bounds height minus a frame, and
		// drift down into view.
		setPosition(game.bounds.left + game.random(game.bounds.getWidth() - getFrameWidth()),
				game.bounds.top - game.random(game.bounds.getHeight() - getFrameHeight()));
		exploding = false;
		setAlive(true);
		sparkReady = true;
		speed = game.random(2)+1;
	}

	/**
	 * Explodes the ship and drops a bonus and/or a shield if set.
	 * @param image - for AlienShip
	 */
	public final void explode(Image image) {
		// Guard so a second hit during the explosion does not count the ship again or drop another
		// bonus or shield.
		if (exploding == true)
			return;
		sparkReady = false;
		setImage(image);
		setRowCount(5);
		setColumnCount(4);
		setRow(0);
		setColumn(0);
		exploding = true;
		elapsed = 0;
		game.shipsDestroyed++;
		// Frame size here is already that of the explosion sheet set above, so the drop point is
		// the centre of an explosion frame placed at the ship's top-left corner.
		int rx = x + getFrameWidth() / 2;
		int ry = y + getFrameHeight() / 2;
		if (dropsBonus) {
			game.dropBonus(rx, ry);
		}
		if (dropsShield) {
			game.dropShield(rx, ry);
		}
		game.spawnExplosion(game.explosionImage);
	}

	/**
	 * Updates AlienShip.
	 * @param delta - time between frames
	 */
	public final void update(long delta) {
		super.update(delta);
		elapsed += delta;
		if (elapsed > interval) {
			elapsed = 0;
			if (exploding) {
				advanceFrame();
			} else {
				stepAnimation();
			}
			// Sparks are fired only once the ship is more than 10 pixels below the top of the
			// bounds; sparkReady limits this to one spark per pass down the screen.
			if (getY() - game.bounds.top > 10)
				spawnSpark();
		}
		move();
	}

	/**
	 * Advances explosion frame or removes AlienShip after explosion.
	 */
	private void advanceFrame() {
		// Steps through the explosion sheet row by row (5 rows by 4 columns); after the last frame
		// the ship is removed from the game.
		int nextColumn = column + 1;
		if (nextColumn == getColumnCount()) {
			nextColumn = 0;
			int nextRow = row + 1;
			if (nextRow == getRowCount()) {
				setAlive(false);
				setActive(false);
				game.removeShip();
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
		int r = row;
		int c = column;
		// The flying animation loops through every frame and wraps from the last back to the
		// first.
		if (row == rowCount - 1 && column == columnCount - 1) {
			c = 0;
			r = 0;
		} else {
			c = column + 1;
			if (c == columnCount) {
				c = 0;
				r = row + 1;
				if (r == rowCount) {
					r = 0;
				}
			}
		}
		row = r;
		column = c;
	}

	/**
	 * Moves the ship.
	 */
	private void move() {
		int px = x + dx;
		int py = y + dy;
		// A ship past the bottom re-enters above the top at a new x, with a new vertical step and
		// speed, and may fire again.
		if (py > game.bounds.bottom) {
			py = game.bounds.top - game.random(game.bounds.getHeight() - getFrameHeight());
			px =  game.bounds.left + game.random(game.bounds.getWidth() - getFrameWidth());
			dy = game.random(1) + 2;
			sparkReady = true;
			speed = game.random(2)+1;
			
		}
		x = px;
		y = py;
	}

	/**
	 * Spawns a spark.
	 */
	private void spawnSpark() {
		if (!sparkReady)
			return;
		sparkReady = false;
		Spark spark = new Spark(game, game.sparkImages, 3, 5);
		spark.setStartFrame(0);
		spark.setImageIndex(3);
		int px = x + (getFrameWidth() - spark.getFrameWidth()) / 2;
		int py = y + (getFrameHeight() - spark.getFrameHeight()) / 2;
		spark.setPosition(px, py);
		// The spark moves 2 pixels sideways and 4 vertically per step, with signs taken from the
		// game's direction helpers.
		int dx = game.getDirectionX(px) > 0 ? 2 : -2;
		int dy = game.getDirectionY(py) > 0 ? 4 : -4;
		spark.setDx(dx);
		spark.setDy(dy);
		game.sprites.insertElementAt(spark, 0);
	}
}
