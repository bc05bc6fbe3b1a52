/*
 * Runs the game's front-end menus as a numbered state machine: a timed splash (state 0), a short
 * pause (1), then the language, sound, main, play-mode, difficulty, set-count, tutorial, surface,
 * instructions, about, cup, quit, continue and overwrite screens (2 to 15). Input handlers only
 * pick a row, set nextState and start a slide. update() advances the slide each tick and, when it
 * ends, calls enterState(), which swaps in the new item list and title and collapses the rows so
 * easeX() and easeY() bring the panel back in. paint() and the pointer handlers read the same
 * position fields, and paintMenu() records the header height that row hit-testing relies on.
 * Choices are written into GameData and TennisGame statics before App.navigator.open(0, null) is
 * called.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.core.Keys;
import sk.minotra.core.Rect;
import sk.minotra.text.StringTable;
import sk.minotra.text.TextBox;
import sk.minotra.screen.GameListener;

/**
 * The instance keeps per-screen position, selection and scroll state, while firstRun, the string
 * lists and the spacing values are static, so they persist across instances and the public ones
 * are readable from other classes.
 */
public final class MenuScreen implements GameListener
{

    /**
     * Held only to request a repaint at the end of each update().
     */
    private GameCanvas canvas;
    /**
     * Current screen number; update(), paint() and keyReleased() all switch on it. After the
     * splash it changes only in enterState() and in init().
     */
    private int state;
    /**
     * Static, so a second MenuScreen skips the splash, the language screen and the one-time
     * resource loading, and opens on the main menu.
     */
    private static boolean firstRun = true;
    /**
     * Horizontal centre of the panel, half the screen width; every draw and hit test uses offsetX
     * + baseX, so sliding only changes baseX.
     */
    private int offsetX = 0;
    /**
     * Top of the header image, set by centerVertically() so that header, rows and footer sit
     * centred on screen.
     */
    private int offsetY = 0;
    /**
     * Row under the cursor; -9999 means no row, which touch mode uses so nothing is highlighted
     * until the pointer lands on a row.
     */
    private int selectedIndex = 0;
    /**
     * Pixels of the row list currently hidden: itemsHeight() means fully collapsed under the
     * header and 0 means fully shown. paintMenu clips the rows to itemsHeight() - scrollY.
     */
    private int scrollY = 0;
    /**
     * Horizontal slide offset added to offsetX; 0 means the panel rests centred, positive values
     * push it to the right.
     */
    private int baseX = 0;
    /**
     * Tick counter used only by the two timed startup states, reset to 0 when each one ends.
     */
    private long timer = 0;
    /**
     * True while the panel slides out to the right; update() calls enterState() when the slide
     * ends.
     */
    private boolean slidingX = false;
    /**
     * True while the rows roll up under the header, used for moves between play sub-screens that
     * keep the panel in place.
     */
    private boolean slidingY = false;
    /**
     * Step of the running slide; update() doubles it after every tick so the exit accelerates, and
     * startSlideX/startSlideY reset it to 1.
     */
    private int slideSpeed = 0;
    /**
     * Screen that enterState() builds once the running slide finishes; it must be set in the same
     * call that starts the slide.
     */
    private int nextState = 0;
    /**
     * Header text for variant-0 screens; the language and main menus draw no title.
     */
    private char[] title = null;
    /**
     * Set by keyPressed() and cleared by any key release; paint shows the matching arrow sprite
     * frame as pressed while it is set.
     */
    private boolean upHeld = false;
    private boolean downHeld = false;
    /**
     * Instructions text assembled in enterState() when nextState is 10.
     */
    private String instructionText = "";
    /**
     * Rows of the current screen; itemsHeight(), paintMenu(), the wrap-around in keyReleased() and
     * all pointer hit tests depend on its length.
     */
    private char[][] items;
    /**
     * Language labels are fixed literals because they are shown before any string table has been
     * loaded.
     */
    private static char[][] languageNames = {"ENGLISH".toCharArray(),
        "DEUTSCH".toCharArray(),
        "ESPAÑOL".toCharArray(),
        "FRANÇAIS".toCharArray(),
        "PORTUGUESE".toCharArray()};
    /**
     * These lists are filled by loadStringTables() from the chosen language and stay null until a
     * language is picked, so every screen that uses them depends on that choice having been made.
     */
    public static char[][] cupNames;
    private static char[][] surfaceNames;
    private static char[][] onOffNames;
    private static char[][] yesNoNames;
    private static char[][] continueNewNames;
    private static char[][] mainMenuItems;
    private static char[][] modeNames;
    private static char[][] setCountNames;
    private static char[][] difficultyNames;
    private static char[][] tutorialNames;
    /**
     * Spacing chosen per screen width in setupPort(), left at 0 for widths it does not list.
     * iconGap sets the arrow icons below the footer, titleOffset drops the title inside the
     * header, padding insets the text panels.
     */
    public static int iconGap = 0;
    public static int titleOffset = 0;
    public static int padding = 0;
    /**
     * Height of the last header drawn by paintMenu(). The pointer handlers reuse it, so it is 0
     * before the first paintMenu() call and keeps its previous value on the text screens, which
     * never call paintMenu().
     */
    private int itemHeight;
    private Image headerImage;
    /**
     * Text viewport of the instructions and about screens, rewritten in paint(); pointerDragged()
     * scrolls only when the drag point lies inside it.
     */
    private Rect scrollArea = new Rect(0, 0, 0, 0);
    /**
     * Countdown in update() ticks before GameCanvas.sound.play(0, -1) is called; 0 means nothing
     * is pending.
     */
    public static int soundTimer = 0;
    /**
     * Wraps and draws the instructions and about text; its font and text are set again in
     * enterState() each time one of those screens opens.
     */
    private TextBox textView = new TextBox(Resources.fonts[2]);
    /**
     * Visible text height that clampScroll() subtracts from the content height to cap scrollPos.
     */
    private int textViewHeight = 0;
    /**
     * Pixel scroll of the text screens, kept by clampScroll() between 0 and the amount by which
     * the content exceeds textViewHeight.
     */
    private int scrollPos = 0;
    /**
     * Last pointer y, so each drag event scrolls by the distance moved since the previous event.
     */
    private int lastPointerY = 0;

