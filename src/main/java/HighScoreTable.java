/*
 * Keeps a ranked list of name and score pairs, highest first, saves it in a record store and draws
 * it centred on the screen. The constructor loads the saved entries. If loading fails or finds
 * nothing, it uses six zero-score placeholder entries instead, so the list is never empty
 * afterwards. submitScore changes the list in memory using the name from the PlayerNameForm, and
 * saveScores must be called to store it. Name matching in submitScore, findPlayerIndex and
 * drawTable ignores case.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The Highscore table
 */
public final class HighScoreTable {

    /**
     * Kept in descending order of value. Apart from the placeholders added by resetDefaults,
     * entries enter only through insertSorted.
     */
    private Vector scores;      //  vector of LabelValues
    private Font font;
    private int screenWidth;
    private int screenHeight;
    private PlayerNameForm profile;

    public HighScoreTable(
        PlayerNameForm profile,
        int screenWidth,
        int screenHeight,
        Font font)
    {
        this.profile  = profile;
        this.font = font;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        
        scores = new Vector();
        // Any load failure or an empty store replaces the list with the placeholders, which also
        // drops any entries read before the failure.
        if (!loadScores() || scoreCount() <= 0)
        {
            resetDefaults();
        }
    }

    private void resetDefaults() {
        scores.removeAllElements();
        
        scores.addElement(new LabelValue("Noname", 0));
        scores.addElement(new LabelValue("Noname", 0));
        scores.addElement(new LabelValue("Noname", 0));
        scores.addElement(new LabelValue("Noname", 0));
        scores.addElement(new LabelValue("Noname", 0));
        scores.addElement(new LabelValue("Noname", 0));
    }

    /**
     * Opens the store, creating it if absent, clears the list and inserts one entry per record by
     * reading a UTF name and then an int score. Sorted insertion rebuilds the order whatever order
     * the enumeration returns. Returns false if the store can't open, or if any enumeration, read
     * or close step throws.
     */
    private boolean loadScores()
    {
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
        boolean success = true;

        try
        {
            recordStore = RecordStore.openRecordStore("nvbs.hsc", true);
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
            return false;
        }

        try
        {
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
        }
        catch (RecordStoreException ex1)
        {
            System.out.println(ex1);
            ex1.printStackTrace();
            success = false;
        }

        scores.removeAllElements();

        try
        {
            while (recordEnumeration.hasNextElement())
            {
                int id = recordEnumeration.nextRecordId();
                byte recordData[] = recordStore.getRecord(id);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordData);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                try
                {
                    insertSorted(new LabelValue(dataInputStream.readUTF(), dataInputStream.readInt()));
                }
                catch (EOFException eofexception)
                {
                    System.out.println(eofexception);
                    eofexception.printStackTrace();
                    success = false;
                }
            }
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
            success = false;
        }
        catch (IOException exc)
        {
            System.out.println(exc);
            exc.printStackTrace();
            success = false;
        }

        try
        {
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Rewrites the store from scratch: each existing record is deleted, then each entry is written
     * as its own record in list order. Errors are printed and skipped, so one failing record
     * doesn't stop the rest.
     */
    public final void saveScores()
    {
        RecordStore recordstore = null;
        RecordEnumeration recordenumeration = null;

        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);

        try
        {
            recordstore = RecordStore.openRecordStore("nvbs.hsc", true);
        }

        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
            return;
        }

        try
        {
            recordenumeration = recordstore.enumerateRecords(null, null, false);
        }
        catch (RecordStoreException ex1)
        {
            System.out.println(ex1);
            ex1.printStackTrace();
        }

        try
        {
            while (recordenumeration.hasNextElement())
            {
                int id = recordenumeration.nextRecordId();

                try
                {
                    recordstore.deleteRecord(id);
                }
                catch (RecordStoreException ex)
                {
                    System.out.println(ex);
                    ex.printStackTrace();
                }
            }
        }
        catch (RecordStoreException ex1)
        {
            System.out.println(ex1);
            ex1.printStackTrace();
        }

        for (int i = 0; i < scoreCount(); i++)
        {
            LabelValue labelvalue = (LabelValue)scores.elementAt(i);
            
            try
            {
                dataoutputstream.writeUTF(labelvalue.text);
                dataoutputstream.writeInt(labelvalue.value);
                dataoutputstream.flush();
            }

            catch (IOException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
            }

            byte recordData[] = bytearrayoutputstream.toByteArray();

            try
            {
                recordstore.addRecord(recordData, 0, recordData.length);
            }
            catch (RecordStoreException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
            }
            // Resetting the buffer makes each record hold only its own entry; without it, each
            // record would also carry all earlier entries.
            bytearrayoutputstream.reset();

        }

