/*
 * A ship stays inside the viewport, fires upward on a timer and, when destroyed, plays a 5x4
 * explosion sheet and lowers world.lifeBar by one. respawn places it near the bottom centre and
 * restores the 1x3 flying sheet, and startDying swaps in the explosion sheet. update runs the
 * animation on each interval and clamps the movement on every call. updateShooting is a separate
 * call, so the shooting pace depends only on the time passed to it.
 */
import javax.microedition.lcdui.Image;

final class EnemyShip extends SpriteSheet
{
    private boolean dying;
    public int weaponLevel;
    /**
     * Time built up towards the next shot; updateShooting fires once it exceeds 800.
     */
    public long shotTimer;
    
    public EnemyShip()
    {
        rowCount = 1;
        columnCount = 3;

        currentRow = 0;
        currentColumn = 0;

        frameHeight = 1;
        frameWidth = 1;
        
        shotTimer = 0;
        dying = false;
        weaponLevel = 1;
    }
    
    public EnemyShip(GameScreen gm, Image image)
    {
        this.world = gm;
        this.setPosition(0, 0);
        this.setVelocity(0, 0);
        this.setImage(image);
        this.setFrame(0);
        this.setTimer(0);
        this.setInterval(20);
        this.shotTimer = 0;
        this.setVisible(false);
        this.setRowCount(1);
        this.setColumnCount(3);

        this.setCurrentRow(0);
        this.setCurrentColumn(0);
        
        this.setVisible(true);
        dying = false;
        
        weaponLevel = 1;
        this.setMode(0);
    }

    public final boolean isDying()
    {
        return dying;
    }
       
    public final void respawn(Image image)
    {
        this.setImage(image);
        this.setRowCount(1);
        this.setColumnCount(3);
        
        this.setCurrentRow(0);
        this.setCurrentColumn(0);
        // Starting at 10000 makes the first updateShooting call after a respawn fire at once,
        // since the value already exceeds 800.
        shotTimer = 10000;
        timer = 0;
        this.setCurrentColumn(0);

        dx = 0;
        dy = 0;
        // Example: viewport top 0, viewport height 320 and ship height 30 give y = 280, ten pixels
        // above the bottom edge. The x value centres the ship.
        this.setPosition(
            world.viewport.left + (world.viewport.getWidth() - this.getWidth()) / 2,
            world.viewport.top + (world.viewport.getHeight() - this.getHeight() - 10));
        
        dying = false;
        weaponLevel = 1;
        
        this.setVisible(true);
    }

    public final void startDying(Image image)
    {
        // The guard keeps a repeated hit from restarting the explosion or replaying the sound.
        if (dying) return;
        
        this.setImage(image);
        this.setRowCount(5);
        this.setColumnCount(4);
        
        this.setCurrentRow(0);
        this.setCurrentColumn(0);
        dying = true;
        timer = 0;

        world.playSound(world.explodeSound);
    }
    
    @Override
    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);

        timer += elapsedTime;

        if (timer > interval)
        {
            timer = 0;

            if (dying)
            {
            	int newFrame = currentColumn + 1;

                if (newFrame == getColumnCount())
                {
                    newFrame = 0;

                    int newRow = currentRow + 1;

                    // Reaching the end of the last explosion row hides the ship and takes one
                    // point off world.lifeBar.
                    if (newRow == getRowCount())
                    {
                        setVisible(false);
                        world.lifeBar.setValue(world.lifeBar.getValue() - 1);
                    }
                    else
                    {
                        currentRow = newRow;
                    }
                }

                currentColumn = newFrame;
            }
            else
            {
                // The flying animation cycles through columns 0, 1, 2, 0 within row 0.
                currentColumn++;

                if (currentColumn == columnCount)
                    currentColumn = 0;
            }
        }

        int new_x = x + dx;
        int new_y = y + dy;

        // Each axis is clamped so the whole frame stays inside the viewport, and the velocity on
        // that axis is set to zero so the ship stops at the edge. Example: right edge 240 and
        // width 20 turn new_x 230 into 220 with dx 0.
        if (new_x < world.viewport.left)
        {
        	new_x = world.viewport.left;
        	dx = 0;
        }
        else if (new_x > (world.viewport.right - this.getWidth()))
        {
        	new_x = world.viewport.right - this.getWidth();
        	dx = 0;
        }

        // vertical bounds
        if (new_y < world.viewport.top)
        {
        	new_y = world.viewport.top;
        	dy = 0;
        }
        else if (new_y > (world.viewport.bottom - this.getHeight()))
        {
        	new_y = world.viewport.bottom - this.getHeight();
        	dy = 0;
        }

        x = new_x;
        y = new_y;
    }
    
    public final void updateShooting(long elapsedTime)
    {
        // Fires at most once per 800 ms of accumulated time. Each bullet moves up 4 per step, and
        // weaponLevel selects its frame.
        shotTimer += elapsedTime;
        
        if (shotTimer > 800)
        {
            shotTimer = 0;
            
            Bullet bullet = new Bullet(world, world.bulletImages, 3, 5);
            bullet.setKind(0);
            bullet.setDy(-4);

            bullet.setPosition(
                x + (this.getWidth() - bullet.getWidth()) / 2,
                y + (this.getHeight() - bullet.getHeight()) / 2);
            
            bullet.setFrame(weaponLevel);
            
            world.entities.insertElementAt(bullet, 0);
            world.playSound(world.fireSound);
        }
    }
}