    /**
     * Rebuilds every localized list from the current GameCanvas.strings, replacing the static
     * arrays; it must run after a new StringTable is assigned, otherwise the lists keep the old
     * language or stay null.
     */
    private static void loadStringTables()
    {
        cupNames = new char[][]
                {
                    GameCanvas.strings.get("US_CUP").toCharArray(),
                    GameCanvas.strings.get("AUSTRALIAN_CUP").toCharArray(),
                    GameCanvas.strings.get("FRENCH_CUP").toCharArray(),
                    GameCanvas.strings.get("BRITISH_CUP").toCharArray()
                };
        surfaceNames = new char[][]
                {
                    GameCanvas.strings.get("SURFACE_HARD").toCharArray(),
                    GameCanvas.strings.get("SURFACE_INDOOR").toCharArray(),
                    GameCanvas.strings.get("SURFACE_CLAY").toCharArray(),
                    GameCanvas.strings.get("SURFACE_GRASS").toCharArray()
                };
        onOffNames = new char[][]
                {
                    GameCanvas.strings.get("ON").toCharArray(),
                    GameCanvas.strings.get("OFF").toCharArray()
                };
        yesNoNames = new char[][]
                {
                    GameCanvas.strings.get("YES").toCharArray(),
                    GameCanvas.strings.get("NO").toCharArray()
                };
        continueNewNames = new char[][]
                {
                    GameCanvas.strings.get("CONTINUE").toCharArray(),
                    GameCanvas.strings.get("NEW_GAME").toCharArray()
                };
        // Index 1 is the sound row, built here as SOUNDS plus ON. init() and keyReleased() rewrite
        // exactly that index whenever the sound setting changes, so the row order matters.
        mainMenuItems = new char[][]
                {
                    GameCanvas.strings.get("PLAY").toCharArray(),
                    (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get("ON")).toCharArray(),
                    GameCanvas.strings.get("INSTRUCTIONS").toCharArray(),
                    GameCanvas.strings.get("ABOUT").toCharArray()
                };
        modeNames = new char[][]
                {
                    GameCanvas.strings.get("EXHIBITION").toCharArray(),
                    GameCanvas.strings.get("CHAMPIONSHIP").toCharArray(),
                    GameCanvas.strings.get("TUTORIAL").toCharArray()
                };
        // Set-count labels are plain digits and are not localized; keyReleased() maps their rows
        // 0, 1 and 2 to setCount 1, 3 and 5.
        setCountNames = new char[][]
                {
                    "1".toCharArray(),
                    "2".toCharArray(),
                    "3".toCharArray()
                };
        difficultyNames = new char[][]
                {
                    GameCanvas.strings.get("EASY").toCharArray(),
                    GameCanvas.strings.get("MEDIUM").toCharArray(),
                    GameCanvas.strings.get("HARD").toCharArray()
                };
        tutorialNames = new char[][]
                {
                    GameCanvas.strings.get("SERVING").toCharArray(),
                    GameCanvas.strings.get("HITTING").toCharArray(),
                    GameCanvas.strings.get("AIMING").toCharArray(),
                    GameCanvas.strings.get("LOBBING").toCharArray()
                };
    }