        try
        {
            recordstore.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }
    }

    private int scoreCount()
    {
        return scores.size();
    }

    /**
     * If the player's name is already listed, the entry is replaced only when the new score is
     * higher, which keeps one best score per name. Otherwise the score must beat the bottom entry;
     * it is then inserted and the bottom entry is dropped, so the size stays the same. Example:
     * 50, 40, 30, 20, 10, 0 with a new 25 give 50, 40, 30, 25, 20, 10.
     */
    public final void submitScore(int score)
    {
        LabelValue newEntry = new LabelValue(profile.getPlayerName(), score);      
                
        int idx = findPlayerIndex();

        if (idx != -1)
        {
            LabelValue existingEntry = (LabelValue)scores.elementAt(idx);
            
            if (newEntry.value > existingEntry.value)
            {
                scores.removeElementAt(idx);
                insertSorted(newEntry);
            }
        }
        else
        {
            // Needs at least one entry, which the constructor guarantees.
            LabelValue bottom = (LabelValue)scores.elementAt(scoreCount() - 1);

            if (newEntry.value > bottom.value)
            {
                insertSorted(newEntry);
                scores.removeElementAt(scoreCount() - 1);
            }
        }
    }

    /**
     * Walks the list and inserts the new entry before the first entry with a strictly lower value,
     * so a score equal to existing ones lands after them. If no entry is lower, it is appended.
     * The loop stops right after one insertion.
     */
    private void insertSorted(LabelValue labelvalue)
    {
        Enumeration en = scores.elements();
        boolean inserted = false;

        do
        {
            if (!en.hasMoreElements())
                break;
            LabelValue current = (LabelValue)en.nextElement();

            if (current.value < labelvalue.value)
            {
                scores.insertElementAt(labelvalue, scores.indexOf(current));
                inserted = true;
            }
        }
        while (!inserted);
        
        if (!inserted)
        {
            scores.addElement(labelvalue);
        }
    }

    /**
     * Returns the index of the first entry whose name equals the player's name ignoring case, or
     * -1 if there is none.
     */
    public final int findPlayerIndex()
    {
        String name = profile.getPlayerName().toUpperCase();

        for (int i = 0; i < scoreCount(); i++)
        {
            LabelValue current = (LabelValue)scores.elementAt(i);
            String rowName = current.text.toUpperCase();
                    
            if (name.compareTo(rowName) == 0)
            {
                return i;
            }
        }

        return -1;
    }

    public final void drawTable(Graphics gc)
    {
        String highscorestring = StringTable.getString(2);
        // The two extra lines cover the title and the blank line after it, with 3 pixels between
        // lines. Example: six entries, font height 10 and screen height 208 give lineCount 8, a
        // block height of 8*10 + 7*3 = 101 and yy = 53.
        int lineCount = scoreCount() + 2;
        int yy = (screenHeight - (font.getHeight() * lineCount + (lineCount - 1) * 3)) / 2;
        
        gc.setFont(font);

        int xx = (screenWidth - font.stringWidth(highscorestring)) / 2;
        
        gc.setColor(64, 64, 64);
        // Each string is drawn twice, first a dark copy and then a lighter one offset by one
        // pixel, which gives a shadow.
        gc.drawString(highscorestring, xx, yy, Graphics.TOP | Graphics.LEFT);
        gc.setColor(128, 128, 128);
        gc.drawString(highscorestring, xx + 1, yy + 1, Graphics.TOP | Graphics.LEFT);
        
        // Skips the title line plus one blank line.
        yy += font.getHeight() + font.getHeight() + 3;

        // The column width comes from a fixed sample string. Names are left-aligned at nameX and
        // scores right-aligned to end at scoreRight.
        int nameX = (screenWidth - font.stringWidth("Jane Sample   9999")) / 2;
        int scoreRight = nameX + font.stringWidth("Jane Sample   9999");
        
        String name = profile.getPlayerName().toUpperCase();

        for (int i = 0; i < scoreCount(); i++)
        {
            LabelValue labelvalue = (LabelValue)scores.elementAt(i);

            // The current player's row draws its front copy in white; other rows use grey.
            if (name.compareTo(labelvalue.text.toUpperCase()) == 0)
            {
                gc.setColor(64, 64, 64);
                gc.drawString(labelvalue.text, nameX, yy, Graphics.TOP | Graphics.LEFT);
                gc.setColor(255, 255, 255);
                gc.drawString(labelvalue.text, nameX + 1, yy + 1, Graphics.TOP | Graphics.LEFT);

                String s = Integer.toString(labelvalue.value);
                gc.setColor(64, 64, 64);
                gc.drawString(s, scoreRight - font.stringWidth(s), yy, Graphics.TOP | Graphics.LEFT);
                gc.setColor(255, 255, 255);
                gc.drawString(s, scoreRight - font.stringWidth(s) + 1, yy + 1, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                gc.setColor(64, 64, 64);
                gc.drawString(labelvalue.text, nameX, yy, Graphics.TOP | Graphics.LEFT);
                
                gc.setColor(128, 128, 128);
                gc.drawString(labelvalue.text, nameX + 1, yy + 1,
                        Graphics.TOP | Graphics.LEFT);

                String s = Integer.toString(labelvalue.value);
                
                gc.setColor(64, 64, 64);
                gc.drawString(s, scoreRight - font.stringWidth(s), yy, Graphics.TOP | Graphics.LEFT);
                gc.setColor(128, 128, 128);
                gc.drawString(s, scoreRight - font.stringWidth(s) + 1, yy + 1, Graphics.TOP | Graphics.LEFT);
            }

            // Rows advance by the font height plus the same 3-pixel gap used in the height
            // calculation.
            yy += font.getHeight() + 3;
        }
    }
}
