/*
 * Scrolls one image without end, vertically when orientation is 0 and horizontally otherwise, by
 * keeping a wrapping offset. update moves the offset by speed each time the elapsed time exceeds
 * the interval. draw splits the image at that offset into two clipped pieces so the seam stays
 * hidden, and reset returns the offset to zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingBackground
{
    private GameScreen game;
    private Image image;
        
    private int orientation;
    private int speed;
    
    private int offsetX;
    private int offsetY;
    
    private long elapsed;
    private long interval;
    
    public ScrollingBackground()
    {
    	game = null;
        
    	orientation = 0;
    	speed = 0;
    	offsetX = 0;
    	offsetY = 0;   	
        
    	image = null;
        
    	interval = 0L;
    }
    
    public ScrollingBackground(
        GameScreen owner,
        Image image,
        int orientation,
        int speed,
        int interval)
    {    
        this.game = owner;
        this.image = image;
        
        setOrientation(orientation);
        this.speed = speed;
        this.interval = interval;
        
        reset();
    }
    
    public final void reset()
    {
        offsetY = 0;
        offsetX = 0;
        
        elapsed = 0L;
    }
    
    private void setOrientation(int orientation)
    {
        this.orientation = orientation;
        reset();
    }

    private int getImageWidth()
    {
    	if (image != null) {
    		return image.getWidth();
    	}
    	return 0; 
    }

    private int getImageHeight()
    {
    	if (image != null) {
    		return image.getHeight();
    	}	    	
    	return 0; 
    }
    
    public final void update(long elapsedTime)
    {
        elapsed += elapsedTime;
      
        if (elapsed > interval)
        {
        	elapsed = 0L;
            
            if (orientation == 0)
            {
                offsetY += speed;
            	
            	if (speed > 0) {
                    // With a positive speed the offset wraps by remainder. Example: height 100,
                    // offset 98 and speed 4 give 102 % 100 = 2.
                    offsetY %= getImageHeight();
            	}
            	else {
            		// With a negative speed the offset jumps back to the full height once it drops
            		// below zero, and later steps count down from there.
            		if (offsetY < 0) {
            			offsetY = getImageHeight();
            		}
            	}
            }
            else
            {
                offsetX += speed;

                if (speed > 0) {
                    offsetX = offsetX % getImageWidth();
                }
                else {
                    if (offsetX < 0) {
                        offsetX = getImageWidth();
                    }
                }
            }
        }
    }    
    
    public final void draw(Graphics graphics, int x, int y)
    {
        if (orientation == 0)
        {
            // Example with height 100 and offsetY 30: image rows 0 to 69 are drawn at y + 30 and
            // rows 70 to 99 at y, filling the full height with no gap.
            GameScreen.drawClippedImage(graphics, x, (y + offsetY),
                getImageWidth(), getImageHeight() - offsetY, image, 0, 0);

            GameScreen.drawClippedImage(graphics, x, y, getImageWidth(), offsetY,
                image, 0, getImageHeight() - offsetY);
        }
        else
        {
            GameScreen.drawClippedImage(graphics, (x + offsetX), y,
                getImageWidth() - offsetX, getImageHeight(), image, 0, 0);

            GameScreen.drawClippedImage(graphics, x, y, offsetX, getImageHeight(),
                image, getImageWidth() - offsetX, 0);
        }
    }
}
