/*
 * Lays out and runs a vertical text menu centred in bounds. computeLayout finds the top of the
 * block, handleInput moves the selection on released keys and hands a fire release to
 * GameScreen.runMenuAction, and draw renders each shown item. When showFirst is false, item 0 is
 * neither drawn nor selectable; after changing showFirst, call resetSelection so selection and
 * layout follow.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Menu
{
	private Font font;
	private int startY;
	private String[] items;
	private int count;
	public int selected = 0;
	private Bounds bounds;
	public boolean showFirst = false;

	/** constructor */
	public Menu(String[] items, int count, Bounds bounds, Font font)
	{
		this.items = items;
		this.count = count;
		this.bounds = bounds;
		this.font = font;
		showFirst = false;
		computeLayout();
		resetSelection();
	}

	/** resets the selection to the first item */
	public final void resetSelection()
	{
		selected = showFirst ? 0 : 1;
		computeLayout();
	}

	/** calculates the layout for the menu */
	private void computeLayout()
	{
		// Block height is items times font height plus 5 px gaps. For example, height 100, font 12
		// and count 4 with showFirst false give 3×12+2×5=46, so startY is 27 plus top.
		if (showFirst)
			startY = (bounds.getHeight() - (font.getHeight() * count + 5 * (count - 1))) / 2;
		else
			startY = (bounds.getHeight() - (font.getHeight() * (count - 1) + 5 * (count - 2))) / 2;

		startY += bounds.top;
	}

	/** handles user input for the menu */
	public final void handleInput(GameScreen gs)
	{
		if (showFirst)
		{
			// up
			if (gs.keyReleased[GameScreen.MODE_KEY_UP])
			{
				// Clearing the flag makes one key release move the selection only once.
				gs.keyReleased[GameScreen.MODE_KEY_UP] = false;

				if (--selected < 0)
					selected = count - 1;
			}
			// down
			if (gs.keyReleased[GameScreen.MODE_KEY_DOWN])
			{
				gs.keyReleased[GameScreen.MODE_KEY_DOWN] = false;

				if (++selected >= count)
					selected = 0;
			}
			// select / fire
			if (gs.keyReleased[GameScreen.MODE_KEY_FIRE])
			{
				gs.keyReleased[GameScreen.MODE_KEY_FIRE] = false;

				gs.runMenuAction(selected);
			}
		}
		else
		{
			// up
			if (gs.keyReleased[GameScreen.MODE_KEY_UP])
			{
				gs.keyReleased[GameScreen.MODE_KEY_UP] = false;

				// Wraps within 1..count-1 so the hidden item 0 is never chosen.
				if (--selected < 1)
					selected = count - 1;
			}
			// down
			if (gs.keyReleased[GameScreen.MODE_KEY_DOWN])
			{
				gs.keyReleased[GameScreen.MODE_KEY_DOWN] = false;

				if (++selected >= count)
					selected = 1;
			}
			// select / fire
			if (gs.keyReleased[GameScreen.MODE_KEY_FIRE])
			{
				gs.keyReleased[GameScreen.MODE_KEY_FIRE] = false;

				gs.runMenuAction(selected);
			}
		}
	}

	/** draws the menu */
	public final void draw(Graphics g)
	{
		int y = startY;
		int startIndex = showFirst ? 0 : 1;
		for (int i = startIndex; i < count; i++)
		{
			int x = bounds.left + ((bounds.getWidth() - font.stringWidth(items[i])) / 2);
			g.setFont(font);
			// Each item is drawn twice, a dark copy and then a lighter one 1 px down-right, giving
			// a shadow; white marks the selection and grey the rest.
			if (i == selected)
			{
				g.setColor(64, 64, 64);
				g.drawString(items[i], x, y, Graphics.TOP | Graphics.LEFT);
				g.setColor(255, 255, 255);
				g.drawString(items[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.setColor(64, 64, 64);
				g.drawString(items[i], x, y, Graphics.TOP | Graphics.LEFT);
				g.setColor(200, 200, 200);
				g.drawString(items[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			}

			y += (font.getHeight() + 5);
		}
	}
}
