/*
 * A boss enemy drifts down the viewport, fires one aimed bullet per descent and plays an explosion
 * sheet when it dies. The GameScreen from the second constructor supplies the viewport, random
 * numbers, the entity list, sounds and spawn methods. update advances the animation and tries to
 * fire on each timer interval, but it moves the boss on every call through respawnIfPastBottom.
 * startDying swaps in the explosion sheet and sets the flag that switches update into the death
 * sequence. canFire is cleared by each shot and by startDying, and only reset and a wrap past the
 * bottom set it again.
 */
import javax.microedition.lcdui.Image;

/**
 * While alive, the boss cycles through every frame of its sheet. Its death plays a 5x4 sheet once
 * and then spawns the next support ship.
 */
final class Boss extends SpriteSheet {
    
    private boolean dying;
    
    public boolean dropsAmmo;
    public boolean dropsShield; 
    /**
     * Starts at 1. reset and each wrap past the bottom reassign it from world.randomInt(2) + 1.
     */
    public int hitPoints = 1;
    
    private boolean canFire;
    
    public Boss() {
        rowCount = 10;
        columnCount = 5;

        currentRow = 0;
        currentColumn = 0;

        frameHeight = 1;
        frameWidth = 1;
        
        dying = false;
        dropsAmmo = false;
        dropsShield = false;
        canFire = true;
    }
    
    public Boss(GameScreen gm, Image image) {
        this.world = gm;
        this.setPosition(0, 0);
        this.setVelocity(0, 0);
        this.setImage(image);
        this.setFrame(0);
        this.setTimer(0);
        this.setInterval(20);
        this.setVisible(false);
        this.setRowCount(1);
        this.setColumnCount(3);
        
        this.setCurrentRow(0);
        this.setCurrentColumn(0);
        
        this.setVisible(true);
        
        dying = false;
        dropsAmmo = false;
        dropsShield = false;
        canFire = true;
        
        this.setMode(3);
    }

    public final boolean isDying() {
        return dying;
    }
    
    
    public final void reset(Image image) {
        this.setImage(image);
        this.setRowCount(1);
        this.setColumnCount(3);
        
        this.setCurrentRow(0);
        this.setCurrentColumn(0);
        
        timer = 0;
        this.setCurrentColumn(0);

        dx = 0;
        dy = world.randomInt(1) + 2;
        // The y value lies above the viewport top by a random amount, so the boss enters from
        // above.
        this.setPosition(
            world.viewport.left + world.randomInt(world.viewport.getWidth() - this.getWidth()),
            world.viewport.top - world.randomInt(world.viewport.getHeight() - this.getHeight()));

        dying = false;
        
        this.setVisible(true);
        
        canFire = true;
        hitPoints = world.randomInt(2) + 1;
    }
    
    public final void startDying(Image image) {
        // The guard keeps a second call from adding score again, spawning more drops or replaying
        // the sound.
        if (dying) return;
        
        // Blocks firing while the death animation runs.
        canFire = false;
        
        this.setImage(image);
        this.setRowCount(5);
        this.setColumnCount(4);
        
        this.setCurrentRow(0);
        this.setCurrentColumn(0);
        
        dying = true;
        timer = 0;
        
        world.score++;
        
        // Any drops spawn at the sprite's centre point.
        int xx = x + this.getWidth()/2;
        int yy = y + this.getHeight()/2;
        
        if (dropsAmmo) {
            world.spawnAmmo(xx, yy);
        }
        if (dropsShield) {
            world.spawnShield(xx, yy);
        }

        world.playSound(world.explodeSound);
    }
    
    @Override
    public final void update(long elapsedTime) {
        super.update(elapsedTime);

        timer += elapsedTime;

        if (timer > interval) {
            timer = 0;

            if (dying) {
                int newFrame = currentColumn + 1;

                // Death frames run left to right and then down one row. After the last cell of the
                // last row, the boss is hidden and deactivated and a support enemy is spawned.
                if (newFrame == getColumnCount()) {
                    newFrame = 0;

                    int newRow = currentRow + 1;

                    if (newRow == getRowCount()) {
                        setVisible(false);
                        setActive(false);
                        
                        world.spawnSupportEnemy();
                    }
                    else {
                        currentRow = newRow;
                    }
                }

                currentColumn = newFrame;
            }
            else {
                int newFrame = currentColumn + 1;
                int newRow = currentRow;
                
                // While alive, the animation restarts at row 0, column 0 after the last cell of
                // the sheet. Example: with the 1x3 sheet the columns go 0, 1, 2, 0.
                if (currentRow == rowCount-1 && currentColumn == columnCount-1) {
                    newRow = 0;
                    newFrame = 0;
                }
                else {
                    if (newFrame == columnCount) {
                        newFrame = 0;
                        
                        newRow = currentRow + 1;
                        if (newRow == rowCount) {
                            newRow = 0;
                        }
                    }
                }
                currentRow = newRow;
                currentColumn = newFrame;
            }
            
            // Firing is tried only once the boss is more than 10 pixels below the viewport top.
            // spawnBullet then lets only one shot through until canFire is set again.
            if (getY() - world.viewport.top > 10) {
                spawnBullet();
            }
        }
        
        respawnIfPastBottom();
    }
    
    private void spawnBullet() {
        if (!canFire) {
            return;
        }
        
        canFire = false;
        
        Bullet bullet = new Bullet(world, world.bulletImages, 3, 5);
        bullet.setFrame(0);                        
        bullet.setKind(3);
        
        int xx = x + (this.getWidth() - bullet.getWidth())/2;
        int yy = y + (this.getHeight() - bullet.getHeight())/2;
        
        bullet.setPosition(xx, yy);
        
        // Each velocity component has a fixed size, 2 horizontally and 4 vertically, and takes its
        // sign from the distance to the player. For example, a positive distanceToPlayerX gives dx
        // 2.
        int velX = (world.distanceToPlayerX(xx) > 0) ? 2 : -2;
        int velY = (world.distanceToPlayerY(yy) > 0) ? 4 : -4;
        bullet.setDx(velX);
        bullet.setDy(velY);
        
        // Inserting at index 0 puts the bullet at the front of world.entities.
        world.entities.insertElementAt(bullet, 0);
    }

    /**
     * Movement runs on every update, unlike the animation. Passing the bottom moves the boss back
     * above the top, re-arms firing and picks new hit points.
     */
    private void respawnIfPastBottom() {
        int new_x = x + dx;
        int new_y = y + dy;

        if (new_y > world.viewport.bottom) {
            new_y = world.viewport.top - world.randomInt(world.viewport.getHeight() - this.getHeight());
            new_x = world.viewport.left + world.randomInt(world.viewport.getWidth() - this.getWidth());
            
            dy = world.randomInt(1) + 2;
            canFire = true;
            hitPoints = world.randomInt(2) + 1;
        }
        
        x = new_x;
        y = new_y;
    }
}
