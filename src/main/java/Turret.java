import javax.microedition.lcdui.Image;

/**
 * Falls through the viewport while cycling a 1x3 idle strip; once hit it plays a 5x4 explosion,
 * scores one point and may drop ammo and a shield.
 */
final class Turret extends SpriteSheet
{
	public boolean dropsAmmo;
	public boolean dropsShield;
	public int hitPoints = 1;
	private boolean exploding;

	/** default constructor */
	public Turret()
	{
		super();
		rowCount = 7;
		columnCount = 4;
		currentRow = 0;
		currentColumn = 0;
		frameHeight = 1;
		frameWidth = 1;
		exploding = false;
		dropsAmmo = false;
		dropsShield = false;
	}

	/** constructor */
	public Turret(GameScreen world, Image sheet)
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
		// Uses the same 1x3 idle layout as reset.
		setRowCount(1);
		setColumnCount(3);
		setCurrentRow(0);
		setCurrentColumn(0);
		setVisible(true);
		exploding = false;
		dropsAmmo = false;
		dropsShield = false;
		setMode(2);
	}

	public final boolean isExploding()
	{
		return exploding;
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
		dx = 0;
		dy = world.randomInt(1) + 2;
		setPosition(world.viewport.left + world.randomInt(world.viewport.getWidth() - getWidth()), world.viewport.top - world.randomInt(world.viewport.getHeight() - getHeight()));
		exploding = false;
		setVisible(true);
		hitPoints = 1;
	}

	public final void explode(Image sheet)
	{
		// A turret explodes only once per reset, so the point, drops and sound are not repeated.
		if (exploding) return;

		setImage(sheet);
		setRowCount(5);
		setColumnCount(4);
		setCurrentRow(0);
		setCurrentColumn(0);
		exploding = true;
		timer = 0;
		world.score++;

		// Drops appear at the turret's centre; ammo and a shield can both drop.
		int x = this.x + getWidth() / 2;
		int y = this.y + getHeight() / 2;

		if (dropsAmmo)
			world.spawnAmmo(x, y);
		if (dropsShield)
			world.spawnShield(x, y);

		world.playSound(world.explodeSound);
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
			// Idle and explosion frames share the 20 ms interval.
			if (exploding)
				advanceExplosion();
			else
				advanceIdleFrame();
		}

		// The turret keeps falling during the explosion.
		move();
	}

	// advances the animation
	private void advanceExplosion()
	{
		int r = currentRow;
		int c = currentColumn;
		if (++c == getColumnCount())
		{
			c = 0;
			if (++r == getRowCount())
			{
				// After the last explosion frame the turret retires and an enemy is spawned in its
				// place.
				setVisible(false);
				setActive(false);
				world.spawnEnemy();
			}
			else
				currentRow = r;
		}
		currentColumn = c;
	}

	private void advanceIdleFrame()
	{
		int row = currentRow;
		int column = currentColumn;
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

	// moves the turret
	private void move()
	{
		int x = this.x + dx;
		int y = this.y + dy;

		// Passing the bottom wraps the turret above the viewport at a random x with a new speed,
		// so a turret that is not exploding is never retired.
		if (y > world.viewport.bottom)
		{
			y = world.viewport.top - world.randomInt(world.viewport.getHeight() - getHeight());
			x = world.viewport.left + world.randomInt(world.viewport.getWidth() - getWidth());
			dy = world.randomInt(1) + 2;
			hitPoints = 1;
		}

		this.x = x;
		this.y = y;
	}
}
