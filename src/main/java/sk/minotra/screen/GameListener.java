package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas shows: init when it is opened, dispose when it is left, update once a
 * frame, and the canvas's paint, key and pointer events in between.
 */
public interface GameListener {

	void init();

	void dispose();

	void update();

	void paint(Graphics graphics);

	void keyPressed(int key);

	void keyReleased(int key);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);
}
