import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
An image with position, velocity, animation frames and bounds
detection.
*/
public class Sprite
{
	/** the view to manage the sprite */
	protected GameScreen world = null;
	/** the coordinates of the sprite */
	protected int x, y;
	/** the sprite's x & y velocity */
	protected int dx, dy = 0;
	// sprite visibility
	protected boolean visible;
	/** sprite mode */
	protected int mode;
	// single image or frame array
	protected Image[] frames;
	/**
	 * A frame is drawn only while it is below frameCount; frameCount stays 0 until setFrames is
	 * called.
	 */
	private int frame;
	private int frameCount;

	/** animation information */
	protected long timer;
	/** number of milliseconds between animation */
	protected long interval;


	/** the sprites sprite sheet */
	protected Image sheet;

	/** the type of sprite */
	protected int type;

	/** for deleting entities */
	protected boolean active;

	/** default constructor */
	public Sprite()
	{
		dx = 0;
		// The chained assignment zeroes y, then x.
		dy = y = x = 0;
		type = 0;
		sheet = null;
		frames = null;
		visible = true;
		mode = 0;
		frame = 0;
		frameCount = 0;
		timer = 0;
		interval = 15;
		// New sprites start active; subclasses call setActive(false) to retire themselves.
		setActive(true);
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}
	public final boolean isActive()
	{
		return this.active;
	}

	/** sets the sprite mode */
	public final void setMode(int mode)
	{
		this.mode = mode;
	}

	/** gets the sprite mode */
	public final int getMode()
	{
		return mode;
	}

	/** gets the sprite type */
	public final int getType()
	{
		return type;
	}

	/** sets the sprite frames */
	public final void setFrames(Image[] frames, int count)
	{
		this.frames = frames;
		frameCount = count;
	}

	/** sets the current frame */
	public final void setFrame(int f)
	{
		frame = f;
	}

	/** gets the current frame */
	public final int getFrame()
	{
		return frame;
	}

	/** sets the timer ticks */
	public final void setTimer(long ticks)
	{
		timer = ticks;
	}

	/** sets the interval */
	public final void setInterval(long i)
	{
		interval = i;
	}

	/** sets the visibility status */
	public final void setVisible(boolean status)
	{
		visible = status;
	}

	/** gets the visibility status */
	public final boolean isVisible()
	{
		return visible;
	}

	/** sets the x coordinate */
	public final void setX(int x)
	{
		this.x = x;
	}

	/** gets the x coordinate */
	public final int getX()
	{
		return x;
	}

	/** sets the y coordinate */
	public final void setY(int y)
	{
		this.y = y;
	}

	/** gets the y coordinate */
	public final int getY()
	{
		return y;
	}

	/** sets the x,y positional coordinates */
	public final void setPosition(int x, int y)
	{
		setX(x);
		setY(y);
	}

	/** sets the x velocity */
	public final void setDx(int d)
	{
		dx = d;
	}

	/** sets the y velocity */
	public final void setDy(int delta)
	{
		dy = delta;
	}

	/** sets the x,y velocity */
	public final void setVelocity(int dx, int dy)
	{
		setDx(dx);
		setDy(dy);
	}

	/** gets the width of the sprite (width of the current frame) */
	public int getWidth()
	{
		// Type 1 takes its size from the current image in frames; any other type treats sheet as a
		// horizontal strip of frameCount equal frames.
		if (getType() == 1)
			return frames != null ? (frame < frameCount ? frames[frame].getWidth() : 0) : 0;
		else
			return sheet != null ? sheet.getWidth() / frameCount : 0;
	}

	/** gets the height of the sprite (height of the current frame) */
	public int getHeight()
	{
		if (getType() == 1)
			return frames != null ? (frame < frameCount ? frames[frame].getHeight() : 0) : 0;
		else
			return sheet != null ? sheet.getHeight() : 0;
	}

	// returns the bounding box of the Sprite
	final void fillBounds(Bounds r)
	{
		r.left = x;
		r.top =y ;
		r.right = x + getWidth();
		r.bottom = y + getHeight();
	}

	/** determines whether a collision between the 2 sprites has occurred */
	public final boolean collidesWith(Sprite other)
	{
		// Hidden sprites never collide; two Bounds are allocated per call.
		if ((!isVisible()) || (!other.isVisible()))
			return false;

		Bounds r1 = new Bounds();
		Bounds r2 = new Bounds();
		fillBounds(r1);
		other.fillBounds(r2);
		return r1.intersects(r2);
	}

	/** handles sprite logic */
	public void update(long ms)
	{
		// Only checks visibility; subclasses call this first and then add their own logic.
		if (!isVisible()) return;
	}

	/** draws the sprite */
	public void draw(Graphics g)
	{
		if (!isVisible()) return;
		if (getType() == 1)
		{
			if ((frames != null) && frame < frameCount)
				g.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
		}
		else
			if ((sheet != null) && frame < frameCount)
			{
				// Clips to one frame and shifts the strip left by width times frame; frame 2 of 32
				// px frames draws the sheet at x - 64. The clip is then reset to the whole world.
				g.setClip(x, y, getWidth(), getHeight());
				g.drawImage(sheet, x - (getWidth() * frame), y, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, world.getWidth(), world.getHeight());
			}
	}
}
