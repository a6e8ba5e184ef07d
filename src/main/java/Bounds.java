/**
 * A rectangle kept as its four edges; right and bottom lie one past the last pixel, so a width of
 * 176 from left 0 gives right 176.
 */
public final class Bounds
{
	public int left, top, right, bottom;

	/** an empty rectangle at the origin */
	public Bounds()
	{
	}

	public Bounds(int x, int y, int width, int height)
	{
		left = x;
		top = y;
		right = x + width;
		bottom = y + height;
	}

	public final int getWidth()
	{
		return right - left;
	}

	public final int getHeight()
	{
		return bottom - top;
	}

	/** true where the two rectangles share at least one pixel; touching edges do not count */
	public final boolean intersects(Bounds other)
	{
		return left < other.right && other.left < right
			&& top < other.bottom && other.top < bottom;
	}
}
