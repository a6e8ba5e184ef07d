/*
 * Moves a two-frame sprite straight down the screen and wraps it back above the viewport once it
 * passes the bottom edge. The GameScreen given to the second constructor supplies the viewport
 * bounds and random numbers that reset and update use, so that constructor must run before either
 * method is called.
 */
import javax.microedition.lcdui.Image;

final class Asteroid extends SpriteSheet
{
    public Asteroid()
    {
        rowCount = 1;
        columnCount = 2;

        currentRow = 0;
        currentColumn = 0;

        frameHeight = 1;
        frameWidth = 1;
    }
    
    public Asteroid(
        GameScreen gm,
        Image image)
    {
        this.world = gm;
        this.setPosition(0, 0);
        this.setVelocity(0, 0);
        this.setImage(image);
        this.setFrame(0);
        this.setTimer(0);
        this.setInterval(0);
        this.setVisible(false);
        this.setRowCount(1);
        this.setColumnCount(2);

        this.setCurrentRow(0);
        this.setCurrentColumn(0);

        this.setVisible(true);
        this.setMode(1);
    }

    /**
     * Places the asteroid anywhere inside the viewport, with a random frame and a new fall speed.
     */
    public final void reset()
    {
    	timer = 0;
    	
        // The frame column is picked at random from the columnCount columns, so reset asteroids
        // don't all show the same frame.
        this.setCurrentColumn(world.randomInt(columnCount));

        dx = 0;
        dy = world.randomInt(2) + 2;
        
        this.setPosition(
            world.viewport.left + world.randomInt(world.viewport.getWidth() - this.getWidth()),
            world.viewport.top + world.randomInt(world.viewport.getHeight() - this.getHeight()));
        
        this.setVisible(true);
    }

    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);

        this.timer += elapsedTime;

        // With the interval of 0 set by the second constructor, any positive elapsedTime moves the
        // asteroid on that update.
        if (timer > interval)
        {
            timer = 0;

            int newX = x + dx;
            int newY = y + dy;

            if (newY > world.viewport.bottom)
            {
                // re-enter one viewport height above the top edge
                this.setCurrentColumn(world.randomInt(columnCount));
                // Example: a viewport with top 0 and height 200 gives newY = -200, so the asteroid
                // drifts back into view from above.
                newY = world.viewport.top + (0 - world.viewport.getHeight());
                newX = world.viewport.left + world.randomInt(world.viewport.getWidth() - this.getWidth());
                dy = world.randomInt(2) + 2;
            }

            y = newY;
            x = newX;
        }
    }
}
