/*
 * Draws a horizontal bar whose filled length is proportional to value over maxValue, in the front
 * colour. Value starts full and is clamped into the range zero to maxValue.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar
{
    private int x, y;
    private int width, height;
    private int maxValue, value;
    private int red, green, blue;
    private boolean visible;
    
    /**
     * Since paint divides by maxValue, it must be nonzero.
     */
    public ProgressBar(int x, int y, int width, int height,
                       int bgRed, int bgGreen, int bgBlue,
                       int frontRed, int frontGreen, int frontBlue,
                       int maxValue)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.maxValue = maxValue;
        value = this.maxValue;
        
        red = frontRed;
        green = frontGreen;
        blue = frontBlue;
        visible = true;
    }

    public final int getValue()
    {
        return value;
    }
    
    /**
     * Clamps the value; with maxValue 100, a value of -5 becomes 0 and 130 becomes 100.
     */
    public final void setValue(int value)
    {
        this.value = value;
        if( this.value < 0 )
            this.value = 0;
        if( this.value > this.maxValue )
            this.value = this.maxValue;
    }

    public final void paint(Graphics g)
    {
        if( !visible )
            return;
        
        //front part
        g.setColor(red, green, blue);
        // Drawn one pixel inside the origin. For example, value 50, maxValue 100 and width 80 fill
        // 40 pixels.
        g.fillRect(x + 1, y + 1, value * width / maxValue, height);
    }
}
