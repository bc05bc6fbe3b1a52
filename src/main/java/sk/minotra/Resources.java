package sk.minotra;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.GameFont;

/**
 * Numbered slots of images (/img/N.png), sprites (/spr/N.png, a strip of equal frames side by
 * side) and fonts. A slot whose file is absent stays null.
 */
public final class Resources {

	public static Image[] images = new Image[28];
	public static Sprite[] sprites = new Sprite[17];
	public static GameFont[] fonts = new GameFont[5];

	/**
	 * Frames in each sprite slot's strip: 11 menu arrows, 12 ball and shadow, 13 crowd, 14 soft
	 * key icons; the others hold one.
	 */
	private static final int[] FRAMES = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 2, 3, 8, 1, 1};

	public static void loadImage(int slot) {
		images[slot] = read("/img/" + slot + ".png");
	}

	public static void loadImages(int[] slots) {
		for (int i = 0; i < slots.length; i++) {
			loadImage(slots[i]);
		}
	}

	public static void freeImages(int[] slots) {
		for (int i = 0; i < slots.length; i++) {
			images[slots[i]] = null;
		}
	}

	public static void loadSprite(int slot) {
		Image strip = read("/spr/" + slot + ".png");
		if (strip != null) {
			sprites[slot] = new Sprite(strip, strip.getWidth() / FRAMES[slot], strip.getHeight());
		}
	}

	public static void loadSprites(int[] slots) {
		for (int i = 0; i < slots.length; i++) {
			loadSprite(slots[i]);
		}
	}

	public static void freeSprites(int[] slots) {
		for (int i = 0; i < slots.length; i++) {
			sprites[slots[i]] = null;
		}
	}

	/**
	 * Slot 0 titles, 2 running text, 4 menu rows and messages; all white system fonts.
	 */
	public static void loadFont(int slot) {
		if (slot == 0) {
			fonts[0] = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 0xFFFFFF);
		} else if (slot == 2) {
			fonts[2] = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
		} else if (slot == 4) {
			fonts[4] = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
		}
	}

	static Image read(String path) {
		try {
			return Image.createImage(path);
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
