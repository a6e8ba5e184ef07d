/*
 * Each test starts BlackStarMIDlet in a fresh headless emulator through GameDriver, drives it with
 * keys and commands as a player would, and checks the screen's private fields and the current
 * displayable, read back by reflection. The field game holds the driver of the running test, and
 * the After method stops it and waits for its game thread after every test. Tests that check saved
 * settings or scores restart the MIDlet in the same emulator, whose in-memory record stores
 * outlive the restart, and put the new driver into game so the latest MIDlet is the one stopped.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** One test a job of the game, played from the start as a player does. */
public class JobsTest
{
	private GameDriver game;

	@After
	public void stop() throws Exception
	{
		// game is still null when GameDriver.start threw, and then there is no MIDlet to stop.
		if (game != null)
			game.stop();
	}

	/** starts the game and goes through the name form to the main menu */
	private GameDriver menu(String name) throws Exception
	{
		game = GameDriver.start();
		// enterName waits through the logo and title states and submits the name form, so callers
		// begin at the main menu with no resume item.
		game.enterName(name);
		return game;
	}

	@Test
	public void startShowsLogoPresentsAndTitle() throws Exception
	{
		game = GameDriver.start();
		// The game canvas is current from the very first start, before any state has passed.
		assertSame(game.screen, game.current());
		// States 1 and 2 are only waited for here, not skipped, so their timers must run out by
		// themselves within the ten seconds waitState allows each.
		game.waitState(1);
		game.waitState(2);
		game.waitState(GameDriver.TITLE);
		// The title's blink flag is sampled twice, 600 ms apart, and the two samples must differ.
		boolean blink = ((Boolean) game.get("blinkOn")).booleanValue();
		Thread.sleep(600);
		assertTrue(blink != ((Boolean) game.get("blinkOn")).booleanValue());
		// Key 5 at the title puts the name form in place of the canvas.
		game.press(Canvas.KEY_NUM5);
		assertTrue(game.current() instanceof PlayerNameForm);
	}

	@Test
	public void emptyNameGivesPlayerAndShowsMenu() throws Exception
	{
		// An empty name is accepted, and the form then reports the default name Player.
		menu("");
		PlayerNameForm form = (PlayerNameForm) game.get("nameForm");
		assertEquals("Player", form.getPlayerName());
		assertEquals(11, ((TextField) form.get(0)).getMaxSize());
		// After OK the canvas is current again.
		assertSame(game.screen, game.current());
	}

	@Test
	public void menuMovesHighlightAndRunsItem() throws Exception
	{
		menu("Ace");
		Menu menu = (Menu) game.get("menu");
		// Entered from the title, the menu has no resume item, so the highlight starts on item 1,
		// not 0.
		assertFalse(menu.showFirst);
		assertEquals(1, menu.selected);
		game.press(Canvas.KEY_NUM8);
		assertEquals(2, menu.selected);
		// Two presses of 2 from item 2 give 8: up from item 1 wraps to the last item, skipping the
		// hidden item 0.
		game.press(Canvas.KEY_NUM2);
		game.press(Canvas.KEY_NUM2);
		assertEquals(8, menu.selected);
		// choose presses 8 until item 5 is highlighted, here from 8 wrapping to 1 and then down to
		// 5, and runs it with 5.
		game.choose(5);
		assertEquals(GameDriver.HELP_PAGE, game.state());
	}

