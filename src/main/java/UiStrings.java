/**
 * Returns fixed interface text by numeric id from a table whose only row holds English strings,
 * picked by a constant language index.
 */
public final class UiStrings {

    /**
     * Rows are languages and columns are ids, so every row must keep one order; this row holds 35
     * strings, ids 0 to 34.
     */
    private static final String[][] table =
    {
        // ENGLISH
        
        {"Resume", "New game", "High scores", "Game controls", 
            "How to play", "Credits", "Quit", "Loading, please wait..."
            , "Presents", "Level", "Game Over", "You Win", 
            "Level Completed", "Press 5 to Start",
            "Controls", "Keys", "Actions", "Move up", "Move down", 
            "Move left", "Move right", "Select or Fire", "Menu", 
            "Pause", "Paused", "Enter your name", "OK", "Actions",
            "Score", "Sound On", "Sound Off", "Music On", "Music Off",
            "Highscore", "Your spaceship is traped in the black star space "
            + "that is full of alien ships. \nYour duty is to destroy all of the"
            + " alien ships. Can you win and survive? \n"},

    };
    // SELECTED LANGUAGE (0 is now EN)
    private static final int language = 0;
        
    public static String getString(int id) {
           
       // For example, getString(9) returns "Level"; an id outside 0 to 34 throws
       // ArrayIndexOutOfBoundsException.
       return table[language][id];
    }
    
}
