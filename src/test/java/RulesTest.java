/*
 * Tests the narrower rules the jobs rest on: high score order and storage, the settings record,
 * menu wrapping, what each collision does, the kill counts that lead from turrets to the boss and
 * on to the next level, and the answer to a conditional destroy. Before each test a new game is
 * started and taken past the name form to the main menu; after it, stop ends whichever driver game
 * holds last, including one made by restart. Private fields are read and set through GameDriver's
 * reflection helpers, and the shared entity list is changed only while holding the screen's lock,
 * as GameDriver does.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/** The rules the jobs rest on, in the game as the host starts it. */
public class RulesTest
{
	private GameDriver game;

	@Before
	public void start() throws Exception
	{
		game = GameDriver.start();
		game.enterName("Ace");
	}

	@After
	public void stop() throws Exception
	{
		game.stop();
	}

	/** the name form shown again and a name entered, as at the title */
	private void rename(String name) throws Exception
	{
		// Shows the form the title used and submits a new name, so later scores are entered under
		// it.
		PlayerNameForm form = (PlayerNameForm) game.get("nameForm");
		game.display.setCurrent(form);
		((TextField) form.get(0)).setString(name);
		game.command((Command) GameDriver.field(PlayerNameForm.class, "okCommand").get(form), form);
	}

