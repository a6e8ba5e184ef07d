/*
 * Drives one enemy through two phases that share a single sprite. While alive, each update
 * advances a three-frame walk cycle, moves the enemy with a bounce off the viewport edges, and
 * counts toward the next shot. Once die swaps in the explosion sheet, updates only step that
 * animation until its last frame hides the enemy and calls world.endRound. All shared state goes
 * through world: the viewport, randomInt, score, bullet images and the entity list.
 */
import javax.microedition.lcdui.Image;

/**
 * Bounces inside the viewport and fires a bullet every 1.5 seconds; on death it plays a 5x4
 * explosion and then ends the round.
 */
final class Enemy extends SpriteSheet
{
	public int hitPoints = 1;
	/**
	 * Set by die and cleared by reset; while true, update neither moves nor shoots.
	 */
	private boolean dead;
	private long shootTimer;
	private long deathTimer;
    	
	/** default constructor */
	public Enemy()
	{
		super();
		rowCount = 1;
		columnCount = 3;
		currentRow = 0;
		currentColumn = 0;
		frameHeight = 1;
		frameWidth = 1;
		dead = false;
		shootTimer = 0;
	}

	/** constructor */
	public Enemy(GameScreen world, Image sheet)
	{
		super();
		this.world = world;
		setPosition(0, 0);
		setVelocity(0, 0);
		setImage(sheet);
		setFrame(0);
		setTimer(0);
		setInterval(60);
		setVisible(false);
		setRowCount(1);
		setColumnCount(3);
		setCurrentRow(0);
		setCurrentColumn(0);
		setVisible(true);
		dead = false;
		shootTimer = 0;
		setMode(4);
	}

	public final boolean isDead()
	{
		return dead;
	}

	public final void reset(Image sheet)
	{
		setImage(sheet);
		setRowCount(1);
		setColumnCount(3);
		setCurrentRow(0);
		setCurrentColumn(0);
		timer = 0;
		setCurrentColumn(0);
		dx = world.randomInt(1) + 1;
		dy = world.randomInt(1) + 1;
		// The y is at or above viewport.top; while it stays above, moveBy snaps it to viewport.top
		// and gives it a downward dy.
		setPosition(world.viewport.left + world.randomInt(world.viewport.getWidth() - getWidth()), world.viewport.top - world.randomInt(world.viewport.getHeight() - getHeight()));
		dead = false;
		setVisible(true);
		shootTimer = 0;
	}

	public final void die(Image sheet)
	{
		// Guards against a second hit adding another 100 points and replaying the sound.
		if (dead) return;

		setImage(sheet);
		setRowCount(5);
		setColumnCount(4);
		setCurrentRow(0);
		setCurrentColumn(0);
		dead = true;
		deathTimer = 0;
		world.score += 100;

		world.playSound(world.explodeSound);
	}

	/** updates the sprite */
	public final void update(long ms)
	{
		super.update(ms);

		if (dead)
		{
			deathTimer += ms;
			// The explosion steps on its own 20 ms clock, independent of interval.
			if (deathTimer > 20)
			{
				deathTimer = 0;
				advanceDeathAnim();				
			}
			
		}
		else
		{
			// update sprite timer
			timer += ms;
			if (timer > interval)
			{
				timer = 0;
				advanceWalkFrame();
			}

			moveBy();

			shootTimer += ms;
			if(shootTimer > 1500)
			{
				shootTimer = 0;
				spawnBullet();
			}
		}
	}
	private void advanceDeathAnim()
	{
		int c = currentColumn;
		int r = currentRow;
		// Steps through columns, then rows; after the last frame of the last row the sprite is
		// hidden and deactivated, and the round ends.
		if (++c == getColumnCount())
		{
			c = 0;
			if (++r == getRowCount())
			{
				setVisible(false);
				setActive(false);
				world.endRound();
			}
			else
				currentRow = r;
		}
		currentColumn = c;
	}

	// advances the walk animation
	private void advanceWalkFrame()
	{
		int row = currentRow;
		int column = currentColumn;
		// After the last cell of the sheet the cycle restarts at the top-left; with one row of
		// three columns it shows 0, 1, 2, 0.
		if (currentRow == rowCount - 1 && currentColumn == columnCount - 1)
		{
			row = 0;
			column = 0;
		}
		else if (++column == columnCount)
		{
			column = 0;
			if (++row == rowCount)
				row = 0;
		}

		currentRow = row;
		currentColumn = column;

	}

	private void moveBy()
	{
		int x = this.x + dx;
		int y = this.y + dy;
		// Limits use the sprite's size so the whole frame stays inside; each bounce picks a fresh
		// random speed whose sign points back inward.
		if (y > world.viewport.bottom - getHeight()) {
			y = world.viewport.bottom - getHeight();
			dy = -(world.randomInt(1) + 1);
		}
		else if (y < world.viewport.top) {
			y = world.viewport.top;
			dy = world.randomInt(1) + 1;
		}

		if (x > world.viewport.right - getWidth()) {
			x = world.viewport.right - getWidth();
			dx = -(world.randomInt(1) + 1);
		}
		else if (x < world.viewport.left) {
			x = world.viewport.left;
			dx = world.randomInt(1) + 1;
		}

		this.y = y;
		this.x = x;

	}

	private void spawnBullet()
	{
		Bullet sprite = new Bullet(world, world.bulletImages, 3, 5);
		sprite.setFrame(0);
		sprite.setKind(3);
		
		// Centres the bullet on the enemy; for example, a 24-pixel enemy and a 6-pixel bullet give
		// an offset of 9.
		int x = this.x + ((getWidth() - sprite.getWidth()) / 2);
		int y = this.y + ((getHeight() - sprite.getHeight()) / 2);

		sprite.setPosition(x, y);

		// Only the sign of each distance counts: a positive distance gives +2 horizontally and +4
		// vertically, and anything else, zero included, gives the negative.
		int ddx, ddy;

		/////// horizontal velocity
		if (world.distanceToPlayerX(x) > 0)
			ddx = 2;
		else
			ddx = -2;

		/////// vertical velocity
		if (world.distanceToPlayerY(y) > 0)
			ddy = 4;
		else
			ddy = -4;
		
		sprite.setDx(ddx);
		sprite.setDy(ddy);

		world.entities.insertElementAt(sprite, 0);
	}
}
