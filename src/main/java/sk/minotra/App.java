package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it makes the canvas, reads the saved championship and shows the
 * menu.
 */
public final class App extends MIDlet {

	public static App midlet;
	public static GameCanvas navigator;

	protected void startApp() {
		if (midlet != this) {
			midlet = this;
			navigator = new GameCanvas();
			GameCanvas.loadGame();
			navigator.open(1, null);
		}
		Display.getDisplay(this).setCurrent(navigator);
	}

	/**
	 * A running match goes to its pause menu.
	 */
	protected void pauseApp() {
		navigator.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		navigator.stop();
		GameCanvas.sound.stop();
	}

	public static void quit() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
