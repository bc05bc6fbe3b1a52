package sk.minotra.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font slot of Resources: a system font drawn in one colour.
 */
public final class GameFont {

	private Font font;
	private int color;

	public GameFont(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	/**
	 * Draws the characters at an anchor of Graphics constants; unlike Graphics.drawChars it also
	 * takes VCENTER, and 0 for TOP | LEFT.
	 */
	public void drawChars(Graphics g, char[] chars, int x, int y, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= font.getHeight() >> 1;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
			anchor |= Graphics.LEFT;
		}
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		g.setFont(font);
		g.setColor(color);
		g.drawChars(chars, 0, chars.length, x, y, anchor);
	}

	public int charsWidth(char[] chars) {
		return font.charsWidth(chars, 0, chars.length);
	}

	public int getHeight() {
		return font.getHeight();
	}
}
