/*
 * Plays one exhibition match against the computer, opened from the main menu once for the whole
 * class. The tests share the match through the static fields, and each starts from the state the
 * one before it left. Name ordering with the numbered names keeps this sequence: setup, serves and
 * faults, a key-driven rally, touch controls, the pause menu, scoring driven by calling awardPoint
 * directly, and the result panel.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.core.Rect;

/**
 * An exhibition match against the computer, opened from the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

	/**
	 * The match screen and its two sprites are read by reflection once in openMatch and used by
	 * every test.
	 */
	private static TennisGame game;
	private static Player player;
	private static Player enemy;

	@BeforeClass
	public static void openMatch() throws Exception {
		toMainMenu();
		// These are menu rows, not values: test1 shows that rows 1, 1, 2 give difficulty 1, three
		// sets and court type 0.
		game = exhibition(1, 1, 2);
		player = (Player) get(game, "playerSprite");
		enemy = (Player) get(game, "enemySprite");
	}

	private static String message() throws Exception {
		return new String((char[]) get(game, "messageText"));
	}

	private static boolean flag(String name) throws Exception {
		return ((Boolean) get(game, name)).booleanValue();
	}

	private static String enemyName() throws Exception {
		// The name shown is the one indexed by the opponent drawn for the current match index.
		return ((String[]) get(game, "enemyNames"))[GameData.opponents[GameData.matchIndex]];
	}

	/** Waits for the player to stand ready, puts the score card away, and serves with two presses of fire. */
	private static void serve() throws Exception {
		// Fails the test unless animation 10 appears within 400 frames.
		assertTrue(until(() -> player.getAnimation() == 10, 400));
		// Each pass runs a frame and presses fire until the score banner is gone, so the two serve
		// presses below are not taken by the banner.
		while (flag("pointBannerShown")) {
			frames(1);
			key(FIRE);
		}
		key(FIRE);
		frames(5);
		key(FIRE);
	}

	@Test
	public void test1SetupOpensTheChosenCourtAgainstDrawnOpponents() throws Exception {
		assertTrue(GameData.quickMatch);
		assertEquals(1, GameData.difficulty);
		assertEquals(3, GameData.setCount);
		assertEquals(0, GameData.courtType);
		assertSame(Resources.sprites[5], TennisGame.courtSprite);
		// A distinct count of 4 means at least four different opponents were drawn.
		assertEquals(4, Arrays.stream(GameData.opponents).distinct().count());
		frames(1);
		assertEquals(0xB85C2A, pixel(10, 200));
	}

	@Test
	public void test2ServeMeterTossStrikeAndFaults() throws Exception {
		serve();
		assertEquals(4, player.getAnimation());
		// playerTurn turning false is what the test takes as the ball having left the player's
		// racket.
		assertTrue(until(() -> !flag("playerTurn"), 100));
		// The serve is judged against the box it had to land in; moved away, the bounce is a fault.
		set(game, "currentArea", new Rect(0, 0, 1, 1));
		// This is only the first fault; the second serve below gets the same treatment and becomes
		// a double fault.
		assertTrue(until(() -> getInt(game, "bounceCount") == 1, 100));
		assertEquals(" FAULT ", message());
		serve();
		assertTrue(until(() -> !flag("playerTurn"), 100));
		set(game, "currentArea", new Rect(0, 0, 1, 1));
		assertTrue(until(() -> getInt(game, "bounceCount") == 1, 100));
		assertEquals(" DOUBLE FAULT ", message());
		// The double fault's point is counted in the second entry of gameScore.
		assertEquals("[0, 1]", Arrays.toString((int[]) get(game, "gameScore")));
	}

	@Test
	public void test3RallyTheOpponentWalksAndStrikesBack() throws Exception {
		// Touch is switched off so that the held keys steer the player; it is switched back on
		// after the loop.
		GameCanvas.touch = false;
		int enemyReturns = 0;
		// The loop runs at most 3000 frames and stops once the opponent has returned the ball
		// twice.
		for (int i = 0; i < 3000 && enemyReturns < 2; i++) {
			if (player.getAnimation() == 10) {
				serve();
			}
			boolean turn = flag("playerTurn");
			int ballX = getInt(game, "ballX");
			// All three keys are released every frame, so only the presses made in this pass are
			// held during the next frame.
			App.navigator.keyReleased(LEFT);
			App.navigator.keyReleased(RIGHT);
			App.navigator.keyReleased(FIRE);
			if (turn && ballX != -9999 && !TennisGame.serving) {
				// There is a 15-pixel dead zone: with the player at x 100, it walks left only when
				// ballX is below 85 and right only when it is above 115.
				if (ballX < player.getX() - 15) {
					App.navigator.keyPressed(LEFT);
				} else if (ballX > player.getX() + 15) {
					App.navigator.keyPressed(RIGHT);
				}
				// Fire is held only when the ball is within 70 pixels of the player vertically.
				if (Math.abs(getInt(game, "ballY") - player.getY()) < 70) {
					App.navigator.keyPressed(FIRE);
				}
			}
			int enemyX = enemy.getX();
			frames(1);
			// The turn switching back to the player while ballX is not -9999 is counted as an
			// opponent return.
			if (!turn && flag("playerTurn") && getInt(game, "ballX") != -9999) {
				// The opponent struck; after a stroke of the player's it had walked to the ball.
				assertTrue(enemy.getAnimation() == 5 || enemy.getAnimation() == 6 || enemy.getAnimation() == 8
						|| enemy.getAnimation() == 11 || enemy.getAnimation() == 12);
				enemyReturns++;
			}
			if (turn && !flag("playerTurn") && !TennisGame.serving && player.getAnimation() != 9) {
				// The player's stroke sends the opponent toward where the ball will pass.
				assertNotEquals(Player.NONE, enemy.getDirection());
			}
		}
		// The keys are released so that later tests start with none held.
		App.navigator.keyReleased(FIRE);
		App.navigator.keyReleased(LEFT);
		App.navigator.keyReleased(RIGHT);
		GameCanvas.touch = true;
		assertEquals(2, enemyReturns);
	}

	@Test
	public void test4TouchWalksAimsAndLobs() throws Exception {
		assertTrue(until(() -> !TennisGame.serving, 400));
		// If a point has ended with the player ready, the player serves first and the test waits
		// for the ball to leave.
		if (player.getAnimation() == 10) {
			serve();
			assertTrue(until(() -> !flag("playerTurn") && player.getAnimation() == 0, 100));
		}
		int x = player.getX();
		// Tapping 60 pixels left of the player makes it walk left within five frames.
		tap(x - 60, player.getY() - 10);
		frames(5);
		assertTrue(player.getX() < x);
		int angle = getInt(game, "playerAngle");
		set(game, "playerLeftAngle", Integer.valueOf(0));
		set(game, "playerRightAngle", Integer.valueOf(360));
		// With the angle limits widened to 0 and 360, a 50-pixel drag to the left raises
		// playerAngle by exactly 30.
		drag(150, 200, 100, 205);
		assertEquals(angle + 30, getInt(game, "playerAngle"));
		// A drag of 50 pixels up and only 2 to the right arms a lob.
		drag(150, 200, 152, 150);
		assertTrue(flag("lobPending"));
	}

	private static int state() throws Exception {
		// state is a static field, so it is read through the class rather than an instance.
		return getInt(TennisGame.class, "state");
	}

	@Test
	public void test5PauseMenu() throws Exception {
		// Pausing the MIDlet opens the pause menu (state 1); row 0 resumes the game (state 0).
		App.midlet.pauseApp();
		assertEquals(1, state());
		tapRow(0, 4);
		assertEquals(0, state());
		key(RIGHT_SOFT);
		assertEquals(1, state());
		assertEquals("CONTINUE|INSTRUCTIONS|SOUNDS OFF|MAIN MENU", rows(game, "menuItems"));
		tapRow(1, 4);
		assertEquals(2, state());
		drag(120, 200, 120, 150);
		assertTrue(getInt(game, "textScroll") > 0);
		key(LEFT_SOFT);
		assertEquals(1, state());
		// Sound was turned off in toMainMenu, so this tap turns it on and the next tap turns it
		// off again.
		tapRow(2, 4);
		assertTrue(GameCanvas.sound.isEnabled());
		assertEquals("CONTINUE|INSTRUCTIONS|SOUNDS ON|MAIN MENU", rows(game, "menuItems"));
		tapRow(2, 4);
		// Main menu asks for confirmation in state 3; row 0 of that prompt, NO, goes back to the
		// pause menu.
		tapRow(3, 4);
		assertEquals(3, state());
		assertEquals("NO|YES", rows(game, "yesNoItems"));
		tapRow(0, 5);
		assertEquals(1, state());
		tapRow(0, 4);
		assertEquals(0, state());
	}

	private static void points(int winner, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// The winner is boxed, because call passes its arguments to Method.invoke.
			call(game, "awardPoint", Integer.valueOf(winner));
		}
	}

	private static String score() throws Exception {
		// Gives gameScore, then setScores[1], then setScores[0]; the player's games land in
		// setScores[1], so they are printed first.
		return Arrays.toString((int[]) get(game, "gameScore")) + Arrays.toString(((int[][]) get(game, "setScores"))[1])
				+ Arrays.toString(((int[][]) get(game, "setScores"))[0]);
	}

	private static String scoreCard() throws Exception {
		set(game, "pointBannerShown", Boolean.TRUE);
		set(game, "scoreText", null);
		paint();
		set(game, "pointBannerShown", Boolean.FALSE);
		return new String((char[]) get(game, "scoreText"));
	}

	@Test
	public void test6ScoringRules() throws Exception {
		// Clears the rally and the score that the earlier tests left behind, so the counts below
		// start from zero.
		call(game, "resetBall");
		call(game, "resetScore");
		set(game, "serveSide", Integer.valueOf(0));
		// The player serves: 40-30, deuce, advantage, deuce again, then two points in a row win the game.
		points(0, 3);
		points(1, 2);
		assertEquals(" 40/30 ", scoreCard());
		points(1, 1);
		assertEquals("DEUCE", scoreCard());
		points(0, 1);
		assertEquals(" AD/40 ", scoreCard());
		points(1, 1);
		assertEquals("DEUCE", scoreCard());
		points(0, 2);
		assertEquals(" GAME W.WING ", message());
		assertEquals("[0, 0][1, 0, 0][0, 0, 0]", score());
		// The opponent now serves, and a game won from 40-15 goes to it.
		assertEquals(1, getInt(game, "serveSide"));
		points(1, 3);
		points(0, 1);
		points(1, 1);
		assertEquals(" GAME " + enemyName() + " ", message());
		// Five games all, then 6-5 is no set yet and 7-5 is.
		for (int i = 0; i < 4; i++) {
			points(0, 4);
			points(1, 4);
		}
		points(0, 4);
		assertEquals("[0, 0][6, 0, 0][5, 0, 0]", score());
		assertEquals(0, getInt(game, "currentSet"));
		points(0, 4);
		assertEquals(" SET W.WING ", message());
		assertEquals(1, getInt(game, "currentSet"));
		// Six all starts the tie break, which 7-6 does not end and 8-6 does.
		for (int i = 0; i < 6; i++) {
			points(1, 4);
			points(0, 4);
		}
		assertTrue(flag("tieBreak"));
		assertEquals(" TIE BREAK ", message());
		// Six points each make 6-6, and one more gives the player 7-6.
		points(0, 6);
		points(1, 6);
		points(0, 1);
		assertEquals(" 7 / 6 ", scoreCard());
		// The opponent levels at 7-7, then two player points make 9-7 and end the tie break.
		points(1, 1);
		points(0, 2);
		assertFalse(flag("tieBreak"));
		assertEquals("[0, 0][7, 7, 0][5, 6, 0]", score());
		// Two sets of three are a majority: the match is the player's.
		assertEquals(0, getInt(game, "matchWinner"));
	}

	@Test
	public void test7ResultPanelThenBackToTheMenu() throws Exception {
		assertEquals("YOU WIN", new String((char[]) get(TennisGame.class, "resultText")));
		Object box = get(game, "textBox");
		// The panel text is the WIN_BASE string followed by WIN_MEDIUM.
		assertEquals(GameCanvas.strings.get("WIN_BASE") + GameCanvas.strings.get("WIN_MEDIUM"), paragraph(box));
		frames(20);
		key(LEFT_SOFT);
		assertTrue(screen() instanceof MenuScreen);
		settle();
		// State 4 is the main menu state that MenuTest reaches.
		assertEquals(4, getInt(screen(), "state"));
	}
}
