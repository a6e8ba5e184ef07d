/*
 * Collects the player's name from a one-field form and hands control back to the game screen. The
 * player presses OK, the typed text is stored, the game screen is told to show its menu, and the
 * display switches to it. The stored name starts as "Player" and is replaced only when OK is
 * pressed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PlayerNameForm extends Form implements CommandListener
{
    /**
     * Holds the last confirmed name. It is never empty, because an empty entry falls back to
     * "Player".
     */
    private String playerName;
    
    private Command okCommand;
    
    private Display display;
    private GameScreen gameScreen;
    
    private TextField nameField;
    
    public PlayerNameForm(Display display, GameScreen gs)
    {
        super( StringTable.getString(2) );
        this.display = display;
        gameScreen = gs;

        setCommandListener(this);
        playerName = "Player";
        
        // Limits entry to 11 characters of any kind, with an empty initial value.
        nameField = new TextField(StringTable.getString(25)+":", "", 11, TextField.ANY);
        append(nameField);
        
        clearNameField();
        
        okCommand = new Command( StringTable.getString(26), Command.OK, 1 );
        addCommand(okCommand);
    }

    /*-------------------------------------------------------*\
    |*--------------- implement CommandListener -------------*|
    \*-------------------------------------------------------*/
    
    public final void commandAction(Command c, Displayable d)
    {
        // Ignores every command except OK, so the form stays on screen until OK is chosen.
        if( c == okCommand )
        {
            // The name is stored before switching screens, so getPlayerName already returns the
            // new value while the menu is shown.
            updatePlayerName();
            gameScreen.showMenu();
            display.setCurrent(gameScreen);
        }
    }
    
    private void clearNameField()
    {
        nameField.setString("");
    }
    
    private void updatePlayerName()
    {
        playerName = nameField.getString();
        if( playerName.length() == 0 )
            playerName = "Player";
    }
    
    public final String getPlayerName()
    {
        return playerName;
    }
    
}
