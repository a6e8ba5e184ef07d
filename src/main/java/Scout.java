/*
 * A two-frame sprite falls straight down and does not wrap: once it is below the viewport bottom
 * it is hidden and deactivated. reset picks a new speed and a random frame but leaves the position
 * as it is. The GameScreen must come from the second constructor before reset or update runs.
 */
import javax.microedition.lcdui.Image;

final class Scout extends SpriteSheet
{
    public Scout()
    {
        rowCount = 1;
        columnCount = 2;

        currentRow = 0;
        currentColumn = 0;

        frameHeight = 1;
        frameWidth = 1;
    }
    
    public Scout(GameScreen gm, Image image)
    {
        this.world = gm;
        this.setPosition(0, 0);
        this.setVelocity(0, 0);
        this.setImage(image);
        this.setFrame(0);
        this.setTimer(0);
        this.setInterval(20);
        this.setVisible(false);
        this.setRowCount(1);
        this.setColumnCount(2);
        
        this.setCurrentRow(0);
        this.setCurrentColumn(0);

        this.setVisible(true);
        this.setMode(7);
    }

    public final void reset()
    {
        this.setRowCount(1);
        this.setColumnCount(2);

        this.setCurrentRow(0);
        dx = 0;
        dy = world.randomInt(1) + 2;
        this.setCurrentColumn(0);
        timer = 0;
        this.setCurrentColumn(world.randomInt(getColumnCount()));
        
        this.setVisible(true);
    }

    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);

        // Movement runs on every call rather than on the timer, so the fall speed scales with how
        // often update is called.
        this.moveAndDeactivate();
    }

    private void moveAndDeactivate()
    {
        int newX = x + dx;
        int newY = y + dy;
        
        if (newY > world.viewport.bottom)
        {
            this.setVisible(false);
            this.setActive(false);
        }

        x = newX;
        y = newY;
    }
}