	@Test
	public void newGameShowsBannerThenPlay() throws Exception
	{
		menu("Ace");
		game.choose(1);
		game.waitState(GameDriver.LEVEL_START);
		assertEquals(1, game.field(GameScreen.class, "level").getInt(game.screen));
		// skip forces messageTimer past its end so the level banner gives way to play without the
		// wait.
		game.skip("messageTimer", GameDriver.LEVEL_START);
		assertEquals(GameDriver.GAME_PLAY, game.state());
		// A new game begins with 3 lives, no score, two turrets, three asteroids and the player in
		// the entity list.
		assertEquals(3, game.screen.lifeBar.getValue());
		assertEquals(0, game.screen.score);
		assertEquals(2, game.count(Turret.class));
		assertEquals(3, game.count(Asteroid.class));
		assertTrue(game.screen.entities.contains(game.get("player")));

		// After drawClippedImage draws a 2 by 2 cell, the clip height must still be the full 240
		// pixels of the 200 by 240 image.
		Graphics graphics = Image.createImage(200, 240).getGraphics();
		GameScreen.drawClippedImage(graphics, 0, 100, 2, 2, game.screen.bulletImages[0], 0, 0);
		assertEquals(240, graphics.getClipHeight());
	}

	@Test
	public void shipFliesInsideFieldAndShotDestroysTurret() throws Exception
	{
		menu("Ace");
		// play leaves the player alone in the field, so nothing else can hit it.
		EnemyShip player = game.play();
		// Holding 6 for 60 frames, about 1.2 s, carries the ship right until its right edge rests
		// on the viewport's right edge.
		game.hold(Canvas.KEY_NUM6);
		GameDriver.frames(60);
		game.release(Canvas.KEY_NUM6);
		assertEquals(game.screen.viewport.right - player.getWidth(), player.getX());

		game.screen.spawnEnemy();
		Turret turret = (Turret) game.first(Turret.class);
		// The new turret is set 60 pixels straight above the ship, where the shots fired while 5
		// is held reach it.
		turret.setPosition(player.getX(), player.getY() - 60);
		game.hold(Canvas.KEY_NUM5);
		GameDriver.frames(15);
		game.release(Canvas.KEY_NUM5);
		assertTrue(turret.isExploding());
		// One turret kill is worth 1 point.
		assertEquals(1, game.screen.score);
		GameDriver.frames(60);
		assertFalse(game.screen.entities.contains(turret));
		// Once the explosion has run out the turret leaves the list, and a new turret has taken
		// its place, so exactly one remains.
		assertEquals(1, game.count(Turret.class));
	}

	@Test
	public void levelGoesFromTurretsToSupportShipsToBossToNextLevel() throws Exception
	{
		menu("Ace");
		game.play();
		// One kill takes turretKills from 10 to 11, past which spawnEnemy brings a Boss, the
		// support ship, instead of a turret.
		game.set("turretKills", new Integer(10));
		game.screen.spawnEnemy();
		Sprite turret = game.first(Turret.class);
		turret.setPosition(60, game.screen.viewport.top + 20);
		// shoot lays a player bullet (kind 0) of strength 1 on the turret, so it hits on the next
		// frame without aiming.
		game.shoot(turret, 0, 1);
		GameDriver.frames(60);
		Boss support = (Boss) game.first(Boss.class);
		assertNotNull(support);

		// Likewise one support kill takes supportKills to 21, after which no more support ships
		// come and the boss, an Enemy of 8 hit points, appears.
		game.set("supportKills", new Integer(20));
		support.setPosition(60, game.screen.viewport.top);
		game.shoot(support, 0, 2);
		GameDriver.frames(60);
		assertEquals(0, game.count(Boss.class));
		Enemy boss = (Enemy) game.first(Enemy.class);
		assertEquals(8, boss.hitPoints);

		// With 1 hit point left, one bullet ends the boss and with it the round.
		boss.hitPoints = 1;
		game.shoot(boss, 0, 1);
		game.waitState(GameDriver.ROUND_END);
		// 102 points: 1 for the turret, 1 for the support ship and 100 for the boss.
		assertEquals(102, game.screen.score);
		game.skip("levelEndTimer", GameDriver.ROUND_END);
		assertEquals(GameDriver.LEVEL_START, game.state());
		assertEquals(2, game.field(GameScreen.class, "level").getInt(game.screen));
		// The score carries over into level 2.
		assertEquals(102, game.screen.score);
	}

