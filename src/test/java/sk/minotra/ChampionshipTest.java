/*
 * Plays championships from the main menu through the Emulator helpers: opening a cup, winning or
 * losing its rounds, restarting the MIDlet and overwriting a save. The tests run in name order and
 * share one running app and the GameData statics, so each test starts where the one before
 * stopped. test2 plays the cup that test1 opened, and test5 leaves the match that test4 continued.
 * playMatch skips the rallies by calling awardPoint until matchWinner leaves -9999.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Championships: the rounds of a cup, the saved progress, Continue and New game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChampionshipTest {

	/**
	 * Runs once for the whole class, so only test1 starts from a fresh main menu.
	 */
	@BeforeClass
	public static void toMenu() throws Exception {
		toMainMenu();
	}

	private static TennisGame game() {
		return (TennisGame) screen();
	}

	private static String intro() throws Exception {
		return text(get(game(), "textBox"));
	}

	private static String enemyName(int round) throws Exception {
		return ((String[]) get(game(), "enemyNames"))[GameData.opponents[round]];
	}

	/** Closes the intro panel, waits for the score card to go, then wins (0) or loses (1) every game of the match. */
	private static void playMatch(int winner) throws Exception {
		TennisGame game = game();
		key(LEFT_SOFT);
		// The banner is fully out when bannerY reaches bannerHeight plus three margins; FIRE then
		// sends it back to 0.
		int full = getInt(game, "bannerHeight") + 3 * getInt(game, "margin");
		assertTrue(until(() -> getInt(game, "bannerY") == full, 50));
		key(FIRE);
		assertTrue(until(() -> getInt(game, "bannerY") == 0, 50));
		call(game, "resetBall");
		// Each call gives one point to winner; the 400-point bound makes a match that never ends
		// fail the assertion below instead of hanging.
		for (int i = 0; i < 400 && getInt(game, "matchWinner") == -9999; i++) {
			call(game, "awardPoint", Integer.valueOf(winner));
		}
		assertEquals(winner, getInt(game, "matchWinner"));
		frames(1);
	}

	@Test
	public void test1NewChampionshipOpensWithTheIntro() throws Exception {
		choose(0);
		choose(1);
		assertEquals(7, getInt(screen(), "state"));
		choose(0);
		assertEquals("US CUP|AUSTRALIAN CUP|FRENCH CUP|BRITISH CUP", rows());
		choose(1);
		assertEquals(2, GameData.courtType);
		assertEquals(Resources.sprites[8], TennisGame.courtSprite);
		// The intro reads: cup, round name, an empty line, the opponent drawn for this round, vs,
		// and the player, each line ended by \n.
		assertEquals("AUSTRALIAN CUP\nQualification\n\n" + enemyName(0) + "\nvs\nW.WING\n", intro());
		// The championship is saved as soon as the cup is chosen, before any match is played.
		assertEquals(1, GameData.savedCup);
		key(LEFT_SOFT);
		assertEquals(Boolean.FALSE, get(game(), "showingIntro"));
	}

	@Test
	public void test2WonRoundsMoveOnAndAreSaved() throws Exception {
		// Expected difficulty per round: 0 for the qualification, 1 for the quarter and semifinal,
		// 2 for the final.
		int[] difficulty = {0, 1, 1, 2};
		String[] rounds = {"Qualification", "Quarterfinal", "Semifinal", "Final"};
		for (int round = 0; round < 3; round++) {
			assertEquals(difficulty[round], GameData.difficulty);
			playMatch(0);
			assertEquals(GameCanvas.strings.get("WIN_TOURNAMENT_MATCH"), paragraph(get(game(), "textBox")));
			key(LEFT_SOFT);
			assertEquals(round + 1, GameData.matchIndex);
			// Every won round saves at once, so savedRound follows matchIndex.
			assertEquals(round + 1, GameData.savedRound);
			assertEquals("AUSTRALIAN CUP\n" + rounds[round + 1] + "\n\n" + enemyName(round + 1) + "\nvs\nW.WING\n", intro());
		}
		assertEquals(2, GameData.difficulty);
		playMatch(0);
		assertEquals(GameCanvas.strings.get("WIN_TOURNAMENT"), paragraph(get(game(), "textBox")));
		key(LEFT_SOFT);
		assertTrue(screen() instanceof MenuScreen);
		// Winning the final clears the save.
		assertEquals(-9999, GameData.savedCup);
	}

	@Test
	public void test3LostMatchClearsTheSave() throws Exception {
		settle();
		choose(0);
		choose(1);
		choose(0);
		choose(3);
		assertEquals(3, GameData.savedCup);
		playMatch(1);
		assertEquals("YOU LOST", new String((char[]) get(TennisGame.class, "resultText")));
		String text = paragraph(get(game(), "textBox"));
		assertTrue(text, text.equals(GameCanvas.strings.get("LOST_1")) || text.equals(GameCanvas.strings.get("LOST_2")));
		// The save is cleared as soon as the match is lost, before the message is closed.
		assertEquals(-9999, GameData.savedCup);
		key(LEFT_SOFT);
		assertTrue(screen() instanceof MenuScreen);
	}

	@Test
	public void test4ContinueAfterARestart() throws Exception {
		settle();
		choose(0);
		choose(1);
		choose(2);
		choose(0);
		playMatch(0);
		key(LEFT_SOFT);
		// Cloned because the live array is replaced with {0, 1, 2, 3} below.
		int[] opponents = (int[]) GameData.opponents.clone();
		// Leave through the pause menu's Main menu, YES, and close the MIDlet.
		key(RIGHT_SOFT);
		tapRow(3, 4);
		tapRow(1, 5);
		assertTrue(screen() instanceof MenuScreen);
		App.quit();
		// With these statics wiped, the values checked after startApp can only come from the
		// record store.
		GameData.savedCup = -9999;
		GameData.savedRound = 0;
		GameData.opponents = new int[]{0, 1, 2, 3};
		// Started again, the MIDlet reads the save back and Championship offers to continue it.
		new App().startApp();
		App.navigator.stop();
		assertEquals(0, GameData.savedCup);
		assertEquals(1, GameData.savedRound);
		settle();
		choose(0);
		choose(1);
		assertEquals("CONTINUE|NEW GAME", rows());
		choose(0);
		assertEquals(0, GameData.tournament);
		assertEquals(3, GameData.courtType);
		assertEquals(1, GameData.matchIndex);
		assertEquals(1, GameData.difficulty);
		assertEquals(5, GameData.setCount);
		// Only round 1 is compared; the restored opponents come from score0 to score3.
		assertEquals(opponents[1], GameData.opponents[1]);
		assertEquals("US CUP\nQuarterfinal\n\n" + enemyName(1) + "\nvs\nW.WING\n", intro());
	}

	@Test
	public void test5NewGameOverASaveAsksToRewrite() throws Exception {
		key(RIGHT_SOFT);
		tapRow(3, 4);
		tapRow(1, 5);
		settle();
		choose(0);
		choose(1);
		choose(1);
		// A save exists, so New game first asks whether to overwrite it.
		assertEquals("YES|NO", rows());
		choose(1);
		assertEquals(5, getInt(screen(), "state"));
		choose(1);
		choose(1);
		choose(0);
		assertEquals(7, getInt(screen(), "state"));
		choose(1);
		choose(2);
		// The new cup replaced the old save, starting again at round 0.
		assertEquals(2, GameData.savedCup);
		assertEquals(0, GameData.savedRound);
		assertEquals(3, GameData.savedSet);
	}
}
