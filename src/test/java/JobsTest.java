import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** One test a job of the game, played from the title on as a player does. */
public class JobsTest
{
	private GameDriver game;

	@After
	public void stop() throws Exception
	{
		if (game != null)
			game.stop();
	}

	@Test
	public void startShowsTitleAndFiveOpensNameForm() throws Exception
	{
		game = GameDriver.start();
		assertNotNull(game.screen);
		game.waitState(GameDriver.TITLE);
		game.press(Canvas.KEY_NUM5);
		assertTrue(game.current() instanceof PlayerNameForm);
	}
}
