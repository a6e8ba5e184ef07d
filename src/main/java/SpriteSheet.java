/*
 * Animates a sprite by showing one cell of a grid-shaped image at a time. The image is split into
 * equal rows and columns, and the current row and column pick the cell. The image must be set
 * before the counts, because the counts divide its size. Drawing clips to one cell and offsets the
 * image so that cell lands at the sprite position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SpriteSheet extends Sprite
{
    //sprite sheet data
    protected int rowCount = 1;
    protected int columnCount = 1;

    protected int currentRow = 0;//current animation row (y)
    protected int currentColumn = 0;//current sprite on the sprite sheet (x)

    protected int frameHeight = 1;
    protected int frameWidth = 1;


    public SpriteSheet ()
    {
        setActive ( true );
    }

    /**
     * The frame size starts as the whole image, so set the row and column counts after calling
     * this.
     */
    public final void setImage(Image image)
    {
        sheet = image;
        frameHeight = sheet.getHeight();
        frameWidth = sheet.getWidth();
    }

    // ---------------------------------
    //  SPRITE DATA
    // ---------------------------------
    public final int getRowCount()
    {
        return rowCount;
    }

    public final int getColumnCount()
    {
        return columnCount;
    }

    public final int getCurrentColumn()
    {
        return currentColumn;
    }

    public final int getHeight ()
    {
        return frameHeight;
    }

    public final int getWidth ()
    {
        return frameWidth;
    }

    public final boolean setRowCount (int count)
    {
        if (count < 1)
            return false;

        // For example, a 64-pixel-high sheet with count 4 gives 16-pixel frames. A count above the
        // height yields 0 and is rejected without changing anything.
        int h = sheet.getHeight() / count;
        if (h < 1)
            return false;

        rowCount = count;
        // The row is reset to 0, since the old row may exceed the new count.
        currentRow = 0;
        frameHeight = h;
        return true;
    }

    public final boolean setColumnCount (int count)
    {
        if (count < 1)
            return false;

        // For example, a 96-pixel-wide sheet with count 3 gives 32-pixel frames. Counts that round
        // the width to 0 are refused.
        int w = sheet.getWidth() / count;
        if (w < 1)
            return false;

        columnCount = count;
        currentColumn = 0;
        frameWidth = w;
        return true;
    }

    //the following methods are used to control the animation by manually updating the current sprite frame (current row or column of the sprite sheet)
    public final boolean setCurrentRow (int row)
    {
        // Returns false both when the row is out of range and when it is unchanged, so true means
        // the shown frame actually changed.
        if (row >= rowCount || row < 0)
            return false;
        else if (row == currentRow)
            return false;

        currentRow = row;
        return true;
    }

    public final boolean setCurrentColumn (int column)
    {
        // Returns true only when a different, in-range column is selected.
        if (column >= columnCount || column < 0)
            return false; // User is trying to navigate outside of the defined area.
        else if (column == currentColumn)
            return false;

        currentColumn = column;
        return true;
    }
    
    public void update(long delta)
    {
        super.update(delta);
    }

    public final void draw (Graphics g)
    {
        if (!isVisible())
            return;
            
        // Restricts drawing to one frame-sized rectangle at the sprite position.
        g.setClip(x, y, getWidth(), getHeight());
        // Shifts the whole sheet so the chosen cell sits under the clip. For example, with
        // 16-pixel frames, column 2 and row 1, the image is drawn at x-32, y-16.
        g.drawImage(sheet, x - getWidth() * currentColumn, y - getHeight() * currentRow, Graphics.LEFT | Graphics.TOP);
        // Restores a clip covering the whole world area so later drawing is not confined to this
        // frame.
        g.setClip(0, 0, world.getWidth(), world.getHeight());
    }
}
