/*
 * Plays one MIDI resource at a time through the Mobile Media API. play loads and prefetches a
 * track, replacing any previous one, and skips the work when the same name is asked for again.
 * startPlayback then starts the track, stop halts it and close releases it. The playing flag keeps
 * startPlayback from restarting a track that is already running.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	
	private Player player = null;
	private String trackName = "xxx";	
	private boolean playing;
	
	public MusicPlayer() {
		player = null;
		trackName = "xxx";
		playing = false;
	}
	
	public final boolean play(String fileName) {		
		if (this.trackName.compareTo(fileName) == 0) {
			return true;
		}
						
		try {
			stop();
			close();
			
			this.trackName = fileName;
			
			// The file is read from the application's resources with getResourceAsStream.
			player = Manager.createPlayer(
					getClass().getResourceAsStream(fileName),
					"audio/midi"
			);
				
			if (player != null) {
				player.realize();
					
				VolumeControl control =
					(VolumeControl)player.getControl("VolumeControl");
					
				// Volume is set to 60 out of 100, and prefetch is done only when the player
				// exposes a VolumeControl.
				if (control != null) {
					control.setLevel(60);
					player.prefetch();
				}				
			}
			
		}
		catch (Exception ex) {
			if (player != null) {
				player.close();
			}
				
			player = null;
			
			return false;
		}
			
		return true;
	}
            
	public final void close() {
		if (player != null) {
			playing = false;
			player.close();
			player = null;
			// A closed track must load again when it is next asked for.
			trackName = "xxx";
		}
	}

	public final void stop() {
		try {			
			if (player != null) {
				player.stop();
				playing = false;
			}
		}
		catch (MediaException ex) {
			
		}
	}

	public final void startPlayback(boolean looped) {
        if (playing) return;
        
		try {
			if (player != null) {
				if (looped) {
					// A loop count of -1 repeats without end; 1 plays the track once.
					player.setLoopCount(-1);
				}
				else {
					player.setLoopCount(1);
				}
					
				player.start();
				playing = true;
			}
		}
		catch (MediaException ex) {}				
	}
}
