package sk.minotra;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless host once per JVM and drives it as a player
 * would: keys, taps and frames. The canvas's own frame loop is stopped, so each test steps the
 * frames itself, each one updated and painted.
 */
public final class Emulator {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static Image frame;

	public static synchronized void start() throws Exception {
		if (App.midlet == null) {
			Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "--propertiesjad",
					"src/main/resources/tennis.jad", "sk.minotra.App"});
			for (int i = 0; i < 100 && (App.navigator == null || App.navigator.screen == null); i++) {
				Thread.sleep(50);
			}
			App.navigator.stop();
			Thread.sleep(100);
			frame = Image.createImage(GameCanvas.width, GameCanvas.height);
		}
	}

	/** Runs n frames: update, then paint into an image of the screen's size. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			synchronized (App.navigator) {
				App.navigator.screen.update();
				Graphics g = frame.getGraphics();
				App.navigator.screen.paint(g);
			}
		}
	}

	/** Paints the screen once, without an update. */
	public static void paint() {
		synchronized (App.navigator) {
			App.navigator.screen.paint(frame.getGraphics());
		}
	}

	public static void key(int code) {
		App.navigator.keyPressed(code);
		App.navigator.keyReleased(code);
		frames(1);
	}

	public static void tap(int x, int y) {
		App.navigator.pointerPressed(x, y);
		App.navigator.pointerReleased(x, y);
		frames(1);
	}

	public static void drag(int x, int y, int toX, int toY) {
		App.navigator.pointerPressed(x, y);
		App.navigator.pointerDragged((x + toX) / 2, (y + toY) / 2);
		App.navigator.pointerDragged(toX, toY);
		App.navigator.pointerReleased(toX, toY);
		frames(1);
	}

	/** The colour of a pixel of the last frame painted. */
	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		frame.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	public static Object screen() {
		return App.navigator.screen;
	}

	public static Object get(Object target, String name) throws Exception {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target instanceof Class ? null : target);
	}

	public static int getInt(Object target, String name) throws Exception {
		return ((Integer) get(target, name)).intValue();
	}

	public static void set(Object target, String name, Object value) throws Exception {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target instanceof Class ? null : target, value);
	}

	/** Calls the method of that name, private or not. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		Method[] methods = target.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name)) {
				methods[i].setAccessible(true);
				return methods[i].invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Waits, frame by frame, until the menu has slid into place, at most three seconds of frames. */
	public static void settle() throws Exception {
		for (int i = 0; i < 75; i++) {
			frames(1);
			Object menu = screen();
			if (menu instanceof MenuScreen && getInt(menu, "baseX") == 0 && getInt(menu, "scrollY") == 0
					&& !((Boolean) get(menu, "slidingX")).booleanValue() && !((Boolean) get(menu, "slidingY")).booleanValue()) {
				frames(2);
				return;
			}
		}
	}

	/** Taps row n of the menu list on the screen, as a finger would. */
	public static void choose(int row) throws Exception {
		settle();
		Object menu = screen();
		int rowHeight = Resources.images[7].getHeight();
		int y = getInt(menu, "offsetY") + getInt(menu, "itemHeight") + row * rowHeight + rowHeight / 2;
		tap(GameCanvas.width / 2, y);
		settle();
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs frames until the condition holds, at most max of them; false if it never did. */
	public static boolean until(Condition condition, int max) throws Exception {
		for (int i = 0; i < max; i++) {
			if (condition.holds()) {
				return true;
			}
			frames(1);
		}
		return condition.holds();
	}

	/** From the start: past the splash, English, sound off, to the main menu. */
	public static void toMainMenu() throws Exception {
		start();
		frames(60);
		choose(0);
		choose(1);
	}

	/** From the main menu: Play, Exhibition, then the rows of difficulty, sets and surface. */
	public static TennisGame exhibition(int difficulty, int sets, int surface) throws Exception {
		choose(0);
		choose(0);
		choose(difficulty);
		choose(sets);
		choose(surface);
		return (TennisGame) screen();
	}

	/** The lines of a TextBox, each ended by \n. */
	public static String text(Object textBox) throws Exception {
		java.util.Vector lines = (java.util.Vector) get(textBox, "lines");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			text.append(new String((char[]) lines.elementAt(i))).append('\n');
		}
		return text.toString();
	}

	/** A TextBox's text with its line breaks undone. */
	public static String paragraph(Object textBox) throws Exception {
		return text(textBox).replace('\n', ' ').trim();
	}

	/** Taps row n of TennisGame's pause menu (header image 4) or of its confirmation (header image 5). */
	public static void tapRow(int row, int header) throws Exception {
		int rowHeight = Resources.images[7].getHeight();
		tap(GameCanvas.width / 2, getInt(screen(), "menuTop") + Resources.images[header].getHeight() + row * rowHeight + rowHeight / 2);
	}

	/** The texts of the rows the menu shows. */
	public static String rows() throws Exception {
		return rows(screen(), "items");
	}

	/** The texts of the rows in a screen's field, joined by |. */
	public static String rows(Object screen, String field) throws Exception {
		char[][] items = (char[][]) get(screen, field);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			text.append(i > 0 ? "|" : "").append(new String(items[i]));
		}
		return text.toString();
	}
}
