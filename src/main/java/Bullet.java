/*
 * A projectile steps by dx and dy whenever its timer exceeds the interval, and hides and
 * deactivates itself once its next position leaves the viewport. Shooters set its kind and frame,
 * position it and add it to world.entities.
 */
import javax.microedition.lcdui.Image;

final class Bullet extends Sprite
{
    private int kind;
    
    public Bullet()
    {
        
    }

    public Bullet(GameScreen gm, Image[] bulletimages, int frameCount, int mode)
    {
        this.world = gm;
        this.type = 1;
        this.setPosition(0, 0);
        this.setVelocity(0, 0);
        this.setFrames(bulletimages, frameCount);
        this.setVisible(true);
        this.setMode(mode);
        this.setFrame(0);
        this.setTimer(0);
        this.setInterval(0);
        this.setActive(true);
    }
    
    final void setKind(int kind)
    {
        this.kind = kind;
    }

    final int getKind()
    {
        return kind;
    }

    public final void update(long elapsedTime)
    {
        super.update(elapsedTime);

        timer += elapsedTime;

        if (timer > interval)
        {
            timer = 0;
            
            int new_x = x + dx;
            int new_y = y + dy;

            // The left and top tests subtract the sprite's size, so the bullet must be entirely
            // past those edges. Example: with width 8 and viewport left 0, any new_x of -8 or less
            // stops it.
            if (
                new_x <= world.viewport.left - this.getWidth()
            ||  new_x >= world.viewport.right
            ||  new_y <= world.viewport.top - this.getHeight()
            ||  new_y >= world.viewport.bottom)
            {
                dy = 0;
                this.visible = false;
                this.active = false;
            }
            else
            {
                x = new_x;
                y = new_y;
            }
        }
    }
}
