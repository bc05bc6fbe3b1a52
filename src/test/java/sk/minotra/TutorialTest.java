/*
 * Opens the tutorial from the main menu with Play, row 2, then row 0, and goes through its drills
 * in order on one shared game. The serving page is shown, scrolled and closed, and five counted
 * serves lead to the hitting page. The pause menu is checked next, then the return, aim and lob
 * drills each run to five until tutorialStep reaches 4 and the completion text appears. Each test
 * relies on the step the one before it reached.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tutorial's drills, opened from the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {

	private static TennisGame game;
	private static Player player;

	@BeforeClass
	public static void openTutorial() throws Exception {
		toMainMenu();
		choose(0);
		choose(2);
		choose(0);
		game = (TennisGame) screen();
		player = (Player) get(game, "playerSprite");
	}

	private static boolean flag(String name) throws Exception {
		return ((Boolean) get(game, name)).booleanValue();
	}

	private static boolean active() throws Exception {
		return ((Boolean) get(TennisGame.class, "tutorialActive")).booleanValue();
	}

	private static String message() throws Exception {
		return new String((char[]) get(game, "messageText"));
	}

	@Test
	public void test1DrillPageShowsScrollsAndCloses() throws Exception {
		assertTrue(TennisGame.tutorialMode);
		// The test waits up to 300 frames for the drill page to be shown.
		assertTrue(until(() -> active(), 300));
		Object box = get(game, "textBox");
		assertTrue(text(box).startsWith("SERVING\n\n"));
		// The title line and the empty line after it turn into two spaces once line breaks become
		// spaces.
		assertEquals("SERVING  " + GameCanvas.strings.get("SERVING_TOUCH"), paragraph(box));
		// A page taller than the panel scrolls with down.
		String[] pages = (String[]) get(TennisGame.class, "tutorialTexts");
		String page = pages[0];
		// The page is repeated four times so that it is taller than the panel, and
		// showTutorialText rebuilds the box from it; the original is restored before closing.
		pages[0] = page + page + page + page;
		call(game, "showTutorialText");
		App.navigator.keyPressed(DOWN);
		frames(5);
		App.navigator.keyReleased(DOWN);
		// Five frames of held down give a scroll of 20, the same as in the menu's instructions.
		assertEquals(20, getInt(game, "textScroll"));
		pages[0] = page;
		call(game, "showTutorialText");
		key(LEFT_SOFT);
		assertFalse(active());
	}

	private static int count(String name) throws Exception {
		return getInt(TennisGame.class, name);
	}

	@Test
	public void test2FiveGoodServesThenHitting() throws Exception {
		// The test allows up to ten serves to collect five good ones, since a serve that misses is
		// not counted.
		for (int serves = 0; serves < 10 && count("serveCount") < 5; serves++) {
			int before = count("serveCount");
			assertTrue(until(() -> player.getAnimation() == 10 && !active(), 400));
			key(FIRE);
			frames(5);
			key(FIRE);
			assertTrue(until(() -> getInt(game, "bounceCount") == 1, 200));
			// The message and its timer are checked only on serves that raised the count.
			if (count("serveCount") > before) {
				assertEquals(" " + count("serveCount") + "/5 ", message());
				assertTrue(getInt(game, "messageTimer") > 0);
			}
		}
		assertEquals(5, count("serveCount"));
		// The fifth good serve moves the tutorial on to step 1 and shows the hitting page.
		assertTrue(until(() -> active(), 400));
		assertEquals(1, TennisGame.tutorialStep);
		assertTrue(text(get(game, "textBox")).startsWith("HITTING\n"));
	}

	@Test
	public void test3PauseMenuWorksInTheTutorial() throws Exception {
		// The left soft key first closes the hitting page; the right soft key then opens the pause
		// menu and, pressed again, resumes.
		key(LEFT_SOFT);
		key(RIGHT_SOFT);
		assertEquals(1, getInt(TennisGame.class, "state"));
		key(RIGHT_SOFT);
		assertEquals(0, getInt(TennisGame.class, "state"));
	}

	@Test
	public void test4ReturnsAimsAndLobsThenTheEnd() throws Exception {
		// Counters are indexed by tutorialStep; step 0 has none because serving is done before
		// this loop.
		String[] counters = {null, "returnCount", "aimCount", "lobCount"};
		int lastX = 0;
		int lastY = 0;
		boolean walked = false;
		// The loop runs at most 20000 frames, until the tutorial passes its last drill.
		for (int i = 0; i < 20000 && TennisGame.tutorialStep < 4; i++) {
			// Any drill page that opens is closed at once so play goes on.
			if (active()) {
				key(LEFT_SOFT);
			}
			boolean turn = flag("playerTurn");
			int step = TennisGame.tutorialStep;
			int before = count(counters[step]);
			int ballX = getInt(game, "ballX");
			int ballY = getInt(game, "ballY");
			if (ballX == -9999) {
				walked = false;
			} else if (turn && !walked && ballY > lastY && lastY > 0) {
				// Walk to where the fed ball will pass, so that it comes to the backhand.
				int passX = ballX + (player.getY() - 40 - ballY) * (ballX - lastX) / (ballY - lastY);
				tap(passX + 15, player.getY());
				walked = true;
			}
			lastX = ballX;
			lastY = ballY;
			frames(1);
			// playerTurn turning false marks the player's stroke.
			if (turn && !flag("playerTurn")) {
				// The player struck the fed ball: aim it in the aiming drill, lob it in the lobbing drill.
				if (step == 2) {
					drag(150, 200, 100, 200);
				} else if (step == 3) {
					drag(150, 200, 150, 140);
				}
			}
			// The message is checked only when the step did not change in this frame and its
			// counter rose.
			if (TennisGame.tutorialStep == step && count(counters[step]) > before) {
				assertEquals(" " + count(counters[step]) + "/5 ", message());
			}
		}
		assertEquals(4, TennisGame.tutorialStep);
		assertTrue(until(() -> active(), 10));
		// Closing the final page returns to the menu.
		assertEquals(GameCanvas.strings.get("TUTORIAL_COMPLETE"), paragraph(get(game, "textBox")));
		key(LEFT_SOFT);
		assertTrue(screen() instanceof MenuScreen);
	}
}
