import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * The MessageAlert class shows a simple Alert dialog with a title and the
 * game description that stays until the user dismisses it.
 */

public final class MessageAlert {

    /**
     * Read once, when the class is initialised.
     */
    private static String message = 
        StringTable.getString(34);

    private MessageAlert()
    {
    }
              
    /**
     * Shows an MIDP Alert dialog with the game description
     * 
     * @param display the current Display
     */
    public static void showMessage(Display display)
    {
        Alert alert = new Alert(StringTable.getString(4));
        
        alert.setTimeout(Alert.FOREVER);
        alert.setString(message);
        // With FOREVER the alert stays until dismissed; MIDP then returns to the previously
        // current screen.
        display.setCurrent(alert );
    }
}
