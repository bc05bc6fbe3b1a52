package sk.minotra;

import javax.microedition.media.Manager;

/**
 * Plays the sounds /snd/N.wav, one at a time, while sound is enabled. Id 0 is the menu music.
 */
public final class Sounds {

	public static final int HIT = 1;
	public static final int BOUNCE = 2;

	private boolean enabled = false;
	private javax.microedition.media.Player player;

	/**
	 * Starts sound id, stopping the one before; loops -1 repeats it until stop. Where the host
	 * cannot play it, nothing is heard and the game goes on.
	 */
	public void play(int id, int loops) {
		if (!enabled) {
			return;
		}
		stop();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/snd/" + id + ".wav"), "audio/x-wav");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			stop();
		}
	}
}
