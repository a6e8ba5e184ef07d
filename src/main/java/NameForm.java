import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
* Form for requesting the player name at the beginning of the game.
*/
public final class NameForm extends Form implements CommandListener {
	/** OK command */
	private Command okCommand;
	/** display */
	private Display display;
	/** the game that plays */
	private GameScreen game;
	/** player's name */
	private String playerName;
	/** name field */
	private TextField nameField;

	/**
	 * Initializes a new instance of the NameForm class.
	 * 
	 * @param display -
	 *            the display of the MIDlet.
	 * @param game -
	 *            the game.
	 */
	public NameForm(Display display, GameScreen game) {
		super(Strings.get(2));
		this.display = display;
		this.game = game;
		setCommandListener(this);
		playerName = "Player";
		// At most 11 characters; constraint 0 accepts any text.
		nameField = new TextField(Strings.get(25) + ":", "",
				11, 0);
		append(nameField);
		clearField();
		okCommand = new Command(Strings.get(26), Command.OK, 1);
		addCommand(okCommand);
	}

	/**
	 * Handles a command action.
	 * 
	 * @param c
	 *            the command action.
	 * @param d
	 *            the displayable.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// The name is read before showMenu runs, so getPlayerName already returns the entered
			// name by then.
			readName();
			game.showMenu();
			display.setCurrent(game);
		}
	}

	/**
	 * Clears the name field.
	 */
	private void clearField() {
		nameField.setString("");
	}

	/**
	 * Reads the player name.
	 */
	private void readName() {
		playerName = nameField.getString();
		// An empty entry falls back to "Player", so getPlayerName never returns an empty string.
		if (playerName.length() == 0) {
			playerName = "Player";
		}
	}

	/**
	 * Gets the player name.
	 * 
	 * @return the player name.
	 */
	public final String getPlayerName() {
		return playerName;
	}
}
