/*
 * Animates a falling flier by stepping through six stacked frames in one column and moving it by
 * dx and dy on each update. It is retired once its y passes the viewport bottom.
 */
import javax.microedition.lcdui.Image;

final class Flier extends SpriteSheet
{
	public Flier()
	{
		super();
		rowCount = 6;
		columnCount = 1;
		currentRow = 0;
		currentColumn = 0;
		frameHeight = 1;
		frameWidth = 1;
	}

	/** constructor */
	public Flier(GameScreen world, Image sheet)
	{
		super();
		this.world = world;
		setPosition(0, 0);
		setVelocity(0, 0);
		setImage(sheet);
		setFrame(0);
		setTimer(0);
		setInterval(20);
		setVisible(false);
		setRowCount(6);
		setColumnCount(1);
		setCurrentRow(0);
		setCurrentColumn(0);
		setVisible(true);
		setMode(6);
	}

	public final void reset()
	{
		setRowCount(6);
		setColumnCount(1);
		setCurrentRow(0);
		dx = 0;
		// Falls straight down; reset leaves its position unchanged.
		dy = world.randomInt(1) + 2;
		setCurrentColumn(0);
		timer = 0;
		setCurrentColumn(0);
		setVisible(true);
	}

	/** updates the sprite */
	public final void update(long ms)
	{
		super.update(ms);
		// update sprite timer
		timer += ms;
		if (timer > interval)
		{
			timer = 0;
			advanceFrame();
		}

		move();
	}

	// advances the animation
	private void advanceFrame()
	{
		if (++currentRow == rowCount)
			currentRow = 0;
	}

	// moves the fly
	private void move()
	{
		int x = this.x + dx;
		int y = this.y + dy;

		// Only hides and deactivates the flier; the position below is still updated.
		if (y > world.viewport.bottom) {
			setVisible(false);
			setActive(false);
		}
		this.x = x;
		this.y = y;
	}
}
