package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.core.Util;

/**
 * The match settings the menu chooses, the championship and its saved copy, the camera, the
 * trigonometry of the court and the drawing both screens share.
 */
public final class GameData {

	public static boolean quickMatch = false;
	public static int setCount = 1;
	public static int courtType = 0;
	public static int difficulty = 0;
	/**
	 * Round of the championship (0 qualification to 3 final), and so the index of the opponent.
	 */
	public static int matchIndex = 0;
	/**
	 * Cup of the championship, -9999 for none.
	 */
	public static int tournament = -9999;
	/**
	 * The opponent of each round, as indexes into TennisGame's 24 names.
	 */
	public static int[] opponents = {0, 1, 2, 3};

	/**
	 * The saved championship, which GameCanvas writes and reads back; savedCup -9999 means none.
	 */
	public static int savedCup = -9999;
	public static int savedMode;
	public static int savedDifficulty;
	public static int savedSet;
	public static int savedRound;
	public static int score0;
	public static int score1;
	public static int score2;
	public static int score3;
	public static int savedServe;
	public static int savedPlayerSets;
	public static int savedEnemySets;
	public static int savedPlayerGames;
	public static int savedEnemyGames;
	public static int savedPlayerPoints;
	public static int savedEnemyPoints;

	public static int cameraX = 0;
	public static int cameraY = 0;

	/**
	 * Cosines of 0 to 90 degrees, 1024 for 1.0, filled by TennisGame's static block.
	 */
	public static int[] cosTable;

	private static int cos(int angle) {
		angle %= 360;
		if (angle < 0) {
			angle += 360;
		}
		if (angle <= 90) {
			return cosTable[angle];
		} else if (angle <= 180) {
			return -cosTable[180 - angle];
		} else if (angle <= 270) {
			return -cosTable[angle - 180];
		}
		return cosTable[360 - angle];
	}

	/**
	 * distance times the cosine of angle (degrees).
	 */
	public static int offsetX(int angle, int distance) {
		return distance * cos(angle) / 1024;
	}

	/**
	 * distance times the sine of angle (degrees).
	 */
	public static int offsetY(int angle, int distance) {
		return distance * cos(angle - 90) / 1024;
	}

	/**
	 * Draws four different opponents for the four rounds.
	 */
	public static void begin() {
		opponents = new int[4];
		for (int i = 0; i < 4; i++) {
			boolean taken;
			do {
				opponents[i] = Util.random(24);
				taken = false;
				for (int j = 0; j < i; j++) {
					taken |= opponents[j] == opponents[i];
				}
			} while (taken);
		}
	}

	public static void toggleSound() {
		GameCanvas.sound.setEnabled(!GameCanvas.sound.isEnabled());
	}

	/**
	 * The panel behind a text: row image 7 repeated down from y for height, centred on x.
	 */
	public static void drawPanel(int x, int y, int height, Graphics g) {
		for (int row = y; row < y + height; row += Resources.images[7].getHeight()) {
			g.drawImage(Resources.images[7], x, row, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Soft key icon frame of sprite 14 in the bottom-left corner.
	 */
	public static void drawLeftSoftKey(int frame, Graphics g) {
		drawSoftKey(frame, 0, g);
	}

	/**
	 * Soft key icon frame of sprite 14 in the bottom-right corner.
	 */
	public static void drawRightSoftKey(int frame, Graphics g) {
		drawSoftKey(frame, GameCanvas.width - Resources.sprites[14].getWidth(), g);
	}

	private static void drawSoftKey(int frame, int x, Graphics g) {
		Sprite icons = Resources.sprites[14];
		icons.setFrame(frame);
		icons.setPosition(x, GameCanvas.height - icons.getHeight());
		icons.paint(g);
	}

	/**
	 * A tap on the bottom-left or bottom-right icon acts as the left or right soft key of the
	 * current screen.
	 */
	public static void pointerPressed(int x, int y) {
		Sprite icons = Resources.sprites[14];
		if (y > GameCanvas.height - icons.getHeight()) {
			if (x < icons.getWidth()) {
				App.navigator.screen.keyReleased(-6);
			} else if (x > GameCanvas.width - icons.getWidth()) {
				App.navigator.screen.keyReleased(-7);
			}
		}
	}
}