	@Test
	public void lostLifeRestartsLevelAndLastOneEndsGame() throws Exception
	{
		menu("Ace");
		EnemyShip player = game.play();
		// turretKills is set to 5 to check that losing a life keeps the level's progress.
		game.set("turretKills", new Integer(5));
		// A kind 3 bullet is an enemy shot; even strength 0 starts the player's death.
		game.shoot(player, 3, 0);
		GameDriver.frames(10);
		assertTrue(player.isDying());
		// Polls frame by frame, for at most 100 frames, until the life bar drops from 3.
		for (int i = 0; i < 100 && game.screen.lifeBar.getValue() == 3; i++)
			GameDriver.frames(1);
		GameDriver.frames(5);
		assertEquals(2, game.screen.lifeBar.getValue());
		assertEquals(GameDriver.GAME_PLAY, game.state());
		// The same player object is back and alive, the field is refilled with two turrets and
		// turretKills is still 5.
		assertTrue(player.isVisible() && !player.isDying());
		assertEquals(2, game.count(Turret.class));
		assertEquals(5, game.field(GameScreen.class, "turretKills").getInt(game.screen));

		game.screen.lifeBar.setValue(1);
		game.shoot(player, 3, 0);
		game.waitState(GameDriver.GAME_OVER);
		game.skip("gameOverTimer", GameDriver.GAME_OVER);
		assertEquals(GameDriver.MAIN_MENU, game.state());
		// With a score of 0 the game over leads straight to the main menu, without a resume item.
		assertFalse(((Menu) game.get("menu")).showFirst);
	}

	@Test
	public void pauseTogglesAndStarOpensMenuThatResumes() throws Exception
	{
		menu("Ace");
		EnemyShip player = game.play();
		// Key # toggles pause; while paused a held 2 leaves the ship where it was.
		game.press(Canvas.KEY_POUND);
		assertTrue(((Boolean) game.get("paused")).booleanValue());
		int y = player.getY();
		game.hold(Canvas.KEY_NUM2);
		GameDriver.frames(10);
		game.release(Canvas.KEY_NUM2);
		assertEquals(y, player.getY());
		game.press(Canvas.KEY_POUND);
		assertFalse(((Boolean) game.get("paused")).booleanValue());

		// Key * opens the menu with the resume item shown and highlighted, and 5 on it returns to
		// play.
		game.press(Canvas.KEY_STAR);
		assertEquals(GameDriver.MAIN_MENU, game.state());
		Menu menu = (Menu) game.get("menu");
		assertTrue(menu.showFirst);
		assertEquals(0, menu.selected);
		game.press(Canvas.KEY_NUM5);
		assertEquals(GameDriver.GAME_PLAY, game.state());
	}

	@Test
	public void musicOffIsSavedAndReadBackAtNextStart() throws Exception
	{
		menu("Ace");
		// Music starts enabled; item 2 turns it off and relabels itself.
		assertTrue(game.screen.settings.musicEnabled);
		game.choose(2);
		assertFalse(game.screen.settings.musicEnabled);
		assertEquals("Music Off", ((String[]) game.get("menuItems"))[2]);
		MusicPlayer music = game.screen.music;
		// After close, play opens a player again even though music is now off.
		music.close();
		music.play("menu.mid");
		assertNotNull(GameDriver.field(MusicPlayer.class, "player").get(music));

		// restart keeps the in-memory record stores, so the setting must come back from storage.
		game = game.restart();
		game.enterName("Ace");
		assertFalse(game.screen.settings.musicEnabled);
		assertEquals("Music Off", ((String[]) game.get("menuItems"))[2]);
	}