	private String rows(HighScoreTable table) throws Exception
	{
		// Lists the table's rows as name and score, comma separated in table order, such as Noname
		// 0,Noname 0 for two empty rows.
		Vector scores = (Vector) GameDriver.field(HighScoreTable.class, "scores").get(table);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < scores.size(); i++)
		{
			LabelValue row = (LabelValue) scores.elementAt(i);
			text.append(row.text).append(' ').append(row.value).append(i < scores.size() - 1 ? "," : "");
		}
		return text.toString();
	}

	@Test
	public void highScoreTableKeepsOrderTiesAndOneRowAPlayer() throws Exception
	{
		HighScoreTable table = (HighScoreTable) game.get("highScores");
		// A new store gives six Noname rows of 0.
		assertEquals("Noname 0,Noname 0,Noname 0,Noname 0,Noname 0,Noname 0", rows(table));
		table.submitScore(0);
		// A score of 0 does not place the player in the table.
		assertEquals(-1, table.findPlayerIndex());

		table.submitScore(50);
		rename("ACE");
		// Renamed ACE, the player still finds the row entered as Ace, so names match without
		// regard to case.
		assertEquals(0, table.findPlayerIndex());
		// A lower score leaves the player's row as it is.
		table.submitScore(30);
		assertEquals("Ace 50", rows(table).substring(0, 6));
		// A higher one replaces it, and the row takes the current spelling ACE, as the check below
		// shows.
		table.submitScore(80);
		rename("Bob");
		table.submitScore(80);
		// Bob's repeated 80 and his lower 60 add no second row, and his 80, tying ACE's, sorts
		// after it.
		table.submitScore(60);
		rename("Cy");
		table.submitScore(20);
		assertEquals("ACE 80,Bob 80,Cy 20,Noname 0,Noname 0,Noname 0", rows(table));
		rename("Bob");
		// Bob's 90 moves his one row to the top.
		table.submitScore(90);

		table.saveScores();
		game = game.restart();
		game.enterName("bob");
		HighScoreTable reloaded = (HighScoreTable) game.get("highScores");
		// The table read back after restart keeps its order, and the name bob finds Bob's row.
		assertEquals("Bob 90,ACE 80,Cy 20,Noname 0,Noname 0,Noname 0", rows(reloaded));
		assertEquals(0, reloaded.findPlayerIndex());

		// the host's stores, but for a store that cannot be opened, as when storage is full
		Common host = (Common) MIDletBridge.getMicroEmulator();
		// Kept so the finally block can put the host's own manager back for the tests that follow.
		final RecordStoreManager stores = host.getRecordStoreManager();
		host.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { RecordStoreManager.class }, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
					{
						if (method.getName().equals("openRecordStore"))
							throw new RecordStoreFullException();
						return method.invoke(stores, args);
					}
				}));
		try
		{
			game = game.restart();
			game.enterName("Bob");
			HighScoreTable unsaved = (HighScoreTable) game.get("highScores");
			// With no store to read, the table falls back to six Noname rows and music to enabled;
			// submitting, saving and toggling music must then go on without an exception escaping.
			assertEquals("Noname 0,Noname 0,Noname 0,Noname 0,Noname 0,Noname 0", rows(unsaved));
			assertTrue(game.screen.settings.musicEnabled);
			unsaved.submitScore(5);
			unsaved.saveScores();
			game.choose(2);
			assertFalse(game.screen.settings.musicEnabled);
		}
		finally
		{
			host.setRecordStoreManager(stores);
		}
	}

	@Test
	public void settingsRecordRoundTrips() throws Exception
	{
		SaveData settings = game.screen.settings;
		assertTrue(settings.musicEnabled);
		assertFalse(settings.soundEnabled);
		settings.musicEnabled = false;
		settings.soundEnabled = true;
		settings.save();
		// Saving twice must still leave one record in nvbs.ini, so a save replaces the record
		// rather than adding another.
		settings.save();

		// A new SaveData reads the stored record as it is made; progress reads back as 1.
		SaveData read = new SaveData();
		assertFalse(read.musicEnabled);
		assertTrue(read.soundEnabled);
		assertEquals(1, read.progress);
		RecordStore store = RecordStore.openRecordStore("nvbs.ini", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void menuWrapsWithAndWithoutResume() throws Exception
	{
		Menu menu = (Menu) game.get("menu");
		// Without the resume item, up from 1 wraps to 8 and down from 8 back to 1.
		game.press(Canvas.KEY_NUM2);
		assertEquals(8, menu.selected);
		game.press(Canvas.KEY_NUM8);
		assertEquals(1, menu.selected);

		game.play();
		game.press(Canvas.KEY_STAR);
		assertTrue(menu.showFirst);
		// With the resume item shown by *, down from 8 wraps to 0 instead.
		game.press(Canvas.KEY_NUM2);
		assertEquals(8, menu.selected);
		game.press(Canvas.KEY_NUM8);
		assertEquals(0, menu.selected);
	}

	@Test
	public void collisionsHurtHealArmAndDamage() throws Exception
	{
		EnemyShip player = game.play();
		int top = game.screen.viewport.top;

		// The player's own bullet laid on the ship does not hurt it; it is then made inactive so
		// it hits nothing else.
		Bullet own = game.shoot(player, 0, 1);
		GameDriver.frames(5);
		assertFalse(player.isDying());
		own.setActive(false);

		// A shield pickup at full life keeps 3 lives, and at 2 lives brings back the third.
		game.screen.spawnShield(player.getX(), player.getY());
		GameDriver.frames(5);
		assertEquals(3, game.screen.lifeBar.getValue());
		game.screen.lifeBar.setValue(2);
		game.screen.spawnShield(player.getX(), player.getY());
		GameDriver.frames(5);
		assertEquals(3, game.screen.lifeBar.getValue());

		// spawnAmmo adds a Scout whose column is set to 1 before any frame can run; its pickup
		// raises weaponLevel to 2.
		synchronized (game.screen)
		{
			game.screen.spawnAmmo(player.getX(), player.getY());
			((Scout) game.first(Scout.class)).setCurrentColumn(1);
		}
		GameDriver.frames(5);
		assertEquals(2, player.weaponLevel);

		game.screen.spawnEnemy();
		Turret turret = (Turret) game.first(Turret.class);
		// A turret of 2 hit points loses 1 to a strength 1 bullet without exploding, and explodes
		// on the second.
		turret.setPosition(10, top + 20);
		turret.hitPoints = 2;
		game.shoot(turret, 0, 1);
		GameDriver.frames(5);
		assertEquals(1, turret.hitPoints);
		assertFalse(turret.isExploding());
		game.shoot(turret, 0, 1);
		GameDriver.frames(5);
		assertTrue(turret.isExploding());

		// A support ship of 2 hit points dies from one strength 2 bullet; the score of 2 is 1 for
		// the turret and 1 for it.
		game.screen.spawnSupportEnemy();
		Boss support = (Boss) game.first(Boss.class);
		support.setPosition(100, top);
		support.hitPoints = 2;
		game.shoot(support, 0, 2);
		GameDriver.frames(5);
		assertTrue(support.isDying());
		assertEquals(2, game.screen.score);

		// A boss of 8 hit points loses 2 to a strength 2 bullet, down to 6, and lives on.
		Enemy boss = new Enemy(game.screen, game.screen.bossImage);
		boss.hitPoints = 8;
		boss.setPosition(60, top + 60);
		synchronized (game.screen)
		{
			game.screen.entities.addElement(boss);
		}
		game.shoot(boss, 0, 2);
		GameDriver.frames(5);
		assertEquals(6, boss.hitPoints);
		assertFalse(boss.isDead());

		// Contact with a turret, not only its shots, starts the player's death within 3 frames.
		turret = new Turret(game.screen, game.screen.bossImage);
		turret.setPosition(player.getX(), player.getY());
		synchronized (game.screen)
		{
			game.screen.entities.addElement(turret);
		}
		GameDriver.frames(3);
		assertTrue(player.isDying());
	}

	@Test
	public void levelThresholdsLeadFromTurretsToBossToNextLevel() throws Exception
	{
		game.play();
		game.screen.spawnEnemy();
		Sprite gunner = game.first(Turret.class);
		Bullet spent = new Bullet(game.screen, game.screen.bulletImages, 3, 5);
		spent.setActive(false);
		synchronized (game.screen)
		{
			// With both counts past their thresholds the boss still does not come while a turret
			// is in the field, even with an inactive bullet just ahead of it in the list.
			game.screen.entities.insertElementAt(spent, game.screen.entities.indexOf(gunner));
			game.set("turretKills", new Integer(11));
			game.set("supportKills", new Integer(21));
		}
		GameDriver.frames(5);
		assertEquals(0, game.count(Enemy.class));
		synchronized (game.screen)
		{
			game.screen.entities.removeElement(gunner);
			game.set("supportKills", new Integer(0));
		}

		// turretKills of 10 still brings a turret; 11 brings a support ship instead.
		game.set("turretKills", new Integer(10));
		game.screen.spawnEnemy();
		assertEquals(1, game.count(Turret.class));
		game.set("turretKills", new Integer(11));
		game.screen.spawnEnemy();
		assertEquals(1, game.count(Boss.class));

		// supportKills of 20 still brings a support ship; 21 brings none.
		game.set("supportKills", new Integer(20));
		game.screen.spawnSupportEnemy();
		assertEquals(2, game.count(Boss.class));
		game.set("supportKills", new Integer(21));
		game.screen.spawnSupportEnemy();
		assertEquals(2, game.count(Boss.class));

		// While a turret and two support ships are left no boss comes; once all three are gone the
		// boss appears with 8 hit points.
		GameDriver.frames(5);
		assertEquals(0, game.count(Enemy.class));
		synchronized (game.screen)
		{
			game.screen.entities.removeElement(game.first(Turret.class));
			game.screen.entities.removeElement(game.first(Boss.class));
			game.screen.entities.removeElement(game.first(Boss.class));
		}
		GameDriver.frames(5);
		assertEquals(1, game.count(Enemy.class));
		assertEquals(8, ((Enemy) game.first(Enemy.class)).hitPoints);

		synchronized (game.screen)
		{
			game.screen.entities.removeElement(game.first(Enemy.class));
		}
		// endRound with a score of 40 leads through the round end to level 2, which sets
		// turretKills back to 0, starts with three turrets and keeps the score.
		game.screen.score = 40;
		game.screen.endRound();
		game.skip("levelEndTimer", GameDriver.ROUND_END);
		assertEquals(GameDriver.LEVEL_START, game.state());
		assertEquals(2, game.field(GameScreen.class, "level").getInt(game.screen));
		assertEquals(0, game.field(GameScreen.class, "turretKills").getInt(game.screen));
		assertEquals(3, game.count(Turret.class));
		assertEquals(40, game.screen.score);

		// Ending round 5 leads to the credits, then the high scores, where 40 enters the table,
		// then the menu without a resume item.
		game.set("level", new Integer(5));
		game.skip("messageTimer", GameDriver.LEVEL_START);
		game.press(Canvas.KEY_NUM5);
		game.screen.endRound();
		game.skip("levelEndTimer", GameDriver.ROUND_END);
		GameDriver.frames(5);
		assertEquals(GameDriver.CREDIT_ROLL, game.state());
		game.press(Canvas.KEY_NUM5);
		assertEquals(GameDriver.HIGH_SCORES, game.state());
		game.press(Canvas.KEY_NUM5);
		assertEquals(GameDriver.MAIN_MENU, game.state());
		assertFalse(((Menu) game.get("menu")).showFirst);
	}

	@Test
	public void conditionalDestroyIsRefusedAndGameThenEndsItself() throws Exception
	{
		Thread thread = (Thread) game.get("gameThread");
		try
		{
			// A conditional destroy must throw MIDletStateChangeException, since
			// AppState.refuseDestroy returns true for it; the game thread then ends and the MIDlet
			// itself tells the host it is destroyed.
			game.host().destroyApp(false);
			fail("a conditional destroy is refused");
		}
		catch (MIDletStateChangeException refused)
		{
		}
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertTrue(game.isDestroyed());
	}
}
