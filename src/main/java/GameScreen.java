/*
 * Runs the game as a full-screen canvas driven by its own thread: start() loads every asset and
 * then launches run(), which each frame calls updateGame() to act on input and then repaints and
 * waits for paint() to finish. paint() both draws the current state and advances the timed
 * transitions between states, and during play drawGameScene() moves, collides, spawns and removes
 * the sprites held in entities. keyPressed and keyReleased run on the UI event thread and only set
 * the keyHeld and keyReleased flags, which updateGame and handlePlayerInput read on the game
 * thread. Settings, music, menu and lifeBar are created in loadAssets, so start() must run before
 * any other state is reached.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class GameScreen extends Canvas implements CommandListener, Runnable {
	/**
	 * These are indexes into keyHeld and keyReleased, 0 to 6, which is why both arrays have length
	 * 7; the trailing numbers are the keypad keys that map to each slot.
	 */
	static final int MODE_KEY_FIRE = 6; // 5
	static final int MODE_KEY_UP = 4; // 2
	static final int MODE_KEY_DOWN = 5; // 8
	static final int MODE_KEY_LEFT = 2; // 4
	static final int MODE_KEY_RIGHT = 3; // 6
	static final int MODE_KEY_MENU = 0; // * (opens the menu)
	static final int MODE_KEY_PAUSE = 1; // # (toggles pause)
	
	/**
	 * paint and updateGame both switch on these values; STATE_INIT lasts only until run() switches
	 * to STATE_LOGO.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_LOGO = 1;
	private static final int STATE_PRESENTS = 2;
	private static final int STATE_TITLE = 3;
	private static final int STATE_MAIN_MENU = 4;
	private static final int STATE_LEVEL_START = 5;
	private static final int STATE_GAME_PLAY = 6;
	private static final int STATE_GAME_OVER = 7;
	private static final int STATE_ROUND_END = 8;
	private static final int STATE_HELP_PAGE = 9;
	
	private static final int STATE_CREDIT_ROLL = 10;
	
	private static final int STATE_HIGH_SCORES = 11;
	/** Currently running state. */
	private int state = STATE_INIT;
	/** Last running state. */
	public int lastState = STATE_INIT;
	
	/** Array of booleans for pressed keys. */
	public boolean keyHeld[] = new boolean[7];
	/** Array of booleans for released keys. */
	public boolean keyReleased[] = new boolean[7];
	
	private final BlackStarMIDlet midlet;
	private final Display display;
	private long lastTime;
	/**
	 * Volatile because stop() clears it from another thread, and the run loop compares its own
	 * thread with it to decide whether to keep going.
	 */
	private volatile Thread gameThread = null;
	/**
	 * Milliseconds between the last two frames, set in run(); every timer and sprite update in
	 * paint and updateGame advances by this amount.
	 */
	private long elapsedMillis;
	private boolean paused = false;
	/**
	 * Remembers that # is still down, so holding it toggles pause once instead of once per frame.
	 */
	private boolean pauseKeyHeld = false;
	
	public Image bkgImage, condetImage, titleImage, menuBkgImage, ammoImage,
			bossImage, shieldImage, fallStarImage, frameImage, explosionImage;
	private Image shipImages[];
	public Image bulletImages[];
	
	/**
	 * Stays null until loadAssets creates it; drawBackBuffer fills black instead while it is null.
	 */
	private Image backBuffer = null;
	
	private Font fontNormal, fontBold, fontLarge;
	
	private Random random;
	
	/** Timer to transition between states, in milliseconds. */
	private long stateTimer = 0;
	/**
	 * Each of these counts up by elapsedMillis inside paint; messageTimer covers the level banner,
	 * levelEndTimer the round-clear text, gameOverTimer the game over text and titleTimer the
	 * presents screen.
	 */
	private long messageTimer = 0;
	private long levelEndTimer = 0;
	private long gameOverTimer = 0;
	private long titleTimer = 0;
	
	/**
	 * Shared by the title prompt and the pause text; each place that starts a blink resets both
	 * fields so the text starts visible.
	 */
	private long blinkTimer = 0;
	private boolean blinkOn = true;
	
	/** Menu stuff **/
	private String menuItems[] = {
			StringTable.getString(0),
			StringTable.getString(1),
			StringTable.getString(31),
			StringTable.getString(29),
			StringTable.getString(2),
			StringTable.getString(3),
			StringTable.getString(4),
			StringTable.getString(5),
			StringTable.getString(6) };
	/**
	 * Created in loadAssets from menuItems; showMenu and runMenuAction change entries 2 and 3 of
	 * menuItems to show the music and sound settings.
	 */
	private Menu menu;
	
	/** Music instance. */
	public MusicPlayer music;
	
	/** Credit roll. */
	private int creditsY;
	
	private HighScoreTable highScores;
	
	private PlayerNameForm nameForm;
	
	/**
	 * Set by endRound and cleared by startLevel; when the credits are left, it decides whether the
	 * high score table may be shown.
	 */
	private boolean roundEnded = false;
	
	/** Level **/
	public ProgressBar lifeBar;
	/**
	 * The 176 by 208 play area; loadAssets shifts it by offsetX and offsetY so it sits centred on
	 * the real screen.
	 */
	public Bounds viewport = new Bounds(0 ,0, 176, 208);
	public int score;
	/** Current level **/
	private int level;
	private boolean spawnFlags[] = new boolean[5];
	/**
	 * Half the difference between the screen and the 176 by 208 play area, for example 32 and 56
	 * on a 240 by 320 screen, or negative on a screen smaller than that area.
	 */
	private int offsetX = 0, offsetY = 0;
	private boolean levelActive = false;
	/**
	 * Indexed by level - 1, so only levels 1 to 5 are valid. It sets the number of opening turrets
	 * and scales the kill thresholds; for level 3 that is 4 turrets, support enemies after more
	 * than 20 turret kills, a spawn stop at more than 40 support kills, and a boss with 16 hit
	 * points.
	 */
	private int enemyLimits[] = { 2, 3, 4, 5, 6 };
	/**
	 * Reset by startLevel but kept by restartLevel, so kills made before losing a ship still count
	 * toward the boss.
	 */
	private int turretKills = 0;
	private int supportKills = 0;
	/**
	 * Makes sure drawGameScene spawns the boss at most once per attempt; both startLevel and
	 * restartLevel clear it.
	 */
	private boolean bossSpawned = false;
	
	ScrollingBackground background;
	
	/**
	 * Holds the player and every other sprite. drawGameScene walks it each frame and drops any
	 * sprite that is no longer active.
	 */
	public Vector entities;
	
	private EnemyShip player = null;
	
	/**
	 * Either can be null when loadPlayer failed; playSound skips a null player.
	 */
	public Player fireSound = null, explodeSound = null;
	
	/** Game settings. */
	public SaveData settings;

	/**
	 * Only stores fields and fonts; images, settings and music come later in start(), so no state
	 * other than STATE_INIT may be painted before that.
	 */
	public GameScreen(final BlackStarMIDlet midlet, Display display) {
		// Screens 182 pixels high or less switch to full-screen mode to gain the space taken by
		// the title and command bars.
		if (this.getHeight() <= 182)
			this.setFullScreenMode(true);
		
		this.fontNormal = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		
		// Paints STATE_INIT, which shows the string table's loading text over black because
		// backBuffer is still null.
		repaint();
		
		this.fontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		
		this.fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_LARGE);
		
		this.midlet = midlet;
		this.display = display;
		
		this.elapsedMillis = 0;
		this.random = new Random();
	}
	
	/**
	 * Needs bkgImage and shipImages, so loadAssets calls it only after they are loaded;
	 * shipImages[0] is the player's image.
	 */
	private void initEntities() {
		this.background = new ScrollingBackground(this, this.bkgImage, 0, 1, 0);
		this.entities = new Vector();
		this.player = new EnemyShip(this, this.shipImages[0]);
	}
	
	/**
	 * Applies what happens when two sprites of different modes overlap. Mode 0 is the player's
	 * ship, mode 5 a bullet (kind 0 is fired by the player), modes 2, 3 and 4 are Turret, Boss and
	 * Enemy, mode 6 adds one to lifeBar and mode 7 sets the player's weaponLevel.
	 */
	private void resolveCollision(final Sprite source) {
		// Walks every entity, including the source itself, which the mode comparison below skips.
		// Only a mode 0 source or a kind 0 bullet has any effect; every other source pair is
		// ignored.
		final Enumeration entityEnum = this.entities.elements();
		
		while (entityEnum.hasMoreElements()) {
			final Sprite target = (Sprite) entityEnum.nextElement();
			
			// Mode 1 is the background, which never collides.
			if (source.getMode() != target.getMode()
					&& target.getMode() != 1
					&& target.isActive() && source.collidesWith(target)) {
				// Mode 0 is the player's ship.
				if (source.getMode() == 0) {
					// A bullet of any other kind hits the player: the ship starts dying and the
					// bullet is removed at once so it cannot hit again.
					if (target.getMode() == 5 &&
							((Bullet) target).getKind() != 0) {
						((EnemyShip) source).startDying(this.explosionImage);
						target.setVisible(false);
						target.setActive(false);
					} else if (target.getMode() == 2) {
						// Touching a turret, boss or enemy kills the ship only while that target
						// is not already exploding, dying or dead.
						if (!((Turret) target).isExploding())
							((EnemyShip) source).startDying(this.explosionImage);
					} else if (target.getMode() == 3) {
						if (!((Boss) target).isDying())
							((EnemyShip) source).startDying(this.explosionImage);
					} else if (target.getMode() == 4) {
						if (!((Enemy) target).isDead())
							((EnemyShip) source).startDying(this.explosionImage);
					} else if (target.getMode() == 7) {
						((EnemyShip) source).weaponLevel =
								((SpriteSheet) target).getCurrentColumn() + 1;
						// The pickup's sheet column picks the weapon, for example column 1 gives
						// weaponLevel 2.
						target.setVisible(false);
						target.setActive(false);
					} else if (target.getMode() == 6) {
						// Each shield pickup adds one life with no upper bound set here.
						this.lifeBar.setValue(
								this.lifeBar.getValue() + 1);
						target.setVisible(false);
						target.setActive(false);
					}
				} else if (source.getMode() == 5 &&
						((Bullet) source).getKind() == 0) {
					// A bullet of kind 0 was fired by the player.
					if (target.getMode() == 2) {
						((Turret) target).hitPoints -= ((Bullet) source).getFrame();
						
						// Damage equals the bullet's frame, so a turret with 3 hit points hit by a
						// frame 2 bullet drops to 1 and survives; a second such hit takes it to -1
						// and it explodes.
						if (((Turret) target).hitPoints <= 0) {
							// Only Turret kills count toward turretKills and only Boss kills toward
							// supportKills. Enemy deaths count toward neither.
							turretKills++;
							((Turret) target).explode(this.explosionImage);
						}
						// The bullet is removed whether or not the hit was fatal, so one bullet
						// damages one target only.
						source.setVisible(false);
						source.setActive(false);
					} else if (target.getMode() == 3) {
						((Boss) target).hitPoints -= ((Bullet) source).getFrame();
						
						if (((Boss) target).hitPoints <= 0) {
							supportKills++;
							((Boss) target).startDying(this.explosionImage);
						}
						source.setVisible(false);
						source.setActive(false);
					} else if (target.getMode() == 4) {
						((Enemy) target).hitPoints -= ((Bullet) source).getFrame();
						
						if (((Enemy) target).hitPoints <= 0)
							((Enemy) target).die(this.explosionImage);
						source.setVisible(false);
						source.setActive(false);
					}
				}
			}
		}
	}
	
	/**
	 * Adds turrets until turretKills passes enemyLimits times 5, and support enemies after that.
	 * On level 1 the limit is 2, so from the eleventh turret kill on, each call goes to
	 * spawnSupportEnemy instead.
	 */
	public final void spawnEnemy() {
		if (this.turretKills > this.enemyLimits[this.level-1] * 5) {
			spawnSupportEnemy();
		} else {
			// randomInt(5) + 1 picks one of shipImages[1] to [5]; the constructor and reset each
			// draw their own image, so the two can differ.
			Turret enemy = new Turret(this, this.shipImages[randomInt(5)+1]);
			enemy.reset(this.shipImages[randomInt(5)+1]);
			// About a 30% chance to drop ammo; the shield drop below is only rolled, at 50%, when
			// the player has one life or fewer.
			enemy.dropsAmmo = randomInt(100) < 30;
			
			if (this.lifeBar.getValue() <= 1)
				enemy.dropsShield = randomInt(100) < 50;
			
			this.entities.addElement(enemy);
		}
	}
	
	public final void spawnSupportEnemy() {
		// Stops spawning once supportKills passes enemyLimits*10, for example 20 on level 1. The
		// caller then adds nothing.
		if (this.supportKills > this.enemyLimits[this.level-1] * 10)
			return;
		
		// Support enemies drop ammo far less often, at 5%, but drop a shield at 90% when the
		// player has one life or fewer.
		Boss enemy = new Boss(this, this.shipImages[randomInt(5)+1]);
		enemy.reset(this.shipImages[randomInt(5)+1]);
		enemy.dropsAmmo = randomInt(100) < 5;
		
		if (this.lifeBar.getValue() <= 1)
			enemy.dropsShield = randomInt(100) < 90;
		
		this.entities.addElement(enemy);
	}
	
	/**
	 * Called once per attempt from drawGameScene; the boss's hit points scale with the level, for
	 * example 8 on level 1 and 20 on level 5.
	 */
	private void spawnBoss() {
		Enemy enemy = new Enemy(this, this.bossImage);
		enemy.reset(this.bossImage);
		enemy.hitPoints = 4 * this.enemyLimits[this.level-1];
		this.entities.addElement(enemy);
	}
	
	/**
	 * Adds an ammo pickup at the given point; setPosition follows reset, so the given point is the
	 * last position set.
	 */
	public final void spawnAmmo(final int x, final int y) {
		Scout ammo = new Scout(this, this.ammoImage);
		ammo.reset();
		ammo.setPosition(x, y);
		this.entities.addElement(ammo);
	}
	
	/**
	 * Adds a shield pickup the same way spawnAmmo adds ammo: reset first, then setPosition at the
	 * given point.
	 */
	public final void spawnShield(final int x, final int y) {
		Flier shield = new Flier(this, this.shieldImage);
		shield.reset();
		shield.setPosition(x, y);
		this.entities.addElement(shield);
	}
	
	/**
	 * Horizontal offset from x to the player's centre; positive means the player is to the right.
	 * With no visible player it uses the viewport centre, for example 88 - x when viewport left is 0.
	 */
	public final int distanceToPlayerX(final int x) {
		int px, pw;
		if (this.player.isVisible()) {
			px = this.player.getX();
			pw = this.player.getWidth();
		} else {
			px = this.viewport.left;
			pw = this.viewport.getWidth();
		}
		
		return px + pw/2 - x;
	}
	
	/**
	 * Vertical offset from y to the player's vertical centre; positive means the player is lower.
	 * With no visible player it aims below the viewport, for example 224 - y when the viewport top
	 * is 0, its height 208 and the ship 16 high.
	 */
	public final int distanceToPlayerY(final int y) {
		int py, ph;
		if (this.player.isVisible()) {
			py = this.player.getY();
			ph = this.player.getHeight()/2;
		} else {
			py = this.viewport.top + this.viewport.getHeight();
			ph = this.player.getHeight();
		}
		
		return py + ph - y;
	}
	
	/**
	 * The order matters: images must exist before initEntities, the fonts set in the constructor
	 * before the menu and table, and lifeBar before any startLevel call reads it.
	 */
	private void loadAssets() {
		this.settings = new SaveData();
		this.music = new MusicPlayer();
		this.fireSound = loadPlayer("/fire.wav", "audio/x-wav");
		this.explodeSound = loadPlayer("/explode.wav", "audio/x-wav");
		
		// Images and sprite sheets
		this.condetImage = BlackStarMIDlet.loadImage("condetsoft");
		this.titleImage = BlackStarMIDlet.loadImage("title");
		
		this.bkgImage = BlackStarMIDlet.loadImage("bkg");
		this.menuBkgImage = BlackStarMIDlet.loadImage("menu_bkg");
		
		this.ammoImage = BlackStarMIDlet.loadImage("ammo");
		this.bossImage = BlackStarMIDlet.loadImage("boss");
		this.shipImages = BlackStarMIDlet.loadImages("ship", 6);
		this.shieldImage = BlackStarMIDlet.loadImage("shield");
		
		this.frameImage = BlackStarMIDlet.loadImage("frame");
		this.fallStarImage = BlackStarMIDlet.loadImage("fall_star");
		this.explosionImage = BlackStarMIDlet.loadImage("explosion");
		this.bulletImages = BlackStarMIDlet.loadImages("bullet", 3);
		
		/** Initialize double buffer */
		createBackBuffer(getWidth(), getHeight());
		// Centres the 176 by 208 play area on the screen; on a 240 by 320 screen the offsets are
		// 32 and 56, so the viewport's left and top become 32 and 56 and its right and bottom
		// shift by the same amounts.
		this.offsetX = (this.getWidth() - 176) / 2;
		this.offsetY = (this.getHeight() - 208) / 2;
		this.viewport.left += this.offsetX;
		this.viewport.top += this.offsetY;
		this.viewport.right += this.offsetX;
		this.viewport.bottom += this.offsetY;
		// The HUD sits 6 pixels inside the play area's top-left corner, below the same offsets.
		final int hudX = this.offsetX + 6;
		final int hudY = this.offsetY + 6;
		this.lifeBar = new ProgressBar(hudX, hudY, 40, 4, 255, 255, 255, 0, 0, 255, 3);
		
		this.initEntities();
		
		// The menu gets the whole screen as its bounds, not only the centred play area.
		this.menu = new Menu(this.menuItems, this.menuItems.length,
				new Bounds(0, 0, this.getWidth(), this.getHeight()), fontNormal);
		this.nameForm = new PlayerNameForm(this.display, this);
		this.highScores = new HighScoreTable(this.nameForm,
				this.getWidth(), this.getHeight(), this.fontNormal);
		
		for (int i = 0; i < 5; i++)
			this.spawnFlags[i] = false;
	}

	/**
	 * Makes a screen-sized black image that paint draws first in most states, so each frame starts
	 * from black.
	 */
	private void createBackBuffer(final int width, final int height) {
		this.backBuffer = Image.createImage(width, height);

		// Clear backbuffer to black.
		final Graphics backgraphics = this.backBuffer.getGraphics();
		backgraphics.setColor(0x0);
		backgraphics.fillRect(0, 0, width, height);
	}
	
	/**
	 * Synchronized with stop(). Assets load on the calling thread before the game thread exists,
	 * so run() always finds settings, music and the menu ready.
	 */
	public final synchronized void start() {
		this.loadAssets();
		/** Start the thread here. */
		this.gameThread = new Thread(this);
		
		// Initialize elapsed time counter.
		this.lastTime = System.currentTimeMillis();
		this.gameThread.start();
	}
	
	/**
	 * The run loop notices the cleared reference on its next check, closes the music and asks the
	 * midlet to exit.
	 */
	public final synchronized void stop() {
		/** Null the thread reference. */
		this.gameThread = null;
	}
	
	/**
	 * Each pass measures the time since the last frame, updates, paints and waits for the rest of
	 * a 20 ms slot. For example, a frame measured at 12 ms waits 8 ms more, and a frame of 20 ms
	 * or longer only yields.
	 */
	public final void run() {
		final long frameDelay = 20; // ~50 FPS
		
		/** Grab the thread reference. */
		final Thread thread = Thread.currentThread();
		
		/** Thread loop. */
		try {
			// The state leaves STATE_INIT only here, once the thread is running.
			this.state = STATE_LOGO;
			
			// Play background music
			this.music.play("menu.mid");
			
			if (this.settings.musicEnabled)
				this.music.startPlayback(true);
			
			// The loop ends when stop() clears gameThread or menu action 8 sets
			// midlet.quitRequested. Music is then closed and the midlet exits.
			while (thread == this.gameThread && thread != null
					&& !this.midlet.quitRequested) {
				/** Calculate the time elapsed since the last run. */
				final long timeNow = System.currentTimeMillis();
				// With a time of zero the loop goes round at once without updating or waiting, so
				// a frame never runs with a zero time step.
				this.elapsedMillis = timeNow - this.lastTime;

	            /** Skip updates if no time has passed. */
	            if (this.elapsedMillis == 0)
	                continue;

	            this.lastTime = timeNow;
	            
	            /** Update the game state. */
	            this.updateGame();
	            
	            /** Repaint the game. */
				this.repaint(0, 0, this.getWidth(), this.getHeight());
				// Blocks until paint has run, so the timers and state changes made in paint take
				// effect before the next updateGame.
				this.serviceRepaints();
				
				/** Sleep for a time. */
				if (this.elapsedMillis < frameDelay) {
					// Waits on this object's monitor, the same one drawGameScene, start and stop
					// hold, so it cannot start while a game scene is being drawn.
					synchronized (this) {
						this.wait(frameDelay - this.elapsedMillis);
					}
				} else if (thread != null) {
					Thread.yield();
				}
			}
			
			/* Release music. */
			this.music.close();
			
			// An InterruptedException from the wait leaves through the catch below, skipping both
			// the music close and this exit call.
			if (this.midlet != null)
				this.midlet.exitGame();
		} catch (final InterruptedException ex) {
		}
	}
	
	/**
	 * Draw the backbuffer to the actual display.
	 * @param graphics The actual display graphics.
	 */
	private void drawBackBuffer(Graphics graphics) {
		// If backbuffer is null, just fill the screen black.
		if (this.backBuffer == null) {
			graphics.setColor(0x00, 0x00, 0x00);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			return;
		}
		
		graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Besides drawing, most branches advance a timer by elapsedMillis and change state when it
	 * runs out, so transitions only progress as often as frames are painted.
	 */
	public final void paint(Graphics graphics) {
		switch (this.state) {
		case STATE_INIT:
			this.drawBackBuffer(graphics);
			drawTextCentered(graphics, StringTable.getString(7),
					this.fontNormal);
			break;
		case STATE_LOGO:
			this.drawBackBuffer(graphics);
			this.drawMenuBackground(graphics);
			
			this.drawCentered(graphics, this.condetImage);

			// The logo stays just over 1000 ms, then the presents screen uses titleTimer for about
			// another 1000 ms before the title.
			this.stateTimer += this.elapsedMillis;

			if (this.stateTimer > 1000) {
				this.state = STATE_PRESENTS;
				this.stateTimer = 0;
			}
			break;
		case STATE_PRESENTS:
			this.drawBackBuffer(graphics);
			this.drawMenuBackground(graphics);
			
			drawTextCentered(graphics, StringTable.getString(8), this.fontBold);
			
			this.titleTimer += this.elapsedMillis;
			
			if (this.titleTimer > 1000) {
				this.enterTitle();
				this.titleTimer = 0;
			}
			
			break;
		case STATE_TITLE:
			this.drawBackBuffer(graphics);
			this.drawTitle(graphics);
			break;
		case STATE_MAIN_MENU:
			this.drawBackBuffer(graphics);
			
			this.drawMenuBackground(graphics);
			
			this.menu.draw(graphics);
			break;
		case STATE_LEVEL_START:
			this.drawBackBuffer(graphics);
			
			this.drawMenuBackground(graphics);
			
			this.drawTextCentered(graphics,
					StringTable.getString(9) + " " + this.level,
					this.fontBold);
			
			// The level banner stays just over 3000 ms, then beginPlay starts the music and the
			// play state.
			this.messageTimer += this.elapsedMillis;
			
			if (this.messageTimer > 3000) {
				this.messageTimer = 0;
				this.beginPlay();
			}
			break;
		// drawGameScene also does the frame's sprite updates, collisions and spawning, so play
		// only moves forward while it is painted.
		case STATE_GAME_PLAY:
			this.drawGameScene(graphics);
			break;
		case STATE_ROUND_END:
			/* Draw game background and UIs */
			this.drawGameScene(graphics);
			
			/** Stop updating if game is paused. */
			if (this.paused)
				break;
			
			// drawGameScene only updates sprites in STATE_GAME_PLAY, so the scene is frozen behind
			// this text. After 3000 ms levels 1 to 4 start the next level, and level 5 goes to the
			// credits.
			if (this.level == 5)
				this.drawTextCentered(graphics,
						StringTable.getString(11),
						this.fontLarge);
			else
				this.drawTextCentered(graphics,
						StringTable.getString(12),
						this.fontLarge);
			
			this.levelEndTimer += this.elapsedMillis;
			
			if (this.levelEndTimer > 3000) {
				this.levelEndTimer = 0;
				// levelActive is cleared only on the last level, so showMenu will no longer offer
				// to resume a finished game.
				if (this.level == 5) {
					this.levelActive = false;
					enterCredits();
				} else {
					startLevel(this.level + 1);
				}
			}
			break;
		case STATE_GAME_OVER:
			this.drawGameScene(graphics);
			
			/** Stop updating if game is paused. */
			if (this.paused)
				break;
			
			this.drawTextCentered(graphics,
					StringTable.getString(10), this.fontLarge);
			
			// The score was already submitted in enterGameOver. After 3000 ms the table is shown
			// only if findPlayerIndex reports a position for the player, otherwise the menu.
			this.gameOverTimer += this.elapsedMillis;
			
			if (this.gameOverTimer > 3000) {
				this.gameOverTimer = 0;
				if (this.highScores.findPlayerIndex() != -1)
					this.showHighScores();
				else
					this.showMenu();
			}
			break;
		case STATE_CREDIT_ROLL:
			this.drawBackBuffer(graphics);
			
			this.drawMenuBackground(graphics);
			this.drawCentered(graphics, this.condetImage);
			
			// The letterbox is drawn last so credit lines scrolling beyond the centred 176 by 208
			// area are covered with black.
			this.drawCredits(graphics);
			this.drawLetterbox(graphics);
			break;
		case STATE_HIGH_SCORES:
			this.drawBackBuffer(graphics);
			this.drawMenuBackground(graphics);
			this.highScores.drawTable(graphics);
			break;
		case STATE_HELP_PAGE:
			this.drawBackBuffer(graphics);
			this.drawMenuBackground(graphics);
			this.drawControls(graphics);
			break;
		}
	}
	
	/**
	 * Clears a pending fire release so a press made on an earlier screen does not skip the title
	 * on its first update.
	 */
	private void enterTitle() {
		this.blinkTimer = 0;
		this.blinkOn = true;
		this.keyReleased[MODE_KEY_FIRE] = false;
		this.state = STATE_TITLE;
	}
	
	private void showControls() {
		this.state = STATE_HELP_PAGE;
	}
	
	private void showHighScores() {
		// A fire release left over from play would otherwise leave the table at once.
		this.keyReleased[MODE_KEY_FIRE] = false;
		this.state = STATE_HIGH_SCORES;
	}
	
	/**
	 * The prompt is centred on the point half the screen width across and 197 pixels below the
	 * play area's top, and it flips between shown and hidden each time blinkTimer passes 500 ms.
	 */
	private void drawTitle(Graphics graphics) {
		final int titleX = (this.getWidth() - this.titleImage.getWidth()) / 2;
		final int titleY = (this.getHeight() - this.titleImage.getHeight()) / 2;
		graphics.drawImage(this.titleImage, titleX, titleY,
				Graphics.TOP | Graphics.LEFT);
		
		if (this.blinkOn)
			drawShadowedText(graphics, StringTable.getString(13),
					this.fontNormal, this.getWidth() / 2, 197 + this.offsetY);
		
		this.blinkTimer += this.elapsedMillis;
		
		if (this.blinkTimer > 500) {
			this.blinkOn = !this.blinkOn;
			this.blinkTimer = 0;
		}
	}
	
	/**
	 * Uses the same blinkTimer and blinkOn as the title prompt; the pause branch of updateGame
	 * resets both so the pause text starts visible.
	 */
	private void drawBlinkingText(Graphics graphics, final String text,
			Font font) {
		if (this.blinkOn)
			drawTextCentered(graphics, text, font);

		this.blinkTimer += this.elapsedMillis;

		if (this.blinkTimer > 500) {
			this.blinkOn = !this.blinkOn;
			this.blinkTimer = 0;
		}
	}
	
	private void drawCentered(Graphics graphics, final Image image) {
		graphics.drawImage(image,
				(this.getWidth() - image.getWidth()) / 2,
				(this.getHeight() - image.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * (x, y) is the centre of the text, not a corner. For a 40 pixel wide string in a 12 pixel
	 * font at (88, 9), the grey copy goes to (68, 3) and the white one to (69, 4).
	 */
	private static void drawShadowedText(Graphics graphics, final String text,
			Font font, final int x, final int y) {
		final int halfWidth = font.stringWidth(text) / 2;
		final int halfHeight = font.getHeight() / 2;
		
		int textX = x - halfWidth;
		int textY = y - halfHeight;
		
		graphics.setFont(font);
		graphics.setColor(0x40, 0x40, 0x40);
		graphics.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0xFF, 0xFF, 0xFF);
		graphics.drawString(text, textX + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Centres on the whole canvas rather than the play area, so on a screen larger than 176 by 208
	 * it is still in the middle of the screen.
	 */
	private void drawTextCentered(Graphics graphics, final String text,
			Font font) {
		final int x = (this.getWidth() - font.stringWidth(text)) / 2;
		final int y = (this.getHeight() - font.getHeight()) / 2;
		
		graphics.setFont(font);
		graphics.setColor(0x40, 0x40, 0x40);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0xFF, 0xFF, 0xFF);
		graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
	}
	
	private void drawCredits(Graphics graphics) {
		String strings[] = { "Black Star", "Version 1.0", "",
				"Design & Programming", "Ravi Kessler", "", "Arts",
				"Ravi Kessler", "", "Thanks to", "Mira & Tomas B." };
		
		int textX;
		
		// The block's height is every line plus a 3 pixel gap between lines; with a 12 pixel font
		// that is 12 * 11 + 3 * 10 = 162 pixels.
		final int totalHeight = this.fontNormal.getHeight() * strings.length +
				3 * (strings.length - 1);
		
		// Uses a local copy for the per-line steps so the field moves only one pixel per call.
		int creditsY = this.creditsY;
		
		graphics.setFont(this.fontNormal);
		
		for (int i = 0; i < strings.length; i++) {
			textX = (this.getWidth() - this.fontNormal.stringWidth(strings[i]))/2;
			
			graphics.setColor(0x40, 0x40, 0x40);
			graphics.drawString(strings[i], textX, creditsY,
					Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0xFF, 0xFF, 0xFF);
			graphics.drawString(strings[i], textX + 1, creditsY + 1,
					Graphics.TOP | Graphics.LEFT);
			
			creditsY += this.fontNormal.getHeight() + 3;
		}
		
		// Scrolls up one pixel per paint, so the speed follows the frame rate. Once the whole
		// block has passed above the top, for example at -162 in the case above, it starts again
		// from the bottom.
		this.creditsY--;
		
		if (this.creditsY <= -totalHeight)
			this.creditsY = this.getHeight();
	}
	
	private void drawControls(Graphics graphics) {
		final String title = StringTable.getString(14);
		
		final String[] keys = { StringTable.getString(15), "2", "8", "4",
				"6", "5", "*", "#" };
		final String keysDesc[] = {
				StringTable.getString(27),
				StringTable.getString(17),
				StringTable.getString(18),
				StringTable.getString(19),
				StringTable.getString(20),
				StringTable.getString(21),
				StringTable.getString(22),
				StringTable.getString(23) };
		
		// The height of eleven rows plus 10 pixels, used to centre the block vertically: the
		// title, a blank row and the eight key rows, which add 1 pixel each.
		final int totalHeight = this.fontNormal.getHeight() * 11 + 10;
		int y = (this.getHeight() - totalHeight)/2;
		
		graphics.setFont(this.fontNormal);
		
		int x = (this.getWidth() - fontNormal.stringWidth(title)) / 2;
		
		graphics.setColor(0x80, 0x80, 0x80);
		graphics.drawString(title, x, y, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0xFF, 0xFF, 0xFF);
		graphics.drawString(title, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		
		// Skips the title row and one blank row, plus 1 pixel.
		y += this.fontNormal.getHeight() + this.fontNormal.getHeight() + 1;
		
		// Key column and description column, centred on the sixth row.
		x = (this.getWidth() - fontNormal.stringWidth(
				StringTable.getString(15) + "   " + keysDesc[5])) / 2;
		final int descX = x + this.fontNormal.stringWidth(
				StringTable.getString(15) + "   ");
		
		for (int i = 0; i < keys.length; i++) {
			graphics.setColor(0x80, 0x80, 0x80);
			graphics.drawString(keys[i], x, y, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0xFF, 0xFF, 0xFF);
			graphics.drawString(keys[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0x80, 0x80, 0x80);
			graphics.drawString(keysDesc[i], descX, y,
					Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0xFF, 0xFF, 0xFF);
			graphics.drawString(keysDesc[i], descX + 1, y + 1,
					Graphics.TOP | Graphics.LEFT);
			
			y += this.fontNormal.getHeight()+1;
		}
	}
	
	/**
	 * Sets up a fresh level: the score is reset only on level 1, lives go back to 3 on every
	 * level, and the kill counts and boss flag start over. The entity list is rebuilt with the
	 * player first, three asteroids and enemyLimits turrets, for example 3 turrets on level 2.
	 */
	private void startLevel(final int level) {
		this.level = level;
		this.paused = false;
		this.levelActive = true;
		
		if (this.level == 1)
			this.score = 0;
		this.lifeBar.setValue(3);
		
		this.roundEnded = false;
		
		this.messageTimer = 0;
		this.background.reset();
		
		this.bossSpawned = false;
		this.turretKills = 0;
		this.supportKills = 0;
		
		// Entities setup
		this.entities.removeAllElements();
		
		// Player
		this.player.respawn(this.shipImages[0]);
		this.entities.addElement(this.player);
		
		// Asteroids
		for (int i = 0; i < 3; i++) {
			Asteroid fallStar = new Asteroid(this, fallStarImage);
			fallStar.reset();
			this.entities.addElement(fallStar);
		}
		
		// Turrets
		for (int i = 0; i < this.enemyLimits[this.level-1]; i++)
			this.spawnEnemy();
		
		// Play background music
		this.music.play("bkgm.mid");
		
		// Set to level start state
		this.state = STATE_LEVEL_START;
	}
	
	/**
	 * Used when the ship is lost with lives left. It keeps the level, score, lives and kill
	 * counts, rebuilds the same opening entities and goes straight to play without the level
	 * banner.
	 */
	private void restartLevel() {
		this.background.reset();
		
		this.bossSpawned = false;
		
		// Entities setup
		this.entities.removeAllElements();
		
		// Player
		this.player.respawn(this.shipImages[0]);
		this.entities.addElement(this.player);
		
		// Asteroids
		for (int i = 0; i < 3; i++) {
			Asteroid fallStar = new Asteroid(this, fallStarImage);
			fallStar.reset();
			this.entities.addElement(fallStar);
		}
		
		// Turrets
		for (int i = 0; i < this.enemyLimits[this.level-1]; i++)
			this.spawnEnemy();
		
		this.beginPlay();
	}
	
	private void beginPlay() {
		if (this.settings.musicEnabled)
			this.music.startPlayback(true);
		this.state = STATE_GAME_PLAY;
	}
	
	/**
	 * Maps nextInt onto a range by absolute value and remainder; for example -17 with range 5
	 * gives 2, and randomInt(5) + 1 picks a ship image from 1 to 5.
	 */
	public final int randomInt(final int range) {
		return Math.abs(this.random.nextInt()) % range;
	}
	
	/**
	 * Called from drawGameScene during paint. The score is submitted and saved at once, and
	 * lastTime is moved so the next frame's time step starts from here.
	 */
	private void enterGameOver() {
		this.levelActive = false;
		
		this.highScores.submitScore(this.score);
		this.highScores.saveScores();
		
		this.gameOverTimer = 0;
		
		this.lastTime = System.currentTimeMillis();
		
		this.state = STATE_GAME_OVER;
	}
	
	/**
	 * Starts the roll at the screen's bottom edge so the first line scrolls in from below.
	 */
	private void enterCredits() {
		this.creditsY = this.getHeight();
		// A fire release left over from play would otherwise end the credits at once.
		this.keyReleased[MODE_KEY_FIRE] = false;
		
		this.state = STATE_CREDIT_ROLL;
	}
	
	/**
	 * Like enterGameOver, but it marks the round as finished so leaving the credits may show the
	 * high score table.
	 */
	public final void endRound() {
		this.roundEnded = true;
		
		this.highScores.submitScore(this.score);
		this.highScores.saveScores();
		
		this.levelEndTimer = 0; // Reset round clear timer
		
		this.lastTime = System.currentTimeMillis();
		
		this.state = STATE_ROUND_END;
	}
	
	/**
	 * Runs on the game thread before each repaint. States with their own case wait for a fire
	 * release. The default case covers the logo, presents, level start, play, round end and game
	 * over states, where * opens the menu and # toggles pause.
	 */
	private void updateGame() {
		switch (this.state) {
		case STATE_TITLE:
			if (this.keyReleased[MODE_KEY_FIRE]) {
				this.keyReleased[MODE_KEY_FIRE] = false;
				
				// Fire on the title switches the display to the player name form rather than
				// changing state here.
				this.display.setCurrent(this.nameForm);
			}
			break;
		case STATE_HIGH_SCORES:
			if (this.keyReleased[MODE_KEY_FIRE]) {
				this.keyReleased[MODE_KEY_FIRE] = false;
				
				this.showMenu();
			}
			break;
		case STATE_HELP_PAGE:
			if (this.keyReleased[MODE_KEY_FIRE]) {
				this.keyReleased[MODE_KEY_FIRE] = false;
				
				this.showMenu();
			}
			break;
		case STATE_CREDIT_ROLL:
			if (this.keyReleased[MODE_KEY_FIRE]) {
				this.keyReleased[MODE_KEY_FIRE] = false;
				
				// The table is offered only when a round was finished and findPlayerIndex reports
				// a position for the player; credits opened from the menu always lead back to the
				// menu.
				if (this.roundEnded
						&& this.highScores.findPlayerIndex() != -1)
					this.showHighScores();
				else
					this.showMenu();
			}
			break;
		case STATE_MAIN_MENU:
			this.menu.handleInput(this);
			break;
		default:
			if (this.keyHeld[MODE_KEY_MENU]) {
				// lastState records the screen left, so menu action 0 can return to it.
				this.lastState = this.state;
				showMenu();
			}
			
			if (this.keyHeld[MODE_KEY_PAUSE]) {
				// Acts only on the first frame the key is down. For example, holding # for ten
				// frames toggles once, and pauseKeyHeld clears once it is released.
				if (!this.pauseKeyHeld) {
					this.pauseKeyHeld = true;
					this.paused = !this.paused;
					
					if (this.paused) {
						this.blinkTimer = 0;
						this.blinkOn = true;
						if (this.settings.musicEnabled)
							this.music.stop();
					} else {
						if (this.settings.musicEnabled)
							this.music.startPlayback(true);
					}
				}
			} else {
				this.pauseKeyHeld = false;
			}
			handlePlayerInput();
			break;
		}
	}
	
	/**
	 * Only one direction counts at a time, tested in the order left, right, up, down, at 3 units
	 * per update; with none held the ship stops.
	 */
	private void handlePlayerInput() {
		if (this.state != STATE_GAME_PLAY || this.paused)
			return;
		
		if (this.player == null)
			return;
		
		if (this.player.isDying())
			return;
		
		// Move the player around
		if (this.keyHeld[MODE_KEY_LEFT]) {
			this.player.setDx(-3);
			this.player.setDy(0);
		} else if (this.keyHeld[MODE_KEY_RIGHT]) {
			this.player.setDx(3);
			this.player.setDy(0);
		} else if (this.keyHeld[MODE_KEY_UP]) {
			this.player.setDx(0);
			this.player.setDy(-3);
		} else if (this.keyHeld[MODE_KEY_DOWN]) {
			this.player.setDx(0);
			this.player.setDy(3);
		} else {
			this.player.setDx(0);
			this.player.setDy(0);
		}
		
		// Fire!
		if (this.keyHeld[MODE_KEY_FIRE])
			this.player.updateShooting(this.elapsedMillis);
		else
			this.player.shotTimer = 10000L;
	}
	

	/**
	 * Nothing to cover when the screen fits inside 176 by 208; otherwise it paints black around
	 * the centred play area.
	 */
	private void drawLetterbox(Graphics graphics) {
		if (this.getWidth() <= 176 && this.getHeight() <= 208)
			return;
		
		final int right = this.offsetX + 176;
		final int bottom = this.offsetY + 208;
		
		graphics.setColor(0x0);
		graphics.fillRect(0, 0, this.offsetX, this.getHeight());
		graphics.fillRect(right, 0, this.getWidth(), this.getHeight());
		graphics.fillRect(this.offsetX, 0, right, this.offsetY);
		graphics.fillRect(this.offsetX, bottom, right, this.getHeight());
	}
	
	/**
	 * Synchronized on the same monitor the run loop waits on. Losing the ship (invisible player)
	 * ends the game when lifeBar, used as the life count, is at 0 or below, and restarts the
	 * level otherwise.
	 */
	private synchronized void drawGameScene(Graphics graphics) {
		// This check runs before the sprite pass. Once enterGameOver or restartLevel has run, the
		// rest of this frame still draws, with the entities they left behind.
		if (this.state == STATE_GAME_PLAY && !this.paused) {
			if (!this.player.isVisible()) {
				if (this.lifeBar.getValue() <= 0)
					enterGameOver();
				else
					restartLevel();
			}
		}
		
		if (this.state == STATE_GAME_PLAY && !this.paused)
			this.background.update(this.elapsedMillis);
		
		// The background is drawn at the play area's offset, before and therefore under every
		// sprite.
		this.background.draw(graphics, offsetX, offsetY);
		
		//// single-pass entity processing ////
		// Counts any mode 2 or 3 sprite still in the list, active or not.
		boolean noGunners = true;
		// An index loop that reads size() each pass, so sprites added during collision or update
		// in this pass are also handled in it.
		for (int i = 0; i < this.entities.size(); i++) {
			final Sprite sprite = (Sprite) this.entities.elementAt(i);
			
			if (sprite.getMode() == 2
					|| sprite.getMode() == 3)
				noGunners = false;
			
			// Each visible, active sprite other than the background is tested as a source, so a
			// pair is checked from both sides.
			if (sprite.isVisible() && sprite.isActive()
					&& sprite.getMode() != 1)
				resolveCollision(sprite);
			
			if (sprite.isActive()) {
				// Update sprite if game is resumed.
				if (this.state == STATE_GAME_PLAY && !this.paused)
					sprite.update(this.elapsedMillis);

				// The player (mode 0) is drawn after the loop.
				if (sprite.getMode() != 0) {
					sprite.draw(graphics);
				}
			} else {
				// Steps back so the sprite that moves into this slot is not skipped.
				this.entities.removeElementAt(i--);
			}
		}
		
		// Draw player
		if (this.player != null && this.player.isActive())
			this.player.draw(graphics);
		
		// The boss comes once both kill counts pass their thresholds and no mode 2 or 3 sprite is
		// left in the list. On level 1 that needs more than 10 turret kills and more than 20
		// support kills.
		if (this.turretKills > this.enemyLimits[this.level-1] * 5
				&& this.supportKills > this.enemyLimits[this.level-1] * 10
				&& noGunners && !this.bossSpawned) {
			spawnBoss();
			
			this.bossSpawned = true;
		}
		
		// Draw upper info panel
		graphics.drawImage(this.frameImage, this.offsetX, this.offsetY,
				Graphics.TOP | Graphics.LEFT);
		
		this.lifeBar.paint(graphics);
		
		// Draw level info
		drawShadowedText(graphics,
				StringTable.getString(9) + ": " + this.level,
				this.fontNormal,
				this.offsetX + 88, this.offsetY + 9);
		drawShadowedText(graphics,
				String.valueOf(this.score),
				this.fontNormal,
				this.offsetX + 146, this.offsetY + 9);
		
		// Draw "pause" text if the game paused
		if (this.paused)
			drawBlinkingText(graphics, StringTable.getString(24),
					this.fontBold);
		
		// Drawn last so sprites outside the centred play area are hidden.
		this.drawLetterbox(graphics);
	}
	
	/**
	 * The first item is offered only while levelActive, so resume is available only during a game.
	 * The music and sound labels are refreshed from the settings each time, and the menu tune
	 * replaces any level music.
	 */
	public final void showMenu() {
		this.menu.showFirst = this.levelActive;
		this.menu.resetSelection();
		// Drops the fire and move releases left over from the previous screen so the menu does not
		// act on them at once.
		keyReleased[MODE_KEY_FIRE] = false;
		keyReleased[MODE_KEY_UP] = false;
		keyReleased[MODE_KEY_DOWN] = false;
		if (this.settings.musicEnabled)
			this.menuItems[2] = StringTable.getString(31);
		else
			this.menuItems[2] = StringTable.getString(32);
		
		if (this.settings.soundEnabled)
			this.menuItems[3] = StringTable.getString(29);
		else
			this.menuItems[3] = StringTable.getString(30);
		
		this.music.play("menu.mid");
		if (this.settings.musicEnabled)
			this.music.startPlayback(true);
		this.state = STATE_MAIN_MENU;
	}
	
	/**
	 * Action numbers follow the order of menuItems. Action 8 sets midlet.quitRequested, which
	 * ends the run loop.
	 */
	public final void runMenuAction(final int action) {
		switch (action) {
		case 0:
			this.music.play("bkgm.mid");
			if (this.settings.musicEnabled)
				this.music.startPlayback(true);
			
			// Returns to the screen saved when * was pressed, after switching back to the level
			// tune.
			this.state = this.lastState;
			break;
		case 1:
			this.startLevel(1);
			break;
		case 2:
			// The new setting is saved at once, and playback starts or stops to match it.
			this.settings.musicEnabled = !this.settings.musicEnabled;
			this.settings.save();
			if (this.settings.musicEnabled) {
				this.menuItems[2] = StringTable.getString(31);
				this.music.startPlayback(true);
			} else {
				this.menuItems[2] = StringTable.getString(32);
				this.music.stop();
			}
			break;
		case 3:
			// Only changes the flag and label; playSound reads the flag each time an effect is
			// played.
			this.settings.soundEnabled = !this.settings.soundEnabled;
			this.settings.save();
			if (this.settings.soundEnabled)
				this.menuItems[3] = StringTable.getString(29);
			else
				this.menuItems[3] = StringTable.getString(30);
			break;
		case 4:
			showHighScores();
			break;
		case 5:
			showControls();
			break;
		case 6:
			MessageAlert.showMessage(display);
			break;
		case 7:
			enterCredits();
			break;
		case 8:
			this.midlet.quitRequested = true;
			break;
		}
	}
	
	public final void commandAction(Command c, Displayable d) {
	}
	
	/**
	 * Runs on the UI event thread and only sets flags. The key's game action is tried first, with
	 * number keys 2, 4, 5, 6 and 8 used when it has none, and * and # are checked on their own
	 * afterwards.
	 */
	public final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case UP:
			this.keyHeld[MODE_KEY_UP] = true;
			this.keyReleased[MODE_KEY_UP] = false;
			break;
		case RIGHT:
			this.keyHeld[MODE_KEY_RIGHT] = true;
			this.keyReleased[MODE_KEY_RIGHT] = false;
			break;
		case DOWN:
			this.keyHeld[MODE_KEY_DOWN] = true;
			this.keyReleased[MODE_KEY_DOWN] = false;
			break;
		case LEFT:
			this.keyHeld[MODE_KEY_LEFT] = true;
			this.keyReleased[MODE_KEY_LEFT] = false;
			break;
		case FIRE:
			this.keyHeld[MODE_KEY_FIRE] = true;
			this.keyReleased[MODE_KEY_FIRE] = false;
			break;
		case 0:
			// No game action: fall back to the number keys.
			switch (keyCode) {
			case KEY_NUM2:
				this.keyHeld[MODE_KEY_UP] = true;
				this.keyReleased[MODE_KEY_UP] = false;
				break;
			case KEY_NUM4:
				this.keyHeld[MODE_KEY_LEFT] = true;
				this.keyReleased[MODE_KEY_LEFT] = false;
				break;
			case KEY_NUM5:
				this.keyHeld[MODE_KEY_FIRE] = true;
				this.keyReleased[MODE_KEY_FIRE] = false;
				break;
			case KEY_NUM6:
				this.keyHeld[MODE_KEY_RIGHT] = true;
				this.keyReleased[MODE_KEY_RIGHT] = false;
				break;
			case KEY_NUM8:
				this.keyHeld[MODE_KEY_DOWN] = true;
				this.keyReleased[MODE_KEY_DOWN] = false;
				break;
			}
			break;
		}
		
		if (keyCode == KEY_STAR) {
			this.keyHeld[MODE_KEY_MENU] = true;
			this.keyReleased[MODE_KEY_MENU] = false;
		} else if (keyCode == KEY_POUND) {
			this.keyHeld[MODE_KEY_PAUSE] = true;
			this.keyReleased[MODE_KEY_PAUSE] = false;
		}
	}
	
	/**
	 * Mirrors keyPressed. The released flags set here stay true until updateGame, showMenu or a
	 * screen change clears them, so each release is acted on once.
	 */
	public final void keyReleased(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case UP:
			this.keyHeld[MODE_KEY_UP] = false;
			this.keyReleased[MODE_KEY_UP] = true;
			break;
		case RIGHT:
			this.keyHeld[MODE_KEY_RIGHT] = false;
			this.keyReleased[MODE_KEY_RIGHT] = true;
			break;
		case DOWN:
			this.keyHeld[MODE_KEY_DOWN] = false;
			this.keyReleased[MODE_KEY_DOWN] = true;
			break;
		case LEFT:
			this.keyHeld[MODE_KEY_LEFT] = false;
			this.keyReleased[MODE_KEY_LEFT] = true;
			break;
		case FIRE:
			this.keyHeld[MODE_KEY_FIRE] = false;
			this.keyReleased[MODE_KEY_FIRE] = true;
			break;
		case 0:
			// No game action: fall back to the number keys.
			switch (keyCode) {
			case KEY_NUM2:
				this.keyHeld[MODE_KEY_UP] = false;
				this.keyReleased[MODE_KEY_UP] = true;
				break;
			case KEY_NUM4:
				this.keyHeld[MODE_KEY_LEFT] = false;
				this.keyReleased[MODE_KEY_LEFT] = true;
				break;
			case KEY_NUM5:
				this.keyHeld[MODE_KEY_FIRE] = false;
				this.keyReleased[MODE_KEY_FIRE] = true;
				break;
			case KEY_NUM6:
				this.keyHeld[MODE_KEY_RIGHT] = false;
				this.keyReleased[MODE_KEY_RIGHT] = true;
				break;
			case KEY_NUM8:
				this.keyHeld[MODE_KEY_DOWN] = false;
				this.keyReleased[MODE_KEY_DOWN] = true;
				break;
			}
			break;
		}
		
		if (keyCode == KEY_STAR) {
			this.keyHeld[MODE_KEY_MENU] = false;
			this.keyReleased[MODE_KEY_MENU] = true;
		} else if (keyCode == KEY_POUND) {
			this.keyHeld[MODE_KEY_PAUSE] = false;
			this.keyReleased[MODE_KEY_PAUSE] = true;
		}
	}
	
	private void drawMenuBackground(Graphics graphics) {
		graphics.drawImage(this.menuBkgImage, this.offsetX, this.offsetY,
				Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draws only the width by height window of image whose top-left corner is at (nx, ny) in the
	 * image, placed at (x, y). The previous clip is restored afterwards, so callers' clipping is
	 * unchanged.
	 */
	public static void drawClippedImage(Graphics graphics, final int x,
			final int y, final int width, final int height, final Image image,
			final int nx, final int ny) {
		final int clipX = graphics.getClipX(), clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - nx, y - ny, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Prefetching loads the sound up front, ahead of its first play. Any IOException or
	 * MediaException is swallowed and null is returned, which playSound then skips.
	 */
	private Player loadPlayer(String resourceName, final String type) {
		Player player = null;
		
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(
					resourceName), type);
			
			player.prefetch();
		} catch (IOException ex1) {
		} catch (MediaException ex1) {
		}
		
		return player;
	}
	
	/**
	 * Stopping and rewinding to 0 before start makes each call play the clip from its beginning,
	 * even while the previous play is still running.
	 */
	public final void playSound(Player player) {
		if (!this.settings.soundEnabled)
			return;
		
		if (player != null) {
			try {
				player.stop();
				player.setMediaTime(0);
				player.start();
			} catch (MediaException ex) {
			}
		}
	}
}
