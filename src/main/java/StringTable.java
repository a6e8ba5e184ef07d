/**
 * Holds the game's on-screen text as a single row of strings that getString returns by index.
 */
public final class StringTable
{
    /**
     * Callers use fixed indices, such as 2 for the high-score title, 4 for the alert title and 34
     * for the description, so entries must keep their positions.
     */
    private static final String strings[][] =
    {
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
            "Controls",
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
            "Your spaceship is traped in the black star space that is full of alien ships. \n" +
            "Your duty is to destroy all of the alien ships. Can you win and survive? \n"
        }
    };

    /**
     * Reads only row 0; an index outside 0 to 34 throws ArrayIndexOutOfBoundsException.
     */
    public static String getString(int index)
    {
        return strings[0][index];
    }    
}
