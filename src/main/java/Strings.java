/**
* Strings for internationalization support.
*/
public final class Strings {
	/** help*/
	public static final int HELP = 4;
	/** help*/
	public static final int HELP_TEXT = 34;

	/**
	* Gets a specified string for the language used in the game.
	* @param id The id of the string.
	* @return The string with the given id.
	*/
	public static String get(int id) {
		//Select a language to use. 
		return texts[0][id];
	}

	/** strings */
	private static final String[][] texts = {
		{
			"Resume",
			"New game",
			"High scores",
			"Game controls",
			"How to play",
			"Credits",
			"Quit",
			"Loading, please wait...",
			"Presents",
			"Level",
			"Game Over",
			"You Win",
			"Level Completed",
			"Press 5 to Start",
			"Controls" ,
			"Keys",
			"Actions",
			"Move up",
			"Move down",
			"Move left",
			"Move right",
			"Select or Fire",
			"Menu",
			"Pause",
			"Paused",
			"Enter your name",
			"OK",
			"Actions",
			"Score",
			"Sound On",
			"Sound Off",
			"Music On",
			"Music Off",
			"Highscore",
			"Your spaceship is traped in the black star space that is full of alien ships. \nYour duty is to destroy all of the alien ships. Can you win and survive? \n"
			}
			};
}
