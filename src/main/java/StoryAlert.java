import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
* Shows a story text.
*/
public final class StoryAlert {
	/** the help text */
	private static String storyText = Strings.get(Strings.HELP_TEXT);

	/**
	 * Not instantiable.
	 */
	private StoryAlert() {
	}

	/**
	 * Shows the story.
	 * 
	 * @param d -
	 *            the display of the MIDlet.
	 */
	public static void show(Display d) {
		Alert story = new Alert(Strings.get(Strings.HELP));
		// The alert stays until the user dismisses it.
		story.setTimeout(Alert.FOREVER);
		// The text was read once, when the class was loaded.
		story.setString(storyText);
		d.setCurrent(story);
	}
}
