/*
 * Plays one sound at a time through a single MMAPI Player. load opens a class-path resource, picks
 * a MIME type from its extension, closes any previous player and builds a new one. play restarts
 * it with the loop count from setLooping, and stop halts it only while it is started.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

	private InputStream stream;
	private String mimeType;
	private boolean looping;
	public Player player;

	public SoundPlayer() {
		this.stream = null;
		this.mimeType = null;
		this.looping = false;
		this.player = null;
	}

	public final void load(String id) {
		this.stream = getClass().getResourceAsStream(id);
		if (this.stream == null){ 
                    System.out.println("媒体资源为空");
                    return;
                }
		// Any other extension keeps the previous mimeType, which is null on the first load.
		if (id.endsWith(".wav")) {
			this.mimeType = "audio/X-wav";
		} else if (id.endsWith(".mid")) {
			this.mimeType = "audio/midi";
		}
		try {
			if (this.player != null) {
				this.player.stop();
				this.player.close();
				// The old player is cleared before createPlayer runs. If creation fails, player
				// stays null and play does nothing.
				this.player = null;
				System.gc();
			}
                        this.player = Manager.createPlayer(this.stream, this.mimeType);
			this.stream = null;
		} catch (Exception e) {
			try {
				this.stream.close();
			} catch (IOException ce) {
			}
			this.stream = null;
		}
	}

	/**
	 * Restarts from the current player. If no load has succeeded, player is null and setLoopCount
	 * would throw, so nothing plays.
	 */
	public final void play() {
		if (player == null) {
			return;
		}
		try {
			// setLoopCount throws while the player is started, so the player is stopped first. A
			// loop count of -1 below repeats forever.
			player.stop();
		} catch (Exception e) {
		}
		if (looping) {
			player.setLoopCount(-1);
		} else {
			player.setLoopCount(1);
		}
		try {
			player.start();
		} catch (Exception we) {
			we.printStackTrace();
		}

	}

	public final void stop() {
		if (player != null) {
			if (player.getState() == Player.STARTED) {
				try {
					player.stop();
				} catch (Exception e) {
				}
			}
		}
	}

	public final void setLooping(boolean ok) {
		if (ok) {
			looping = true;
		} else {
			looping = false;
		}
	}
}
