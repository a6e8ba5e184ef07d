import javax.microedition.midlet.MIDlet;

/**
 * The life cycle state BlackStarMIDlet acts on: which start a startApp is, and whether the host
 * has already destroyed the MIDlet.
 */
final class AppState
{
	/** the MIDlet that was started last */
	private static MIDlet started = null;
	/** set once the host has accepted a destroy of that MIDlet */
	private static boolean destroyed = false;

	/**
	 * Returns 0 at a MIDlet's first start and 2 when the same MIDlet is started again after
	 * pauseApp.
	 */
	static int readState(MIDlet midlet)
	{
		if (started == midlet)
			return 2;

		started = midlet;
		destroyed = false;
		return 0;
	}

	/**
	 * Returns true to refuse the destroy. MIDP allows refusing only a conditional destroy, which
	 * lets the stopped game thread end the MIDlet itself.
	 */
	static boolean refuseDestroy(boolean unconditional)
	{
		destroyed = unconditional;
		return !unconditional;
	}

	/** true once the host has destroyed the MIDlet, so it must not be notified again */
	static boolean isDestroyed()
	{
		return destroyed;
	}
}
