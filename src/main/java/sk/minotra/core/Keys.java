package sk.minotra.core;

import javax.microedition.lcdui.Canvas;

import sk.minotra.App;

/**
 * Key codes and the keys held now. Actions are 1 up, 2 down, 3 left, 4 right and 5 fire; each is
 * the canvas game action or its number key (2, 8, 4, 6, 5).
 */
public final class Keys {

	private static final int[] GAME_ACTIONS = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};
	private static final int[] NUMBER_KEYS = {Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM5};

	/**
	 * Codes of the keys held down, at most eight at once.
	 */
	private static int[] held = new int[8];
	private static int heldCount = 0;

	public static boolean isAction(int action, int keyCode) {
		if (keyCode == NUMBER_KEYS[action - 1]) {
			return true;
		}
		try {
			return App.navigator.getGameAction(keyCode) == GAME_ACTIONS[action - 1];
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static boolean isPressed(int action) {
		for (int i = 0; i < heldCount; i++) {
			if (isAction(action, held[i])) {
				return true;
			}
		}
		return false;
	}

	public static boolean isKeyDown(int keyCode) {
		for (int i = 0; i < heldCount; i++) {
			if (held[i] == keyCode) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLeftSoftKey(int keyCode) {
		return keyCode == -6;
	}

	public static boolean isRightSoftKey(int keyCode) {
		return keyCode == -7;
	}

	public static void keyDown(int keyCode) {
		if (!isKeyDown(keyCode) && heldCount < held.length) {
			held[heldCount++] = keyCode;
		}
	}

	public static void keyUp(int keyCode) {
		for (int i = 0; i < heldCount; i++) {
			if (held[i] == keyCode) {
				held[i] = held[--heldCount];
				return;
			}
		}
	}
}