    /**
     * Only stores the canvas; all loading and positioning happens in init().
     */
    public MenuScreen(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * Prepares the screen each time it becomes active. Image 11, the tiled background, is loaded
     * on every entry because dispose() frees it; everything else stays loaded after the first run.
     */
    public final void init()
    {
        Resources.loadImages(new int[]
                {
                    11
                });

        // First run: choose spacing, load the splash image 10 plus the menu images, sprites and
        // fonts, and leave state at its default 0 so the splash plays. firstRun is then cleared
        // for the life of the class.
        if (firstRun)
        {
            setupPort();
            Resources.loadImages(new int[]
                    {
                        10
                    });

            Resources.loadImages(new int[]
                    {
                        4, 5, 6, 7, 8, 9, 25
                    });

            Resources.loadSprites(new int[]
                    {
                        11, 14, 16
                    });

            Resources.loadFont(0);
            Resources.loadFont(4);
            Resources.loadFont(2);

            firstRun = false;
        }
        else
        {
            // Later entries skip splash and language: the sound row is refreshed from the current
            // setting, the main menu list starts collapsed and off to the right, and state 4 is
            // set directly. This path uses images 4, 7 and 8 loaded on the first run.
            mainMenuItems[1] = (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get(GameCanvas.sound.isEnabled() ? "ON" : "OFF")).toCharArray();
            // Restarting the sound is deferred by 25 update() ticks through soundTimer.
            soundTimer = 25;
            offsetX = GameCanvas.width >> 1;
            // Shift binds looser than +, so this is (width + header width) / 2, the offset from
            // which easeX() slides the panel in.
            baseX = GameCanvas.width + Resources.images[4].getWidth() >> 1;
            items = mainMenuItems;
            // Must follow the items assignment, because itemsHeight() and centerVertically()
            // measure the current list.
            scrollY = itemsHeight();
            centerVertically(1);
            state = 4;
        }

        // Touch devices start with no highlighted row.
        if (GameCanvas.touch)
        {
            selectedIndex = -9999;
        }

        GameCanvas.reset();
    }

    /**
     * Picks spacing by exact screen width. Width 480 is split by height with the taller case
     * tested first, since the plain 480 branch would otherwise catch it. Any unlisted width leaves
     * all three values at 0.
     */
    private void setupPort()
    {

        if (GameCanvas.width == 240)
        {
            iconGap = 5;
            titleOffset = 5;
            padding = 8;
        }
        else if (GameCanvas.width == 176
                || GameCanvas.width == 208)
        {
            iconGap = 4;
            titleOffset = 3;
            padding = 4;
        }
        else if (GameCanvas.width == 220)
        {
            iconGap = 3;
            titleOffset = 0;
            padding = 2;
        }
        else if (GameCanvas.width == 128)
        {
            iconGap = 3;
            titleOffset = 0;
            padding = 2;
        }
        else if (GameCanvas.width == 320)
        {
            iconGap = 4;
            titleOffset = 3;
            padding = 4;
        }
        else if (GameCanvas.width == 360)
        {
            iconGap = 8;
            titleOffset = 8;
            padding = 8;
        }
        else if ((GameCanvas.width == 480)
                && (GameCanvas.height > 360))
        {
            iconGap = 10;
            titleOffset = 10;
            padding = 10;
        }
        else if (GameCanvas.width == 480)
        {
            iconGap = 5;
            titleOffset = 5;
            padding = 8;
        }
    }

    /**
     * Stops the sound if it is enabled and frees only the background image; the other menu images,
     * sprites and fonts stay loaded for the next init().
     */
    public final void dispose()
    {
        if (GameCanvas.sound.isEnabled())
        {
            GameCanvas.sound.stop();
        }

        Resources.freeImages(new int[]
                {
                    11
                });
    }

    /**
     * Centres header, rows and footer vertically. Variant 1 measures header image 4 and other
     * values measure image 5, matching paintMenu. The shift applies to the whole difference:
     * height 320, rows 160, header 60 and footer 20 give (320 - 160 - 60 - 20) / 2 = 40. Call it
     * only after items is set.
     */
    private void centerVertically(int variant)
    {
        if (variant == 1)
        {
            offsetY = GameCanvas.height - itemsHeight() - Resources.images[4].getHeight() - Resources.images[8].getHeight() >> 1;
        }
        else
        {
            offsetY = GameCanvas.height - itemsHeight() - Resources.images[5].getHeight() - Resources.images[8].getHeight() >> 1;
        }
    }

    /**
     * Advances one tick: sound countdown, per-state timers and easing, then the running slide,
     * then a repaint. easeX() also runs during a slide-out and pulls baseX back each tick, but the
     * doubling step outgrows it: 0, +1 = 1, eased to 0, +2 = 2, eased to 1, +4 = 5, eased to 4, +8
     * = 12, eased to 9, +16 = 25.
     */
    public final void update()
    {
        // The sound starts on the tick where the countdown reaches exactly 0, so it happens once
        // per countdown.
        if (soundTimer > 0)
        {
            soundTimer -= 1;

            if (soundTimer == 0)
            {
                GameCanvas.sound.play(0, -1);
            }
        }

        switch (state)
        {
            // Splash: hold for 50 ticks, then free the splash image, since state 0 is only reached
            // on the first run.
            case 0:
                if (timer >= 50)
                {
                    state = 1;
                    Resources.freeImages(new int[]
                            {
                                10
                            });

                    timer = 0;
                }
                else
                {
                    timer += 1;
                }
                break;
            // After 2 more ticks, set up the language list collapsed and off to the right, and
            // restart the timer for any later use.
            case 1:
                if (timer >= 2)
                {
                    offsetX = GameCanvas.width >> 1;
                    baseX = GameCanvas.width + Resources.images[4].getWidth() >> 1;
                    items = languageNames;
                    scrollY = itemsHeight();
                    centerVertically(1);
                    state = 2;
                    timer = 0;
                }
                else
                {
                    timer += 1;
                }
                break;
            // Menu screens only ease the panel into place here; every selection happens in the
            // input handlers.
            case 2:
                easeX();
                easeY();
                break;
            case 3:
                easeX();
                easeY();
                break;
            case 4:
                easeX();
                easeY();
                break;
            case 5:
                easeX();
                easeY();
                break;
            case 6:
                easeX();
                easeY();
                break;
            case 7:
                easeX();
                easeY();
                break;
            case 8:
                easeX();
                easeY();
                break;
            case 9:
                easeX();
                easeY();
                break;
            // Text screens also scroll 4 pixels per tick while up or down is held, then clamp, so
            // the result stays inside the content.
            case 10:
                easeX();
                easeY();
                if (Keys.isPressed(1))
                {
                    scrollPos -= 4;
                }
                else if (Keys.isPressed(2))
                {
                    scrollPos += 4;
                }

                clampScroll();
                break;
            case 11:
                easeX();
                easeY();
                if (Keys.isPressed(1))
                {
                    scrollPos -= 4;
                }
                else if (Keys.isPressed(2))
                {
                    scrollPos += 4;
                }

                clampScroll();
                break;
            case 12:
                easeX();
                easeY();
                break;
            case 13:
                easeX();
                easeY();
                break;
            case 14:
                easeX();
                easeY();
                break;
            case 15:
                easeX();
                easeY();
                break;
            default:
                break;
        }

        // Slide-out: the step doubles each tick (1, 2, 4, 8 ...) until baseX reaches (width +
        // header width) * 2, since shift binds looser than +. The panel then leaves the screen
        // within a handful of ticks whatever the screen size.
        if (slidingX)
        {
            baseX += slideSpeed;
            slideSpeed += slideSpeed;

            if (baseX >= GameCanvas.width + Resources.images[4].getWidth() << 1)
            {
                // On arrival baseX is parked at (width + header width) / 2 and enterState() loads
                // the next screen, whose panel eases back in from there.
                slidingX = false;
                baseX = GameCanvas.width + Resources.images[4].getWidth() >> 1;
                slideSpeed = 1;
                enterState();
            }
        }

        // Roll-up: scrollY grows by the doubling step until the old rows are fully hidden.
        // enterState() then resets scrollY to the new list's height, so easeY() unrolls the new
        // rows.
        if (slidingY)
        {
            scrollY += slideSpeed;
            slideSpeed += slideSpeed;

            // itemsHeight() still measures the outgoing list here, because enterState() swaps
            // items only after this test passes.
            if (scrollY >= itemsHeight())
            {
                slidingY = false;
                slideSpeed = 1;
                enterState();
            }
        }

        canvas.repaint();
    }

    /**
     * Draws header, rows, footer and arrow icons for list screens at offsetX + baseX, with the
     * rows shifted up by scrollY and clipped so they emerge from under the header.
     */
    private void paintMenu(int variant, Graphics graphics)
    {
        // Variant 1 uses header image 4 with no title; variant 0 uses image 5 and writes the title
        // on it.
        if (variant == 1)
        {
            headerImage = Resources.images[4];
        }
        else
        {
            headerImage = Resources.images[5];
        }

        // Recorded for the pointer handlers, which hit-test rows starting at the bottom of this
        // header.
        itemHeight = headerImage.getHeight();
        graphics.drawImage(headerImage, offsetX + baseX, offsetY, Graphics.HCENTER | Graphics.TOP);

        if (variant == 0)
        {
            Resources.fonts[0].drawChars(graphics, title, offsetX + baseX, offsetY + titleOffset, Graphics.HCENTER | Graphics.TOP);
        }

        // The clip starts at the header bottom and is itemsHeight() - scrollY tall. Rows drawn
        // above it, pushed up by scrollY, stay hidden, so the list appears to slide down from
        // under the header as scrollY shrinks.
        graphics.setClip(0, offsetY + itemHeight, GameCanvas.width, itemsHeight() - scrollY);

        for (int index = 0; index < items.length; index++)
        {
            // Selected row: highlight image 6 plus marker image 9 centred on the row's left edge.
            // Row y is the header bottom minus scrollY plus index times the height of image 7.
            if (selectedIndex == index)
            {
                graphics.drawImage(Resources.images[6], offsetX + baseX, offsetY + itemHeight - scrollY + (index * Resources.images[7].getHeight()), Graphics.HCENTER | Graphics.TOP);
                graphics.drawImage(Resources.images[9], (offsetX + baseX) - (Resources.images[7].getWidth() >> 1), (offsetY + itemHeight - scrollY + (index * Resources.images[7].getHeight())) + (Resources.images[7].getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }
            else
            {
                graphics.drawImage(Resources.images[7], offsetX + baseX, offsetY + itemHeight - scrollY + (index * Resources.images[7].getHeight()), Graphics.HCENTER | Graphics.TOP);
            }

            // Label centred both ways on its row, in the same position whether or not the row is
            // selected.
            Resources.fonts[4].drawChars(graphics, items[index], offsetX + baseX, (offsetY + itemHeight - scrollY + (index * Resources.images[7].getHeight())) + (Resources.images[7].getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }

        // Clip reset before the footer, which follows the bottom of the visible rows.
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        graphics.drawImage(Resources.images[8], offsetX + baseX, offsetY + itemHeight + itemsHeight() - scrollY, Graphics.HCENTER | Graphics.TOP);

        // Non-touch only: sprite 11 is drawn twice below the footer. Frames 0 and 1, left of
        // centre, show down and frames 2 and 3, right of centre, show up, with the odd frame used
        // while that key is held.
        if (!GameCanvas.touch)
        {
            if (downHeld)
            {
                Resources.sprites[11].setFrame(1);
            }
            else
            {
                Resources.sprites[11].setFrame(0);
            }

            Resources.sprites[11].setPosition((offsetX + baseX - Resources.sprites[11].getWidth()), offsetY + itemHeight + itemsHeight() - scrollY + iconGap);
            Resources.sprites[11].paint(graphics);

            if (upHeld)
            {
                Resources.sprites[11].setFrame(3);
            }
            else
            {
                Resources.sprites[11].setFrame(2);
            }

            Resources.sprites[11].setPosition(offsetX + baseX, offsetY + itemHeight + itemsHeight() - scrollY + iconGap);
            Resources.sprites[11].paint(graphics);
        }
    }

    /**
     * Cuts baseX to about three quarters each tick, keeping the remainder of the division by 4 so
     * small values still shrink: 100, 75, 57, 43. Below 4 it halves instead, 3, 1, 0. Zero or
     * negative values are left alone.
     */
    private void easeX()
    {
        if (baseX > 0)
        {
            if (baseX >= 4)
            {
                baseX = (baseX / 4 * 3) + baseX % 4;
            }
            else
            {
                baseX >>= 1;
            }
        }
    }

    /**
     * Runs only once baseX has reached 0, so the rows unroll after the panel has finished sliding
     * in. It uses the same three-quarter step as easeX().
     */
    private void easeY()
    {
        if (baseX == 0 && scrollY > 0)
        {
            if (scrollY >= 4)
            {
                scrollY = (scrollY / 4 * 3) + scrollY % 4;
            }
            else
            {
                scrollY >>= 1;
            }
        }
    }

    /**
     * Total row height; every row shares the height of image 7, so it depends only on
     * items.length.
     */
    private int itemsHeight()
    {
        return items.length * Resources.images[7].getHeight();
    }

    /**
     * The caller sets nextState in the same call; update() reads it once the slide ends.
     */
    private void startSlideX()
    {
        slidingX = true;
        slideSpeed = 1;
    }

    private void startSlideY()
    {
        slidingY = true;
        slideSpeed = 1;
    }

    /**
     * Builds the screen named by nextState: resets the cursor (-9999 on touch, 0 otherwise), swaps
     * in items, collapses them through scrollY, recentres, and sets title and state. Each case
     * sets items before itemsHeight() and centerVertically(), since both measure it.
     */
    private void enterState()
    {
        if (GameCanvas.touch)
        {
            selectedIndex = -9999;
        }
        else
        {
            selectedIndex = 0;
        }

        switch (nextState)
        {
            case 5:
                items = modeNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("PLAY").toCharArray();
                state = 5;
                break;
            case 6:
                items = difficultyNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("DIFFICULTY").toCharArray();
                state = 6;
                break;
            case 7:
                items = setCountNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("NUM_OF_SETS").toCharArray();
                state = 7;
                break;
            case 8:
                items = tutorialNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("TUTORIAL").toCharArray();
                state = 8;
                break;
            case 9:
                items = surfaceNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("SURFACE").toCharArray();
                state = 9;
                break;
            case 3:
                items = onOffNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("SOUNDS").toCharArray();
                state = 3;
                break;
            case 4:
                items = mainMenuItems;
                scrollY = itemsHeight();
                centerVertically(1);
                state = 4;
                break;
            // Instructions: the text is composed for touch or keys. surfaceNames is borrowed only
            // so itemsHeight() gives a four-row panel; its labels never appear because paint() for
            // state 10 does not call paintMenu().
            case 10:
                instructionText = GameCanvas.strings.get("INST_HEAD") + "\n"
                        + "\n"
                        + GameCanvas.strings.get(GameCanvas.touch ? "INST_TOUCH" : "INST_NOTOUCH") + "\n"
                        + "\n"
                        + GameCanvas.strings.get("INST_MENU");
                scrollPos = 0;
                items = surfaceNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("INSTRUCTIONS").toCharArray();
                textView.setFont(Resources.fonts[2]);
                // Text wraps to the row width minus padding on both sides, and the visible height
                // is the panel minus the same two paddings; clampScroll() uses that height.
                textView.setText(instructionText, Resources.images[7].getWidth() - (padding << 1));
                textViewHeight = itemsHeight() - (padding << 1);
                state = 10;
                break;
            case 11:
                // About: five empty rows size the panel to five row heights; the labels are empty
                // and never drawn.
                scrollPos = 0;
                items = new char[][]
                        {
                            "".toCharArray(),
                            "".toCharArray(),
                            "".toCharArray(),
                            "".toCharArray(),
                            "".toCharArray()
                        };
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("ABOUT").toCharArray();
                // Name and version come from the MIDlet's application properties.
                String aboutText = App.midlet.getAppProperty("MIDlet-Name")
                        + "\nVer: "
                        + App.midlet.getAppProperty("MIDlet-Version")
                        + "\nAll rights reserved\n©"
                        + " Example Studio 2013";
                textView.setFont(Resources.fonts[2]);
                textView.setText(aboutText, Resources.images[7].getWidth() - (padding << 1));
                // Three paddings are taken off here, because the about screen insets its content
                // by two paddings at the top.
                textViewHeight = itemsHeight() - (padding * 3);
                state = 11;
                break;
            case 12:
                items = cupNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("CHAMPIONSHIP").toCharArray();
                state = 12;
                break;
            case 13:
                items = yesNoNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("QUIT").toCharArray();
                state = 13;
                break;
            case 14:
                items = continueNewNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("CHAMPIONSHIP").toCharArray();
                state = 14;
                break;
            case 15:
                items = yesNoNames;
                scrollY = itemsHeight();
                centerVertically(0);
                title = GameCanvas.strings.get("REWRITE").toCharArray();
                state = 15;
                break;
        }
    }

    /**
     * Keeps scrollPos from 0 up to the content overflow. Text 300 pixels high in a 120 view allows
     * 0 to 180, and text shorter than the view pins it to 0 through Math.max. The about screen
     * counts image 25 above the text as part of the content.
     */
    private void clampScroll()
    {
        if (scrollPos < 0)
        {
            scrollPos = 0;
        }

        if (state == 10)
        {
            if (Math.abs(scrollPos) > textView.getTextHeight() - textViewHeight)
            {
                scrollPos = Math.max(0, textView.getTextHeight() - textViewHeight);
            }
        }
        else if (state == 11)
        {
            if (Math.abs(scrollPos) > textView.getTextHeight() + Resources.images[25].getHeight() - textViewHeight)
            {
                scrollPos = Math.max(0, textView.getTextHeight() + Resources.images[25].getHeight() - textViewHeight);
            }
        }
    }

    /**
     * Only records up and down for the arrow sprites. The fire branch is empty, so a fire press
     * sets neither flag, and every menu action waits for the release.
     */
    public final void keyPressed(int key)
    {
        if (Keys.isAction(5, key))
        {
        }
        else if (Keys.isAction(1, key))
        {
            upHeld = true;
        }
        else if (Keys.isAction(2, key))
        {
            downHeld = true;
        }
    }

    /**
     * All menu actions happen here, keyed on state and selectedIndex. Fire (action 5) acts on the
     * highlighted row, up and down move the cursor with wrap-around, the left soft key re-enters
     * with Canvas.KEY_NUM5 as pointerReleased() does, and the right soft key goes back. Most
     * choices set nextState and start a slide, so the screen changes in update().
     */
    public final void keyReleased(int key)
    {
        if (Keys.isAction(5, key))
        {
            switch (state)
            {
                // Language: load the chosen table and rebuild the localized lists, then slide to
                // the sound screen. Any other index, including -9999, returns at once, so no slide
                // starts and the arrow flags are not cleared.
                case 2:
                    switch (selectedIndex)
                    {
                        case 0:
                            GameCanvas.strings = new StringTable(App.midlet, "/lang/en/g.csr");
                            loadStringTables();
                            break;
                        case 1:
                            GameCanvas.strings = new StringTable(App.midlet, "/lang/de/g.csr");
                            loadStringTables();
                            break;
                        case 2:
                            GameCanvas.strings = new StringTable(App.midlet, "/lang/es/g.csr");
                            loadStringTables();
                            break;
                        case 3:
                            GameCanvas.strings = new StringTable(App.midlet, "/lang/fr/g.csr");
                            loadStringTables();
                            break;
                        case 4:
                            GameCanvas.strings = new StringTable(App.midlet, "/lang/pt/g.csr");
                            loadStringTables();
                            break;
                        default:
                            return;
                    }

                    startSlideX();
                    nextState = 3;
                    break;
                // Sound choice: sets the sound state and the main menu's sound row before sliding
                // to the main menu.
                case 3:
                    switch (selectedIndex)
                    {
                        case 0:
                            startSlideX();
                            nextState = 4;
                            GameCanvas.sound.setEnabled(true);
                            GameCanvas.sound.play(0, -1);
                            mainMenuItems[1] = (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get("ON")).toCharArray();
                            break;
                        case 1:
                            startSlideX();
                            nextState = 4;
                            GameCanvas.sound.setEnabled(false);
                            mainMenuItems[1] = (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get("OFF")).toCharArray();
                            break;
                    }
                    break;
                case 4:
                    switch (selectedIndex)
                    {
                        case 0:
                            startSlideX();
                            nextState = 5;
                            break;
                        // Toggling sound stays on this screen. On the main menu items is
                        // mainMenuItems, so both writes hit the same row, and the sound is started
                        // or stopped at once instead of through soundTimer.
                        case 1:
                            GameData.toggleSound();

                            if (GameCanvas.sound.isEnabled())
                            {
                                items[1] = (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get("ON")).toCharArray();
                                mainMenuItems[1] = (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get("ON")).toCharArray();
                                GameCanvas.sound.play(0, -1);
                            }
                            else
                            {
                                items[1] = (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get("OFF")).toCharArray();
                                mainMenuItems[1] = (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get("OFF")).toCharArray();
                                GameCanvas.sound.stop();
                            }
                            break;
                        case 2:
                            startSlideX();
                            nextState = 10;
                            break;
                        case 3:
                            startSlideX();
                            nextState = 11;
                            break;
                    }
                    break;
                // Play mode: row 0 sets quickMatch and asks difficulty; row 1 goes to set count
                // when savedCup holds -9999, otherwise to the continue-or-new screen; row 2 lists
                // the tutorial lessons.
                case 5:
                    switch (selectedIndex)
                    {
                        case 0:
                            GameData.quickMatch = true;
                            startSlideY();
                            nextState = 6;
                            break;
                        case 1:
                            GameCanvas.reset();
                            GameData.quickMatch = false;
                            startSlideY();

                            if (GameData.savedCup == -9999)
                            {
                                nextState = 7;
                            }
                            else
                            {
                                nextState = 14;
                            }
                            break;
                        case 2:
                            startSlideY();
                            nextState = 8;
                            break;
                    }
                    break;
                // Difficulty stores the row index itself, 0 to 2, and moves on to set count.
                case 6:
                    switch (selectedIndex)
                    {
                        case 0:
                            GameData.difficulty = selectedIndex;
                            startSlideY();
                            nextState = 7;
                            break;
                        case 1:
                            GameData.difficulty = selectedIndex;
                            startSlideY();
                            nextState = 7;
                            break;
                        case 2:
                            GameData.difficulty = selectedIndex;
                            startSlideY();
                            nextState = 7;
                            break;
                    }
                    break;
                // Set count: rows 0, 1 and 2 store 1, 3 and 5; a quick match continues to the
                // surface list, a championship to the cup list.
                case 7:
                    int nextScreen;

                    if (GameData.quickMatch)
                    {
                        nextScreen = 9;
                    }
                    else
                    {
                        nextScreen = 12;
                    }

                    switch (selectedIndex)
                    {
                        case 0:
                            GameData.setCount = 1;
                            startSlideY();
                            nextState = nextScreen;
                            break;
                        case 1:
                            GameData.setCount = 3;
                            startSlideY();
                            nextState = nextScreen;
                            break;
                        case 2:
                            GameData.setCount = 5;
                            startSlideY();
                            nextState = nextScreen;
                            break;
                    }
                    break;
                // Tutorial: each lesson row uses court type 1 and sets tutorialStep to the row
                // index before opening.
                case 8:
                    switch (selectedIndex)
                    {
                        case 0:
                            GameData.courtType = 1;
                            TennisGame.tutorialMode = true;
                            TennisGame.tutorialStep = 0;
                            App.navigator.open(0, null);
                            break;
                        case 1:
                            GameData.courtType = 1;
                            TennisGame.tutorialMode = true;
                            TennisGame.tutorialStep = 1;
                            App.navigator.open(0, null);
                            break;
                        case 2:
                            GameData.courtType = 1;
                            TennisGame.tutorialMode = true;
                            TennisGame.tutorialStep = 2;
                            App.navigator.open(0, null);
                            break;
                        case 3:
                            GameData.courtType = 1;
                            TennisGame.tutorialMode = true;
                            TennisGame.tutorialStep = 3;
                            App.navigator.open(0, null);
                            break;
                    }
                    break;
                // Surface: rows map to court types 3, 2, 0 and 1 in row order, and matchIndex
                // restarts at 0 before GameData.begin().
                case 9:
                    switch (selectedIndex)
                    {
                        case 0:
                            GameData.courtType = 3;
                            GameData.matchIndex = 0;
                            GameData.begin();
                            TennisGame.tutorialMode = false;
                            App.navigator.open(0, null);
                            break;
                        case 1:
                            GameData.courtType = 2;
                            GameData.matchIndex = 0;
                            GameData.begin();
                            TennisGame.tutorialMode = false;
                            App.navigator.open(0, null);
                            break;
                        case 2:
                            GameData.courtType = 0;
                            GameData.matchIndex = 0;
                            GameData.begin();
                            TennisGame.tutorialMode = false;
                            App.navigator.open(0, null);
                            break;
                        case 3:
                            GameData.courtType = 1;
                            GameData.matchIndex = 0;
                            GameData.begin();
                            TennisGame.tutorialMode = false;
                            App.navigator.open(0, null);
                            break;
                    }
                    break;
                // Cup: rows use the same court mapping as the surface list, store the row as
                // tournament and force difficulty to 0 before begin().
                case 12:
                    switch (selectedIndex)
                    {
                        case 0:
                            GameData.courtType = 3;
                            GameData.quickMatch = false;
                            GameData.tournament = selectedIndex;
                            GameData.difficulty = 0;
                            GameData.matchIndex = 0;
                            GameData.begin();
                            TennisGame.tutorialMode = false;
                            GameCanvas.startGame();
                            App.navigator.open(0, null);
                            break;
                        case 1:
                            GameData.courtType = 2;
                            GameData.quickMatch = false;
                            GameData.tournament = selectedIndex;
                            GameData.difficulty = 0;
                            GameData.matchIndex = 0;
                            GameData.begin();
                            TennisGame.tutorialMode = false;
                            GameCanvas.startGame();
                            App.navigator.open(0, null);
                            break;
                        case 2:
                            GameData.courtType = 0;
                            GameData.quickMatch = false;
                            GameData.tournament = selectedIndex;
                            GameData.difficulty = 0;
                            GameData.matchIndex = 0;
                            GameData.begin();
                            TennisGame.tutorialMode = false;
                            GameCanvas.startGame();
                            App.navigator.open(0, null);
                            break;
                        case 3:
                            GameData.courtType = 1;
                            GameData.quickMatch = false;
                            GameData.tournament = selectedIndex;
                            GameData.difficulty = 0;
                            GameData.matchIndex = 0;
                            GameData.begin();
                            TennisGame.tutorialMode = false;
                            GameCanvas.startGame();
                            App.navigator.open(0, null);
                            break;
                    }
                    break;
                // Quit confirm: row 0 calls App.quit(), row 1 slides back to the main menu.
                case 13:
                    switch (selectedIndex)
                    {
                        case 0:
                            App.quit();
                            break;
                        case 1:
                            startSlideX();
                            nextState = 4;
                            break;
                    }
                    break;
                // Continue: restores the saved mode, cup, difficulty, set count and round, calls
                // begin(), then writes the four saved values into opponents, so those values
                // replace whatever begin() leaves there.
                case 14:
                    switch (selectedIndex)
                    {
                        case 0:
                            GameData.courtType = GameData.savedMode;
                            GameData.quickMatch = false;
                            GameData.tournament = GameData.savedCup;
                            GameData.difficulty = GameData.savedDifficulty;
                            GameData.setCount = GameData.savedSet;
                            GameData.matchIndex = GameData.savedRound;
                            GameData.begin();
                            GameData.opponents[0] = GameData.score0;
                            GameData.opponents[1] = GameData.score1;
                            GameData.opponents[2] = GameData.score2;
                            GameData.opponents[3] = GameData.score3;
                            TennisGame.tutorialMode = false;
                            GameCanvas.startGame();
                            App.navigator.open(0, null);
                            break;
                        case 1:
                            startSlideY();
                            nextState = 15;
                            break;
                    }
                    break;
                // Overwrite confirm: row 0 resets and goes to set count for a new championship;
                // row 1 returns to play mode.
                case 15:
                    switch (selectedIndex)
                    {
                        case 0:
                            GameCanvas.reset();
                            GameData.quickMatch = false;
                            startSlideY();
                            nextState = 7;
                            break;
                        case 1:
                            startSlideY();
                            nextState = 5;
                            break;
                    }
                    break;
            }
        }
        else if (Keys.isAction(1, key))
        {
            if (selectedIndex > 0)
            {
                selectedIndex -= 1;
            }
            else
            {
                selectedIndex = items.length - 1;
            }
        }
        else if (Keys.isAction(2, key))
        {
            if (selectedIndex < items.length - 1)
            {
                selectedIndex += 1;
            }
            else
            {
                selectedIndex = 0;
            }
        }
        else if (Keys.isLeftSoftKey(key))
        {
            keyReleased(Canvas.KEY_NUM5);
        }
        else if (Keys.isRightSoftKey(key))
        {
            switch (state)
            {
                case 4:
                    startSlideX();
                    nextState = 13;
                    break;
                case 5:
                    startSlideX();
                    nextState = 4;
                    break;
                case 6:
                    GameData.difficulty = -9999;
                    startSlideY();
                    nextState = 5;
                    break;
                case 7:
                    startSlideY();

                    if (GameData.quickMatch)
                    {
                        nextState = 6;
                    }
                    else
                    {
                        nextState = 5;
                    }
                    break;
                case 8:
                    startSlideY();
                    nextState = 5;
                    break;
                case 9:
                    startSlideY();
                    nextState = 7;
                    break;
                case 10:
                    startSlideX();
                    nextState = 4;
                    break;
                case 11:
                    startSlideX();
                    nextState = 4;
                    break;
                case 12:
                    startSlideY();
                    nextState = 5;
                    break;
                case 13:
                    startSlideX();
                    nextState = 4;
                    break;
                case 14:
                    startSlideY();
                    nextState = 5;
                    break;
                case 15:
                    startSlideY();
                    nextState = 5;
                    break;
            }
        }

        // Any release clears both arrow flags, whichever key it was.
        upHeld = false;
        downHeld = false;
    }

    /**
     * Draws the current state from the fields update() moves. The clip is reset first because
     * paintMenu() and the text screens narrow it. List screens share background, paintMenu() and
     * soft-key labels, and touch devices skip the left label.
     */
    public final void paint(Graphics graphics)
    {
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        graphics.setColor(0);

        switch (state)
        {
            // Splash: image 10 centred on a black fill.
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                graphics.drawImage(Resources.images[10], GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 1:
                paintBackground(graphics);
                break;
            case 2:
                paintBackground(graphics);
                paintMenu(1, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(3, graphics);
                }
                break;
            case 3:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(3, graphics);
                }
                break;
            case 4:
                paintBackground(graphics);
                paintMenu(1, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(3, graphics);
                }

                // The right label is drawn on touch devices too; a tap in the bottom-right corner
                // reaches keyReleased() through pointerPressed().
                GameData.drawRightSoftKey(5, graphics);
                break;
            case 5:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(3, graphics);
                }

                GameData.drawRightSoftKey(6, graphics);
                break;
            // Instructions: header and title as in paintMenu() variant 0, the panel clipped below
            // the header, the text in scrollArea offset by scrollPos, then footer and arrows. The
            // panel is four rows high, matching the four borrowed rows.
            case 10:
                paintBackground(graphics);

                int height = Resources.images[5].getHeight();
                int clipHeight = Resources.images[7].getHeight() << 2;
                int width = Resources.images[7].getWidth();

                graphics.drawImage(Resources.images[5], offsetX + baseX, offsetY, Graphics.HCENTER | Graphics.TOP);
                Resources.fonts[0].drawChars(graphics, title, offsetX + baseX, offsetY + titleOffset, Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, offsetY + height, GameCanvas.width, GameCanvas.height);
                GameData.drawPanel(offsetX + baseX, offsetY + height - scrollY, clipHeight, graphics);
                graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                scrollArea.x = (offsetX + baseX) - ((width - (padding << 1)) >> 1);
                scrollArea.y = offsetY + height + padding;
                scrollArea.width = width - (padding << 1);
                // The viewport shrinks with scrollY, so the text unrolls together with the panel.
                scrollArea.height = itemsHeight() - (padding << 1) - scrollY;
                textView.paint(graphics, scrollArea, scrollPos, Graphics.TOP | Graphics.LEFT, true);
                graphics.drawImage(Resources.images[8], offsetX + baseX, offsetY + height + itemsHeight() - scrollY, Graphics.HCENTER | Graphics.TOP);

                if (downHeld)
                {
                    Resources.sprites[11].setFrame(1);
                }
                else
                {
                    Resources.sprites[11].setFrame(0);
                }

                Resources.sprites[11].setPosition((offsetX + baseX - Resources.sprites[11].getWidth()), offsetY + height + itemsHeight() - scrollY + iconGap);
                Resources.sprites[11].paint(graphics);

                if (upHeld)
                {
                    Resources.sprites[11].setFrame(3);
                }
                else
                {
                    Resources.sprites[11].setFrame(2);
                }

                Resources.sprites[11].setPosition(offsetX + baseX, offsetY + height + itemsHeight() - scrollY + iconGap);
                Resources.sprites[11].paint(graphics);

                GameData.drawRightSoftKey(6, graphics);
                break;
            // About: the panel spans items.length rows (five). The second clip keeps image 25 and
            // the text inside the padded inner area.
            case 11:
                paintBackground(graphics);

                height = Resources.images[5].getHeight();
                clipHeight = Resources.images[7].getHeight() * items.length;
                width = Resources.images[7].getWidth();

                graphics.drawImage(Resources.images[5], offsetX + baseX, offsetY, Graphics.HCENTER | Graphics.TOP);
                Resources.fonts[0].drawChars(graphics, title, offsetX + baseX, offsetY + titleOffset, Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, offsetY + height, GameCanvas.width, GameCanvas.height);
                GameData.drawPanel(offsetX + baseX, offsetY + height - scrollY, clipHeight, graphics);
                graphics.setClip(0, offsetY + height + padding, GameCanvas.width, itemsHeight() - (padding << 1) - scrollY);
                // Image 25 and the text both move up by scrollPos, so scrolling is done by
                // position and the text is painted whole with offset 0, left to the clip to trim.
                graphics.drawImage(Resources.images[25], offsetX + baseX, offsetY + height - scrollY - scrollPos + padding, Graphics.HCENTER | Graphics.TOP);
                scrollArea.x = (offsetX + baseX) - ((width - (padding << 1)) >> 1);
                scrollArea.y = (offsetY + height + (padding << 1) - scrollY) + Resources.images[25].getHeight() - scrollPos;
                scrollArea.width = width - (padding << 1);
                scrollArea.height = textView.getTextHeight();
                textView.paint(graphics, scrollArea, 0, Graphics.HCENTER | Graphics.TOP, false);
                graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                graphics.drawImage(Resources.images[8], offsetX + baseX, offsetY + height + itemsHeight() - scrollY, Graphics.HCENTER | Graphics.TOP);

                if (downHeld)
                {
                    Resources.sprites[11].setFrame(1);
                }
                else
                {
                    Resources.sprites[11].setFrame(0);
                }

                Resources.sprites[11].setPosition((offsetX + baseX - Resources.sprites[11].getWidth()), offsetY + height + itemsHeight() - scrollY + iconGap);
                Resources.sprites[11].paint(graphics);

                if (upHeld)
                {
                    Resources.sprites[11].setFrame(3);
                }
                else
                {
                    Resources.sprites[11].setFrame(2);
                }

                Resources.sprites[11].setPosition(offsetX + baseX, offsetY + height + itemsHeight() - scrollY + iconGap);
                Resources.sprites[11].paint(graphics);

                GameData.drawRightSoftKey(6, graphics);
                break;
            case 6:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(3, graphics);
                }

                GameData.drawRightSoftKey(6, graphics);
                break;
            case 7:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(3, graphics);
                }

                GameData.drawRightSoftKey(6, graphics);
                break;
            case 8:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    // The tutorial, surface and cup screens pass 0 instead of 3 for their left
                    // soft-key label.
                    GameData.drawLeftSoftKey(0, graphics);
                }

                GameData.drawRightSoftKey(6, graphics);
                break;
            case 9:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(0, graphics);
                }

                GameData.drawRightSoftKey(6, graphics);
                break;
            case 12:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(0, graphics);
                }

                GameData.drawRightSoftKey(6, graphics);
                break;
            case 13:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(3, graphics);
                }

