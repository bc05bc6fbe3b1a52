package sk.minotra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import sk.minotra.core.Keys;
import sk.minotra.screen.GameListener;
import sk.minotra.text.StringTable;

/**
 * The full screen canvas. It shows one screen at a time, runs the frame loop that updates it,
 * hands it the paint, key and pointer events, and keeps the saved championship.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public static int width;
	public static int height;
	public static boolean touch;
	public static StringTable strings;
	public static Sounds sound = new Sounds();

	private static final String STORE = "championship";
	/**
	 * Milliseconds a frame takes at least.
	 */
	private static final int FRAME_TIME = 40;

	GameListener screen;
	private boolean running = true;

	public GameCanvas() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		touch = hasPointerEvents();
		Thread loop = new Thread(this);
		loop.setDaemon(true);
		loop.start();
	}

	/**
	 * Shows screen id: 0 a new match, 1 a new menu. The old screen is disposed before the new one
	 * is initialised.
	 */
	public synchronized void open(int id, Object param) {
		GameListener next;
		if (id == 0) {
			next = new TennisGame(this);
		} else {
			next = new MenuScreen(this);
		}
		if (screen != null) {
			screen.dispose();
		}
		screen = next;
		screen.init();
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			synchronized (this) {
				if (screen != null) {
					screen.update();
				}
			}
			long rest = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 1 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void stop() {
		running = false;
	}

	protected synchronized void paint(Graphics g) {
		if (screen != null) {
			screen.paint(g);
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		Keys.keyDown(keyCode);
		screen.keyPressed(keyCode);
	}

	protected synchronized void keyReleased(int keyCode) {
		Keys.keyUp(keyCode);
		screen.keyReleased(keyCode);
	}

	protected synchronized void pointerPressed(int x, int y) {
		screen.pointerPressed(x, y);
	}

	protected synchronized void pointerDragged(int x, int y) {
		screen.pointerDragged(x, y);
	}

	protected synchronized void pointerReleased(int x, int y) {
		screen.pointerReleased(x, y);
	}

	/**
	 * Leaving the app while a match runs opens its pause menu.
	 */
	protected synchronized void hideNotify() {
		if (screen instanceof TennisGame) {
			TennisGame.showMenu();
		}
	}

	/**
	 * Clears the settings of the current match; the saved championship stays.
	 */
	public static void reset() {
		GameData.quickMatch = false;
		GameData.setCount = 1;
		GameData.courtType = 0;
		GameData.difficulty = 0;
		GameData.matchIndex = 0;
		GameData.tournament = -9999;
	}

	/**
	 * Stores the championship that starts now, so that Continue finds it.
	 */
	public static void startGame() {
		saveGame();
	}

	/**
	 * Copies the current championship into the saved fields and writes them to the record store.
	 */
	public static void saveGame() {
		GameData.savedCup = GameData.tournament;
		GameData.savedMode = GameData.courtType;
		GameData.savedDifficulty = GameData.difficulty;
		GameData.savedSet = GameData.setCount;
		GameData.savedRound = GameData.matchIndex;
		GameData.score0 = GameData.opponents[0];
		GameData.score1 = GameData.opponents[1];
		GameData.score2 = GameData.opponents[2];
		GameData.score3 = GameData.opponents[3];
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			int[] saved = {GameData.savedCup, GameData.savedMode, GameData.savedDifficulty, GameData.savedSet, GameData.savedRound,
					GameData.score0, GameData.score1, GameData.score2, GameData.score3};
			for (int i = 0; i < saved.length; i++) {
				out.writeInt(saved[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// Without a record store the championship lasts until the MIDlet ends.
		}
	}

	/**
	 * Reads the saved championship back; with none saved, savedCup stays -9999.
	 */
	static void loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				GameData.savedCup = in.readInt();
				GameData.savedMode = in.readInt();
				GameData.savedDifficulty = in.readInt();
				GameData.savedSet = in.readInt();
				GameData.savedRound = in.readInt();
				GameData.score0 = in.readInt();
				GameData.score1 = in.readInt();
				GameData.score2 = in.readInt();
				GameData.score3 = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			GameData.savedCup = -9999;
		}
	}
}
