package sk.minotra.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sk.minotra.core.Rect;

/**
 * A text wrapped into lines of a given width, painted into a rect.
 */
public final class TextBox {

	private GameFont font;
	private Vector lines = new Vector();

	public TextBox(GameFont font) {
		this.font = font;
	}

	public void setFont(GameFont font) {
		this.font = font;
	}

	/**
	 * Breaks the text at each \n and between words, so that no line is wider than width; a word
	 * wider than width stands on a line of its own.
	 */
	public void setText(String text, int width) {
		lines.removeAllElements();
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			wrap(text.substring(start, end), width);
			start = end + 1;
		}
	}

	private void wrap(String paragraph, int width) {
		String line = "";
		int start = 0;
		while (start < paragraph.length()) {
			int end = paragraph.indexOf(' ', start);
			if (end < 0) {
				end = paragraph.length();
			}
			String word = paragraph.substring(start, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.charsWidth(joined.toCharArray()) > width) {
				lines.addElement(line.toCharArray());
				line = word;
			} else {
				line = joined;
			}
			start = end + 1;
		}
		lines.addElement(line.toCharArray());
	}

	public int getTextHeight() {
		return lines.size() * font.getHeight();
	}

	/**
	 * Draws the lines from the top of rect, moved up by scroll, at its left edge (anchor 20) or
	 * centred (17); with clip set, nothing is drawn outside rect.
	 */
	public void paint(Graphics g, Rect rect, int scroll, int anchor, boolean clip) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (clip) {
			g.clipRect(rect.x, rect.y, rect.width, rect.height);
		}
		int x = rect.x;
		if ((anchor & Graphics.HCENTER) != 0) {
			x += rect.width >> 1;
		}
		for (int i = 0; i < lines.size(); i++) {
			font.drawChars(g, (char[]) lines.elementAt(i), x, rect.y - scroll + i * font.getHeight(), anchor);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