                GameData.drawRightSoftKey(6, graphics);
                break;
            case 14:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(3, graphics);
                }

                GameData.drawRightSoftKey(6, graphics);
                break;
            case 15:
                paintBackground(graphics);
                paintMenu(0, graphics);

                if (!GameCanvas.touch)
                {
                    GameData.drawLeftSoftKey(3, graphics);
                }

                GameData.drawRightSoftKey(6, graphics);
                break;
        }
    }

    /**
     * Tiles image 11 over the screen with one extra column and row so partial tiles reach the
     * edges: width 240 with 64-pixel tiles gives 240 / 64 + 1 = 4 columns covering 256. When the
     * image is not loaded it fills the screen with a flat colour.
     */
    private static void paintBackground(Graphics graphics)
    {
        if (Resources.images[11] != null)
        {
            for (int i = 0; i < GameCanvas.width / Resources.images[11].getWidth() + 1; i++)
            {
                for (int index = 0; index < GameCanvas.height / Resources.images[11].getHeight() + 1; index++)
                {
                    graphics.drawImage(Resources.images[11], i * Resources.images[11].getWidth(), index * Resources.images[11].getHeight(), 0);
                }
            }
        }
        else
        {
            graphics.setColor(3893504);
            graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        }
    }

    /**
     * Records y for dragging, highlights the row under the pointer outside the splash states, and
     * maps taps in the bottom-left and bottom-right corners, sized by sprite 14, to
     * keyReleased(-6) and keyReleased(-7).
     */
    public final void pointerPressed(int x, int y)
    {
        lastPointerY = y;

        if (state != 0 && state != 1)
        {
            for (int row = 0; row < items.length; row++)
            {
                // A hit needs x within half a row width of the panel centre and y strictly inside
                // the row band, so pixels exactly on a row boundary select nothing.
                if (x > offsetX + baseX - (Resources.images[7].getWidth() >> 1)
                        && x < offsetX + baseX + (Resources.images[7].getWidth() >> 1)
                        && y > offsetY + itemHeight - scrollY + (row * Resources.images[7].getHeight())
                        && y < offsetY + itemHeight - scrollY + ((row + 1) * Resources.images[7].getHeight()))
                {
                    selectedIndex = row;
                }
            }
        }

        if (y > GameCanvas.height - Resources.sprites[14].getHeight())
        {
            if (x < Resources.sprites[14].getWidth())
            {
                keyReleased(-6);
            }
            else if (x > GameCanvas.width - Resources.sprites[14].getWidth())
            {
                keyReleased(-7);
            }
        }
    }

    /**
     * Dragging moves the highlight with the pointer. On the text screens it scrolls by the upward
     * distance: moving from y 200 to 180 adds 20 to scrollPos, and the next update() clamps it.
     * lastPointerY advances only for moves inside scrollArea.
     */
    public final void pointerDragged(int x, int y)
    {
        if (state != 0 && state != 1)
        {
            for (int row = 0; row < items.length; row++)
            {
                if (x > offsetX + baseX - (Resources.images[7].getWidth() >> 1)
                        && x < offsetX + baseX + (Resources.images[7].getWidth() >> 1)
                        && y > offsetY + itemHeight - scrollY + (row * Resources.images[7].getHeight())
                        && y < offsetY + itemHeight - scrollY + ((row + 1) * Resources.images[7].getHeight()))
                {
                    selectedIndex = row;
                }
            }
        }

        if (state == 10
                || state == 11)
        {
            if (scrollArea.contains(x, y))
            {
                scrollPos += lastPointerY - y;
                lastPointerY = y;
            }
        }
    }

    /**
     * Fires a selection only when the release point is on a row and press or drag left a valid row
     * highlighted; the row acted on is selectedIndex, which can differ from the row under the
     * release point. The highlight is then cleared to -9999.
     */
    public final void pointerReleased(int x, int y)
    {
        if (state != 0 && state != 1)
        {
            for (int row = 0; row < items.length; row++)
            {
                if (x > offsetX + baseX - (Resources.images[7].getWidth() >> 1)
                        && x < offsetX + baseX + (Resources.images[7].getWidth() >> 1)
                        && y > offsetY + itemHeight - scrollY + (row * Resources.images[7].getHeight())
                        && y < offsetY + itemHeight - scrollY + ((row + 1) * Resources.images[7].getHeight()))
                {
                    if (selectedIndex >= 0 && selectedIndex < items.length)
                    {
                        keyReleased(Canvas.KEY_NUM5);
                    }
                }
            }
        }

        selectedIndex = -9999;
    }
}
