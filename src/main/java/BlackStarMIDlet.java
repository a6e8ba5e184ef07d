import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BlackStarMIDlet extends MIDlet
{
	private GameScreen screen;
	private boolean active;
	public boolean quitRequested;

	/** requests the display to show the game screen */
	protected void showGame() throws MIDletStateChangeException
	{
		// Guards against a second start, so a repeated startApp does not call screen.start()
		// again; only initScreen clears active.
		if (active) return;
		active = true;
		quitRequested = false;
		Display.getDisplay(this).setCurrent(screen);
		screen.start();
	}

	public void pauseApp() {}

	/** stops the game screen */
	public void pauseGame(boolean unconditional)
	{
		if (screen != null) screen.stop();
	}

	/** pauses the game and quits if possible */
	final void exitGame()
	{
		safePause(false);
		quitIfDone();
	}

	// helper function for loading multiple images (animated sprites)
	protected static Image[] loadImages(String file, int frameCount)
	{
		// The array always has frameCount slots; loading stops at the first missing file and the
		// remaining slots stay null.
		Image[] frames = new Image[frameCount];

		try
		{
			for (int i = 0; i < frameCount; i++)
				frames[i] = Image.createImage("/" + file + "_" + i + ".png");
		}
		catch (IOException e)
		{
			System.out.println("Image " + file + " could not be loaded.");
		}

		return frames;
	}

	// helper function for loading an image
	protected static Image loadImage(String file)
	{
		// Returns null when the resource cannot be read.
		Image image = null;

		try
		{
			image = Image.createImage("/" + file + ".png");
		}
		catch (IOException e)
		{
			System.out.println("Image " + file + " could not be loaded.");
		}

		return image;
	}

	/** initializes the screen */
	public void initScreen() {

		screen = null;
		active = false;
		quitRequested = false;

		screen = new GameScreen(this, Display.getDisplay(this));		
		
	}

	// standard MIDlet life cycle events
	protected final void startApp() throws MIDletStateChangeException
	{
		// State 0 builds a new screen before showing it; state 2 shows the screen already held;
		// any other state leaves the display unchanged.
		int state = AppState.readState(this);
		switch(state)
		{
			case 0:
				initScreen();
				showGame();
				break;
			case 2:
				showGame();
				break;
		}
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		// The screen is stopped first, so it stays stopped even when the exception below refuses
		// destruction.
		pauseGame(unconditional);
		if(AppState.refuseDestroy(unconditional))
			throw new MIDletStateChangeException();
	}

	/** pauses the game */
	public final void safePause(boolean unconditional)
	{
		pauseGame(unconditional);
	}

	/** quits the game unless the host has already destroyed it */
	public final void quitIfDone()
	{
		if (!AppState.isDestroyed())
			notifyDestroyed();
	}
}
