import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts BlackStarMIDlet in MicroEmulator's headless host and plays it through the screen the
 * MIDlet shows: keys go in through keyPressed/keyReleased, and the screen's fields are read back.
 */
class GameDriver
{
	static final int TITLE = 3, MAIN_MENU = 4, LEVEL_START = 5, GAME_PLAY = 6, GAME_OVER = 7,
			ROUND_END = 8, HELP_PAGE = 9, CREDIT_ROLL = 10, HIGH_SCORES = 11;

	BlackStarMIDlet midlet;
	GameScreen screen;
	Display display;

	/** a new emulator with empty in-memory record stores, the MIDlet started in it */
	static GameDriver start()
	{
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"BlackStarMIDlet" });
		return new GameDriver();
	}

	/** the MIDlet started again in the same emulator, so the record stores stay */
	GameDriver restart() throws Exception
	{
		stop();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return new GameDriver();
	}

	private GameDriver()
	{
		midlet = (BlackStarMIDlet) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		screen = (GameScreen) display.getCurrent();
	}

	MIDletAccess host()
	{
		return MIDletBridge.getMIDletAccess(midlet);
	}

	/** destroys the MIDlet as the host does and waits for its game thread to end */
	void stop() throws Exception
	{
		Thread thread = (Thread) get("gameThread");
		if (!isDestroyed(midlet))
			host().destroyApp(true);
		if (thread != null)
			thread.join(5000);
	}

	static boolean isDestroyed(MIDlet midlet) throws Exception
	{
		Field f = MIDlet.class.getDeclaredField("destroyed");
		f.setAccessible(true);
		return f.getBoolean(midlet);
	}

	Object get(String name) throws Exception
	{
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(screen);
	}

	void set(String name, Object value) throws Exception
	{
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(screen, value);
	}

	int state() throws Exception
	{
		return ((Integer) get("state")).intValue();
	}

	/** waits up to ten seconds for the game to reach a state */
	void waitState(int state) throws Exception
	{
		for (int i = 0; i < 500 && state() != state; i++)
			Thread.sleep(20);
		if (state() != state)
			throw new AssertionError("state " + state() + ", expected " + state);
	}

	Displayable current()
	{
		return display.getCurrent();
	}

	void hold(int keyCode)
	{
		screen.keyPressed(keyCode);
	}

	void release(int keyCode) throws Exception
	{
		screen.keyReleased(keyCode);
		Thread.sleep(80);
	}

	/** a key pressed and released, with a few frames for the game to take it */
	void press(int keyCode) throws Exception
	{
		hold(keyCode);
		Thread.sleep(40);
		release(keyCode);
	}

	/** from the title through the name form to the main menu */
	void enterName(String name) throws Exception
	{
		waitState(TITLE);
		press(Canvas.KEY_NUM5);
		PlayerNameForm form = (PlayerNameForm) current();
		((javax.microedition.lcdui.TextField) form.get(0)).setString(name);
		Field ok = PlayerNameForm.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		form.commandAction((javax.microedition.lcdui.Command) ok.get(form), form);
		waitState(MAIN_MENU);
	}

	/** moves the menu highlight to an item and runs it */
	void choose(int item) throws Exception
	{
		Menu menu = (Menu) get("menu");
		while (menu.selected != item)
			press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
	}
}
