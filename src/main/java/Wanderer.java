/*
 * An enemy sprite that bounces around the play area, cycling a three-frame animation and giving
 * off a Spark whenever its spawn timer passes 1500. Once killed, it plays a 5x4 death sheet one
 * cell at a time, then hides itself and notifies the game. update() drives both phases by
 * branching on the dying flag. die() enters the death phase, and reset() returns the sprite to the
 * moving phase with a new random position and velocity.
 */
import javax.microedition.lcdui.Image;

final class Wanderer extends TiledSprite {

    private boolean dying;
    /**
     * Elapsed time since the last Spark, cleared after each spawn and on reset.
     */
    private long spawnTimer;
    /**
     * Elapsed time since the last death-sheet step, zeroed when die() starts the death phase.
     */
    private long deathTimer;
    public int speed = 1;

    public Wanderer() {
        rowCount = 1;
        columnCount = 3;
        row = 0;
        column = 0;
        frameHeight = 1;
        frameWidth = 1;
        dying = false;
        spawnTimer = 0;
    }

    public Wanderer(GameCanvas game, Image image) {
        this.game = game;

        setPosition(0, 0);
        setOrigin(0, 0);
        setImage(image);
        setLayer(0);
        setAnimTimer(0);
        setAnimInterval(60);
        setVisible(false);

        setRowCount(1);
        setColumnCount(3);
        setRow(0);
        setColumn(0);
        setVisible(true);

        dying = false;
        spawnTimer = 0;
        setPriority(4);
    }

    public final boolean isDying() {
        return dying;
    }

    public final void reset(Image image) {
        setImage(image);
        setRowCount(1);
        setColumnCount(3);
        setRow(0);
        setColumn(0);

        animTimer = 0;
        setColumn(0);

        dx = game.random(1) + 1;
        dy = game.random(1) + 1;

        setPosition(game.playArea.left + game.random(game.playArea.width - getFrameWidth()),
                game.playArea.top - game.random(game.playArea.height - getFrameHeight()));


        dying = false;
        setVisible(true);
        spawnTimer = 0;
    }

    public final void die(Image image) {
        // A second call while dying returns here, so the 100 points and the kill callback happen
        // only once per death.
        if (dying) {
            return;
        }
        setImage(image);

        setRowCount(5);
        setColumnCount(4);
        setRow(0);
        setColumn(0);

        dying = true;
        deathTimer = 0;

        game.score += 100;
        game.onEnemyKilled(game.killEffect);
    } // die()

    public final void update(long elapsedTime) {
        super.update(elapsedTime);

        if (dying) {
            // wait a short interval before advancing the animation
            deathTimer += elapsedTime;
            // Any time beyond 20 is dropped when the timer is zeroed, so at most one cell advances
            // per update.
            if (deathTimer > 20) {
                deathTimer = 0;
                advanceAnimation();
            }
            return;
        } else {
            animTimer += elapsedTime;
            if (animTimer > animInterval) {
                animTimer = 0;
                advanceFrame();
            }
            move();

            spawnTimer += elapsedTime;
            if (spawnTimer > 1500) {
                spawnTimer = 0;
                spawnParticle();
            }
        }
    } // update()

    /**
     * Walks the death sheet left to right, then down. On the 5x4 sheet, cells run from (0,0) to
     * (4,3); the call made at (4,3) hides the sprite, clears dying and calls onWandererFinished.
     */
    private void advanceAnimation() {
        int nextColumn = column + 1;
        if (nextColumn == getColumnCount()) {
            nextColumn = 0;
            int nextRow = row + 1;
            if (nextRow == getRowCount()) {
                setVisible(false);
                setDying(false);
                dying = false;
                game.onWandererFinished();
            } else {
                row = nextRow;
            }
        }
        column = nextColumn;
    } // advanceAnimation()

    /**
     * Steps to the next cell and wraps to (0,0) after the last one. On the 1x3 sheet the columns
     * go 0, 1, 2, 0. When the first test fails, nextColumn is assigned inside the else-if
     * condition.
     */
    private void advanceFrame() {
        int nextRow = row;
        int nextColumn;
        if ((row == (rowCount - 1))
                && (column == (columnCount - 1))) {
            nextRow = 0;
            nextColumn = 0;
        } else if ((nextColumn = column + 1) == columnCount) {
            nextColumn = 0;
            if (++nextRow == rowCount) {
                nextRow = 0;
            }
        }
        row = nextRow;
        column = nextColumn;
    } // advanceFrame()

    /**
     * Clamps each axis to the play area. Example: if newY is past bottom minus frame height, y is
     * pinned there and dy turns negative so the sprite heads back inward.
     */
    private void move() {
        int newX = x + dx;
        int newY = y + dy;
        if (newY > game.playArea.bottom - getFrameHeight()) {
            newY = game.playArea.bottom - getFrameHeight();
            dy = -((game.random(1)) + 1);
        } else if (newY < game.playArea.top) {
            newY = game.playArea.top;
            dy = ((game.random(1)) + 1);
        }
        if (newX > game.playArea.right - getFrameWidth()) {
            newX = game.playArea.right - getFrameWidth();
            dx = -((game.random(1)) + 1);
        } else if (newX < game.playArea.left) {
            newX = game.playArea.left;
            dx = ((game.random(1)) + 1);
        }
        x = newX;
        y = newY;
    } // move()

    private void spawnParticle() {
        Spark p = new Spark(game, game.sparkImage, 3, 5);
        p.setLayer(0);
        p.setRowCount(3);

        // Centres the Spark inside this sprite's frame.
        int particleX = x + (getFrameWidth() - p.getFrameWidth()) / 2;
        int particleY = y + (getFrameHeight() - p.getFrameHeight()) / 2;

        p.setPosition(particleX, particleY);
        // The Spark's direction follows the sign of its onScreen position: +2 or -2 horizontally,
        // +4 or -4 vertically.
        int dx = (game.onScreenX(particleX) > 0) ? 2 : -2;
        int dy = (game.onScreenY(particleY) > 0) ? 4 : -4;
        p.setDx(dx);
        p.setDy(dy);
        game.sprites.insertElementAt(p, 0);
    } // spawnParticle()
} // class Wanderer
