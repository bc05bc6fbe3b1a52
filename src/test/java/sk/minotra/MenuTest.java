/*
 * Walks the menus from the MIDlet's start in name order, and each test begins on the screen the
 * previous one left. The path runs from the splash (state 0) to the language list (2), the sound
 * question (3), the main menu (4), instructions (10), about (11) and the Play submenu (5). It ends
 * at the quit prompt (13), whose YES ends the MIDlet, so that test must run last.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The menus from the MIDlet's start, in the order a new player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	private static int state() throws Exception {
		// Reads the state of whichever screen is current.
		return getInt(screen(), "state");
	}

	@Test
	public void test1SplashThenLanguages() throws Exception {
		frames(1);
		assertEquals(0, state());
		// Checks the splash's colour at the centre of a 240×320 screen after the first frame.
		assertEquals(0x1A3A6A, pixel(120, 160));
		frames(60);
		settle();
		assertEquals("ENGLISH|DEUTSCH|ESPAÑOL|FRANÇAIS|PORTUGUESE", rows());
		// Fire before a row is highlighted chooses no language and stays.
		key(FIRE);
		settle();
		assertEquals(2, state());
	}

	@Test
	public void test2EnglishSoundQuestionThenMainMenu() throws Exception {
		choose(0);
		assertEquals(3, state());
		assertEquals("SOUNDS", new String((char[]) get(screen(), "title")));
		assertEquals("ON|OFF", rows());
		// Row 0 is ON, so sound is enabled on the main menu that follows.
		choose(0);
		assertTrue(GameCanvas.sound.isEnabled());
		assertEquals("PLAY|SOUNDS ON|INSTRUCTIONS|ABOUT", rows());
	}

	@Test
	public void test3SoundsRowFlips() throws Exception {
		choose(1);
		assertFalse(GameCanvas.sound.isEnabled());
		assertEquals("PLAY|SOUNDS OFF|INSTRUCTIONS|ABOUT", rows());
		choose(1);
		assertTrue(GameCanvas.sound.isEnabled());
		assertEquals("PLAY|SOUNDS ON|INSTRUCTIONS|ABOUT", rows());
	}

	@Test
	public void test4InstructionsScrollAndBack() throws Exception {
		choose(2);
		assertEquals(10, state());
		assertTrue(text(get(screen(), "textView")).startsWith("Win points"));
		// Holding down for five frames scrolls 20, and the 30-pixel upward drag then adds 30 to
		// reach 50.
		App.navigator.keyPressed(DOWN);
		frames(5);
		App.navigator.keyReleased(DOWN);
		assertEquals(20, getInt(screen(), "scrollPos"));
		drag(120, 200, 120, 170);
		assertEquals(50, getInt(screen(), "scrollPos"));
		key(UP);
		frames(1);
		key(RIGHT_SOFT);
		settle();
		assertEquals(4, state());
	}

	@Test
	public void test5AboutAndBack() throws Exception {
		choose(3);
		assertEquals(11, state());
		String about = text(get(screen(), "textView"));
		assertTrue(about, about.startsWith("Tennis\nVer: 1.0.0\nAll rights reserved\n"));
		// The logo's top is the menu's offset, plus its header image, plus the padding, minus the
		// current scroll.
		int logoTop = getInt(screen(), "offsetY") + Resources.images[5].getHeight() + MenuScreen.padding - getInt(screen(), "scrollPos");
		assertEquals(0xF0D020, pixel(120, logoTop + 10));
		key(RIGHT_SOFT);
		settle();
		assertEquals(4, state());
	}

	@Test
	public void test6TouchRowsCornersAndWrap() throws Exception {
		// The bottom-right corner acts as the right soft key: back from Play to the main menu.
		choose(0);
		assertEquals(5, state());
		tap(GameCanvas.width - 2, GameCanvas.height - 2);
		settle();
		assertEquals(4, state());
		// The bottom-left corner selects the highlighted row; up from the first row wraps to the last.
		set(screen(), "selectedIndex", Integer.valueOf(0));
		// Up from row 0 wraps to row 3, the last of the main menu's four rows.
		key(UP);
		assertEquals(3, getInt(screen(), "selectedIndex"));
		key(DOWN);
		assertEquals(0, getInt(screen(), "selectedIndex"));
		// Only a press is sent, with no release, and the menu still enters the highlighted Play
		// row.
		App.navigator.pointerPressed(2, GameCanvas.height - 2);
		settle();
		assertEquals(5, state());
		key(RIGHT_SOFT);
		settle();
	}

	@Test
	public void test7QuitAsksNoReturnsYesEnds() throws Exception {
		// The right soft key on the main menu opens the quit prompt.
		key(RIGHT_SOFT);
		settle();
		assertEquals(13, state());
		assertEquals("YES|NO", rows());
		choose(1);
		assertEquals(4, state());
		key(RIGHT_SOFT);
		settle();
		choose(0);
		// After YES, App.midlet is no longer the emulator's current MIDlet.
		assertNotSame(App.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