	@Test
	public void soundOnIsSavedAndReadBackAtNextStart() throws Exception
	{
		menu("Ace");
		// Sound starts disabled; item 3 turns it on and relabels itself.
		assertFalse(game.screen.settings.soundEnabled);
		game.choose(3);
		assertTrue(game.screen.settings.soundEnabled);
		assertEquals("Sound On", ((String[]) game.get("menuItems"))[3]);

		game = game.restart();
		game.enterName("Ace");
		assertTrue(game.screen.settings.soundEnabled);
		assertEquals("Sound On", ((String[]) game.get("menuItems"))[3]);
	}

	@Test
	public void finishedGameEntersHighScoresShownAndReadBack() throws Exception
	{
		menu("Ace");
		EnemyShip player = game.play();
		game.press(Canvas.KEY_NUM5);
		// With a score of 7 and one life, the enemy shot ends the game, and since 7 beats the
		// empty table's zeros the game over leads to the high score table, not the menu.
		game.screen.score = 7;
		game.screen.lifeBar.setValue(1);
		game.shoot(player, 3, 0);
		game.waitState(GameDriver.GAME_OVER);
		game.skip("gameOverTimer", GameDriver.GAME_OVER);
		assertEquals(GameDriver.HIGH_SCORES, game.state());
		game.press(Canvas.KEY_NUM5);
		assertEquals(GameDriver.MAIN_MENU, game.state());

		game = game.restart();
		game.enterName("Ace");
		game.choose(4);
		assertEquals(GameDriver.HIGH_SCORES, game.state());
		HighScoreTable table = (HighScoreTable) game.get("highScores");
		// The saved table read back at the next start has Ace's row at the top.
		assertEquals(0, table.findPlayerIndex());
	}

	@Test
	public void controlsPageReturnsToMenu() throws Exception
	{
		menu("Ace");
		game.choose(5);
		assertEquals(GameDriver.HELP_PAGE, game.state());
		game.press(Canvas.KEY_NUM5);
		assertEquals(GameDriver.MAIN_MENU, game.state());
	}

	@Test
	public void howToPlayAlertShowsStoryAndReturns() throws Exception
	{
		menu("Ace");
		// Item 6 shows an alert holding string 34 of the string table; dismissing it brings the
		// canvas back.
		game.choose(6);
		Alert alert = (Alert) game.current();
		assertEquals(StringTable.getString(34), alert.getString());
		game.command(Alert.DISMISS_COMMAND, alert);
		assertSame(game.screen, game.current());
	}

	@Test
	public void creditsScrollAndReturnToMenu() throws Exception
	{
		menu("Ace");
		game.choose(7);
		assertEquals(GameDriver.CREDIT_ROLL, game.state());
		int y = game.field(GameScreen.class, "creditsY").getInt(game.screen);
		GameDriver.frames(5);
		// creditsY falling over 5 frames shows the credits scrolling up.
		assertTrue(game.field(GameScreen.class, "creditsY").getInt(game.screen) < y);
		game.press(Canvas.KEY_NUM5);
		assertEquals(GameDriver.MAIN_MENU, game.state());
	}

	@Test
	public void quitEndsMidlet() throws Exception
	{
		menu("Ace");
		Thread thread = (Thread) game.get("gameThread");
		// Quit ends the game thread, and the MIDlet tells the host it is destroyed, which sets the
		// flag isDestroyed reads.
		game.choose(8);
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertTrue(game.isDestroyed());
	}

	@Test
	public void restartAfterPauseKeepsScreenAndDestroyStopsThread() throws Exception
	{
		game = GameDriver.start();
		Thread thread = (Thread) game.get("gameThread");
		// pauseApp then startApp on the same MIDlet is a second start, for which
		// AppState.readState returns 2, so the screen and the game thread are kept.
		game.host().pauseApp();
		game.host().startApp();
		assertSame(game.screen, game.current());
		assertSame(thread, game.get("gameThread"));

		// An unconditional destroy stops the thread; the host has destroyed the MIDlet, so it does
		// not notify the host again and the flag stays false.
		game.host().destroyApp(true);
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertFalse(game.isDestroyed());
	}
}
