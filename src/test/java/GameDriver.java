import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts BlackStarMIDlet in MicroEmulator's headless host and plays it as the host hands it keys
 * and commands; the screen's own fields are read back, and set only to skip a wait.
 */
class GameDriver
{
	static final int TITLE = 3, MAIN_MENU = 4, LEVEL_START = 5, GAME_PLAY = 6, GAME_OVER = 7,
			ROUND_END = 8, HELP_PAGE = 9, CREDIT_ROLL = 10, HIGH_SCORES = 11;

	final BlackStarMIDlet midlet;
	final GameScreen screen;
	final Display display;

	/** a new emulator with empty in-memory record stores, the MIDlet started in it */
	static GameDriver start()
	{
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"BlackStarMIDlet" });
		return new GameDriver();
	}

	/** the MIDlet destroyed and started anew in the same emulator, whose record stores stay */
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
		if (MIDletBridge.getMIDletContext(midlet) != null)
			host().destroyApp(true);
		if (thread != null)
			thread.join(5000);
	}

	boolean isDestroyed() throws Exception
	{
		return field(MIDlet.class, "destroyed").getBoolean(midlet);
	}

	static Field field(Class type, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	Object get(String name) throws Exception
	{
		return field(GameScreen.class, name).get(screen);
	}

	void set(String name, Object value) throws Exception
	{
		field(GameScreen.class, name).set(screen, value);
	}

	int state() throws Exception
	{
		return field(GameScreen.class, "state").getInt(screen);
	}

	/** waits up to ten seconds for the game to reach a state */
	void waitState(int state) throws Exception
	{
		for (int i = 0; i < 500 && state() != state; i++)
			Thread.sleep(20);
		if (state() != state)
			throw new AssertionError("state " + state() + ", expected " + state);
	}

	/** sets a state's timer past its end until the game leaves that state */
	void skip(String timer, int state) throws Exception
	{
		for (int i = 0; i < 100 && state() == state; i++)
		{
			set(timer, new Long(3000));
			Thread.sleep(20);
		}
	}

	Displayable current()
	{
		return display.getCurrent();
	}

	void hold(int keyCode)
	{
		host().getDisplayAccess().keyPressed(keyCode);
	}

	void release(int keyCode) throws Exception
	{
		host().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** a key pressed and released, with a few frames for the game to take it */
	void press(int keyCode) throws Exception
	{
		hold(keyCode);
		Thread.sleep(40);
		release(keyCode);
	}

	void command(Command command, Displayable displayable) throws Exception
	{
		DisplayAccess access = host().getDisplayAccess();
		access.commandAction(command, displayable);
		Thread.sleep(100);
	}

	/** from the start through the title and the name form to the main menu */
	void enterName(String name) throws Exception
	{
		waitState(1);
		skip("stateTimer", 1);
		skip("titleTimer", 2);
		waitState(TITLE);
		press(Canvas.KEY_NUM5);
		PlayerNameForm form = (PlayerNameForm) current();
		((TextField) form.get(0)).setString(name);
		command((Command) field(PlayerNameForm.class, "okCommand").get(form), form);
		waitState(MAIN_MENU);
	}

	/** moves the menu highlight down to an item and runs it */
	void choose(int item) throws Exception
	{
		Menu menu = (Menu) get("menu");
		while (menu.selected != item)
			press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
	}

	/** a new game from the menu, past the level banner, with only the player left in the field */
	EnemyShip play() throws Exception
	{
		choose(1);
		waitState(LEVEL_START);
		skip("messageTimer", LEVEL_START);
		waitState(GAME_PLAY);
		EnemyShip player = (EnemyShip) get("player");
		synchronized (screen)
		{
			screen.entities.removeAllElements();
			screen.entities.addElement(player);
		}
		return player;
	}

	/** lets the game thread run its frames for a while */
	static void frames(int count) throws Exception
	{
		Thread.sleep(20 * count);
	}

	/** a bullet of a kind (0 the player's) and strength laid on a sprite */
	Bullet shoot(Sprite target, int kind, int strength)
	{
		Bullet bullet = new Bullet(screen, screen.bulletImages, 3, 5);
		bullet.setKind(kind);
		bullet.setFrame(strength);
		synchronized (screen)
		{
			bullet.setPosition(target.getX() + 2, target.getY() + 2);
			screen.entities.insertElementAt(bullet, 0);
		}
		return bullet;
	}

	/** counts the sprites of a class in the field */
	int count(Class type)
	{
		int n = 0;
		synchronized (screen)
		{
			for (int i = 0; i < screen.entities.size(); i++)
				if (type.isInstance(screen.entities.elementAt(i)))
					n++;
		}
		return n;
	}

	Sprite first(Class type)
	{
		synchronized (screen)
		{
			for (int i = 0; i < screen.entities.size(); i++)
				if (type.isInstance(screen.entities.elementAt(i)))
					return (Sprite) screen.entities.elementAt(i);
		}
		return null;
	}
}
