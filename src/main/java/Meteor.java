import javax.microedition.lcdui.Image;

/**
* Implements Meteor class of the game. 
*/

final class Meteor extends TiledSprite {

	
	/**
	* Constructs a new default meteor
	*/
	public Meteor() {
		rowCount = 1;
		columnCount = 2;
		row = 0;
		column = 0;
		frameHeight = 1;
		frameWidth = 1;
	}

	/**
	* Constructs a new Meteor
	* @param game - Current game canvas
	* @param image - Game's main image
	*/
	public Meteor(GameCanvas game, Image image) {
		this.game = game;
		setPosition(0, 0);
		setVelocity(0, 0);
		setImage(image);
		setStartFrame(0);
		resetTimer(0);
		// An interval of 0 lets the meteor move on every update with a positive delta.
		setInterval(0);
		setAlive(false);
		setRowCount(1);
		setColumnCount(2);
		setRow(0);
		setColumn(0);
		setAlive(true);
		setFrameCount(1);
	}

	/**
	* Resets the Meteor
	*/
	public final void reset() {
		elapsed = 0;
		setColumn(game.random(columnCount));
		dx = 0;
		dy = game.random(2) + 2;
		// reset places the meteor inside the bounds, while a meteor leaving the bottom re-enters a
		// full bounds height above the top.
		setPosition(game.bounds.left + game.random(game.bounds.getWidth() - getFrameWidth()), game.bounds.top +  game.random(game.bounds.getHeight() - getFrameHeight()));
		setAlive(true);
	}

	/**
	* Updates the Meteor
	* @param delta - time between frames
	*/
	public final void update(long delta) {
		super.update(delta);
		elapsed += delta;
		if (elapsed > interval) {
			elapsed = 0;
			move();
		}			
	}

	/**
	* Moves the meteor.
	*/
	private void move() {
		int px = x + dx;
		int py = y + dy;
		if (py > game.bounds.bottom) {
			// Each new pass gets a new frame column and vertical step.
			setColumn(game.random(columnCount));
			py = game.bounds.top + (0 - game.bounds.getHeight());
			px = game.bounds.left + game.random(game.bounds.getWidth() - getFrameWidth());
			dy = game.random(2) + 2;
		}
		x = px;
		y = py;
	}
}
