/*
 * Runs one tennis match on the court screen. It loads the court art, sets per-resolution layout
 * constants, moves a ball in fixed-point steps along a direction angle, drives the human sprite
 * from keys or the pointer and the computer sprite from timers and ball predictions, keeps tennis
 * scoring, and paints the court, ball, banners and pause menus. The host calls init once, then
 * update and paint every frame with key and pointer events in between, and dispose when leaving. A
 * static state value picks play (0), pause menu (1), instructions (2) or quit confirmation (3),
 * and both input and painting branch on it. When tutorialMode is set, the opponent is a static
 * image and bounces feed a five-try tutorial counter instead of the score.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.core.Keys;
import sk.minotra.core.Rect;
import sk.minotra.core.Util;
import sk.minotra.screen.GameListener;
import sk.minotra.text.TextBox;

/**
 * The public methods are the frame and input callbacks; all match state lives in fields. Several
 * fields are static (state, menuIndex, the tutorial counters, serving), so they are shared by all
 * instances and reachable through showMenu.
 */
public final class TennisGame implements GameListener {

	/**
	 * Repainted at the end of every update.
	 */
	private GameCanvas canvas;

	/**
	 * Sentinel meaning "unset", compared with == throughout. It marks no ball in play (ballX,
	 * ballAngle), no landing found yet (landX, landY), no highlighted menu row, no drag in
	 * progress and no match winner. It must stay outside every real coordinate and angle range.
	 */
	private static int NO_VALUE = -9999;

	/**
	 * Screen mode read by update, paint and the input handlers: 0 play, 1 pause menu, 2
	 * instructions text, 3 quit confirmation with two rows.
	 */
	private static int state = 0;
	/**
	 * Highlighted row of the pause or confirmation menu. On touch screens showMenu leaves it at
	 * NO_VALUE, so no row is highlighted until a finger lands on one.
	 */
	private static int menuIndex = NO_VALUE;

	/**
	 * True from 6-6 games in a set until the tie break ends; awardPoint then counts raw points in
	 * gameScore instead of 0/15/30/40 steps.
	 */
	private boolean tieBreak = false;

	/**
	 * ballX and ballY are the screen position of the ball's ground point and ballZ is its height;
	 * the ball is drawn at ballY - ballZ (getBallBottomY).
	 */
	private int ballX = 0;
	private int ballY = 0;
	private int ballZ = 0;
	/**
	 * Replaced in init by the ball sprite's width. Half of it is subtracted from every computed
	 * position so the ball is centred on its trajectory point.
	 */
	private int ballSize = 4;
	/**
	 * Forward speed in sixteenths of a trajectory step per frame. Each bounce halves it. It is
	 * zero during a serve toss, which also turns off bounce detection, because a landing requires
	 * it to be non-zero.
	 */
	private int ballVzDelta = 0;
	/**
	 * Leftover sixteenths of forward motion, carried between frames so fractional speeds still add
	 * up.
	 */
	private int ballVz = 0;
	/**
	 * Vertical speed, lowered by gravityStep every frame and flipped by a bounce; ballVyDelta is
	 * the matching sixteenths accumulator that feeds ballZ.
	 */
	private int ballVy = 0;
	private int ballVyDelta = 0;
	private int gravityStep = 4;
	/**
	 * Distance travelled from originX/originY along ballAngle, in the units that GameData.offsetX
	 * and offsetY take.
	 */
	private int trajectoryIndex = 0;
	/**
	 * Launch point of the current shot; every stroke moves it to the hitter and restarts
	 * trajectoryIndex at zero.
	 */
	private int originX = 0;
	private int originY = 0;

	/**
	 * Covers the whole screen. It is the on-screen test in the speed search and ends a tutorial
	 * rally once the ball bounces outside it.
	 */
	private Rect screenBounds;
	/**
	 * A full-width strip just above the far court, one sixth of that court's height. Tutorial
	 * balls are fed from its lower edge, and the static opponent image sits there.
	 */
	private Rect enemyArea;
	/**
	 * Service boxes. The two serve areas are the left and right halves of a strip at the near end
	 * of the far court; the two bounce areas are the halves of a strip at the far end of the near
	 * court. getStrokeSpeed picks one of them from serveSide and receiveSide.
	 */
	private Rect playerServeArea;
	private Rect playerBounceArea;
	private Rect enemyServeArea;
	private Rect enemyBounceArea;
	/**
	 * Target rect of the last stroke; updateBallPhysics calls a first bounce outside it out or a
	 * fault.
	 */
	private Rect currentArea = new Rect(0, 0, 0, 0);

	/**
	 * Flight direction of the ball in degrees, whichever sprite struck it; NO_VALUE while no ball
	 * is in play.
	 */
	private int ballAngle = 90;
	/**
	 * Aim for the next stroke of the side 0 sprite (playerAngle) and of the side 1 sprite
	 * (altAngle); a stroke copies one of them into ballAngle.
	 */
	private int playerAngle = 90;
	private int altAngle = 90;
	/**
	 * Vertical launch speeds for drives and lobs, set per resolution in init and doubled on touch
	 * screens before the landing tables are built.
	 */
	private int hitSpeed = 0;
	private int lobSpeed = 0;
	/**
	 * Launch height given to ballZ by most strokes; serves and the simulated lobs start at half of
	 * it.
	 */
	private int launchHeight = 35;

	/**
	 * Games per set: row 0 is the opponent, row 1 the player, one column per set. resetScore
	 * resizes it to GameData.setCount.
	 */
	private int[][] setScores = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	private char[][] menuItems;
	private char[][] yesNoItems;
	/**
	 * Points in the current game as indexes into pointNames: index 0 is the server and index 1 the
	 * receiver. During a tie break index 0 is the player and index 1 the opponent.
	 */
	private int[] gameScore = {0, 0};
	/**
	 * Index 4 is shown while one side holds the advantage; awardPoint never lets both sides reach
	 * 4.
	 */
	private String[] pointNames = {"0", "15", "30", "40", "AD"};
	private String playerName = "W.WING";
	private String[] enemyNames = {"L.LOAN", "R.ODICK", "R.LAVE", "J.COLE", "R.FEVER", "T.BOOK", "R.ADEL", "J.CON", "Y.HUA",
			"D.FERR", "D.JUAN", "F.BERT", "E.REY", "S.EUL", "K.NISH", "R.GAS", "D.GOFF", "A.MILIC", "N.DJOVAK",
			"S.BOLEL", "D.BAND", "M.CHARD", "B.TRUNG", "F.DASCO"};

	/**
	 * Tutorial page shown by showTutorialText: 0 to 3 for the four drills and 4 for the closing
	 * page. It advances when the current drill's counter reaches 5.
	 */
	public static int tutorialStep = 0;
	private static char[] tutorialTitle;
	private static char[] resultText;
	private static String[] tutorialTexts;
	private TextBox textBox;
	public static boolean tutorialMode = false;
	private static boolean tutorialActive = false;
	/**
	 * Successful tries per tutorial drill: good serves, returns, aimed returns and lobs;
	 * enemyHitCount counts every serve hit in tutorial mode.
	 */
	private static int serveCount = 0;
	private static int returnCount = 0;
	private static int aimCount = 0;
	private static int lobCount = 0;
	private static int enemyHitCount = 0;
	/**
	 * Frames left before the next tutorial ball is fed; while it is non-zero the ball is not
	 * painted.
	 */
	private static int tutorialDelay = 0;
	/**
	 * Set by an aim input or a lob input during a tutorial rally
	 * and cleared after every bounce, so the aiming and lobbing drills count only a bounce that
	 * follows such input.
	 */
	private static boolean aimInput = false;
	private static boolean lobInput = false;

	private boolean showingIntro = false;
	/**
	 * True when the side 0 sprite must strike next. Side 0 strokes are accepted only while it is
	 * true and side 1 strokes only while it is false; each stroke flips it.
	 */
	private boolean playerTurn = true;
	/**
	 * Bounces since the last stroke: the first is judged against currentArea and the second ends
	 * the point.
	 */
	private int bounceCount = 0;
	public static Sprite courtSprite;
	private Image courtImage;
	private Player playerSprite;
	private Player enemySprite;
	/**
	 * Serve meter position. It is NO_VALUE until the meter starts, and keyReleased uses that to
	 * tell the first action press from the second.
	 */
	private int spinTimer = NO_VALUE;

	/**
	 * Per-resolution layout values set in init. The gaps place the sprites relative to their
	 * courts, the area heights size the service boxes, and the net, crowd and score offsets place
	 * court decorations relative to the camera.
	 */
	private int playerGapY = 0;
	private int enemyHitHeight = 0;
	private int playerHitHeight = 0;
	private int enemyGapY = 0;
	private int serveAreaHeight = 0;
	private int bounceAreaHeight = 0;
	private int courtImageX = 0;
	private int netPostX = 0;
	private int netPostY = 0;
	private int netPostSpread = 0;
	private int netPostY2 = 0;
	private int scoreY = 0;
	private int crowdX1 = 0;
	private int crowdY1 = 0;
	private int crowdX2 = 0;
	private int crowdY2 = 0;
	private int crowdX3 = 0;
	private int crowdY3 = 0;
	private int crowdX4 = 0;
	private int crowdY4 = 0;
	private int margin = 0;
	private int messageOffsetY = 0;

	/**
	 * Per-resolution value; init passes 1.5 times it to the player's setSpeed.
	 */
	public static int walkSpeed = 0;
	public static int baseDelay = 0;

	/**
	 * Reach rect size used for the hit areas, and each sprite's court rect, all set per resolution
	 * in init.
	 */
	private int reachWidth;
	private int reachHeight;
	private int horizonOffset;
	private int playerFrameX;
	private int playerBoxX;
	private int playerBoxY;
	private int playerBoxW;
	private int playerBoxH;
	private int enemyBoxX;
	private int enemyBoxY;
	private int enemyBoxW;
	private int enemyBoxH;

	/**
	 * Vertical translation applied while painting the court layers; it is also added to the ball's
	 * y in the on-screen test of getStrokeSpeed.
	 */
	private static int courtOffsetY = 0;
	/**
	 * Forward speed of the balls fed to the player in the tutorial return drills.
	 */
	private int serveVz = 350;
	public static int maxPlayerY = 700;

	private String[] roundNames = {GameCanvas.strings.get("QUALIFICATION"), GameCanvas.strings.get("QUARTERFINAL"),
			GameCanvas.strings.get("SEMIFINAL"), GameCanvas.strings.get("FINAL")};

	/**
	 * Ground point where stepBall last detected a landing. computeTrajectories sets both to
	 * NO_VALUE before each simulated shot and steps until they change.
	 */
	private int landX = NO_VALUE;
	private int landY = NO_VALUE;

	/**
	 * Landing tables filled by computeTrajectories. For each launch speed that still lands on
	 * screen they hold the trajectory index at landing (the Indexes arrays) and the speed itself
	 * (the Values arrays), ordered by increasing speed.
	 */
	private int[] driveIndexes;
	private int[] driveValues;
	private int[] lobIndexes;
	private int[] lobValues;
	private int[] serveIndexes;
	private int[] serveValues;

	/**
	 * Shot kinds passed to getStrokeSpeed: shotDrive selects the drive tables, shotServe the
	 * serve-box tables, and shotLob the high-arc tables.
	 */
	private int shotLob = 0;
	private int shotServe = 1;
	private int shotDrive = 2;

	/**
	 * Tie-break points since the last change of server. It starts at 1, so the first change comes
	 * after one point and later changes after every two.
	 */
	private static int tieBreakCount = 0;
	private int currentSet = 0;
	private int frameCount = 0;
	/**
	 * Meter step per frame; its sign flips at 0 and 150 so spinTimer sweeps back and forth.
	 */
	private int spinStep = 15;
	/**
	 * Serve power adjustment: from -5 to 5 for the player (read off the meter) or a value from
	 * Util.randomSigned for the opponent. serveFromSprite uses it and sets it back to 0.
	 */
	private int servePower = 0;
	/**
	 * Frames during which an action press is not required. It is re-armed every frame while a
	 * requested swing waits for the ball to come into reach.
	 */
	private int swingCooldown = 0;
	/**
	 * Lob requested by the player's input for the next side 0 stroke; getStrokeSpeed clears it.
	 */
	private boolean lobPending = false;
	/**
	 * Frames until the opponent tosses for its serve; when it reaches 10 it also hides the score
	 * card.
	 */
	private int enemyServeTimer = 0;
	/**
	 * Angle limits recomputed each frame: from the player to the outer corners of the far service
	 * boxes, and from the opponent to the far corners of the near boxes. adjustAngle and the
	 * opponent's strokes clamp aims to them.
	 */
	private int playerLeftAngle;
	private int playerRightAngle;
	private int enemyLeftAngle;
	private int enemyRightAngle;
	/**
	 * The large score card is showing in the middle of the screen; while it is, the summary banner
	 * slides in.
	 */
	private boolean pointBannerShown = false;
	private int crowdFrame = 0;
	private int titleYLimitA;
	private int titleYLimitB;
	private boolean noBackdrop = false;
	private int courtW;
	private int courtH;
	private int backdropH;
	private int backdropH2;
	private int enemyDelay;
	/**
	 * Set by getStrokeSpeed when the last stroke was a serve into a service box, so a bad first
	 * bounce counts as a fault rather than out.
	 */
	private boolean isServeShot;
	/**
	 * Faults by the current server. The second one gives the point away; awardPoint clears it.
	 */
	private int faultCount;
	private int rallyCount;
	/**
	 * Both hold 1. nearSide is compared with serveSide and passed to awardPoint as the opponent;
	 * farSide is the second value receiveSide alternates with.
	 */
	private int farSide;
	private boolean spinActive;
	/**
	 * Ball positions a few steps ahead, refilled every frame by updateBallPhysics; the stroke
	 * choosers count how many fall in the forehand or backhand rect.
	 */
	private int[] ballXs;
	private int[] ballYs;
	/**
	 * Set once a first bounce was out or a fault. It blocks every return stroke and makes the
	 * second bounce start the next serve.
	 */
	private boolean faultPending;
	/**
	 * NO_VALUE while the match runs, then 0 when the player won or nearSide when the opponent won.
	 * Any other value shows the result panel and stops ball physics.
	 */
	private int matchWinner;
	public static boolean serving = false;
	/**
	 * serveSide is who serves (0 player, 1 opponent); receiveSide is which half of the court the
	 * serve must land in (0 or farSide).
	 */
	private int serveSide;
	private int rallySide;
	private int nearSide;
	private int receiveSide;
	/**
	 * How far the summary banner has slid up from below the bottom edge; bannerSpeed doubles every
	 * frame while it slides in.
	 */
	private int bannerY;
	private int bannerSpeed;
	private int ballWidth;
	private int dotHeight;
	private int dotWidth;
	private int bannerX;
	private int bannerTop;
	private int bannerWidth;
	private int bannerHeight;
	private char[] scoreText;
	private int messageTimer;
	private char[] messageText;
	private Font messageFont;
	private Rect textRect;
	private boolean softKeyRight;
	private boolean softKeyLeft;
	private int textScroll;
	private int boxWidth;
	private int boxHeight;
	private int boxY;
	private int boxWidth2;
	private int menuTop;
	private int itemHeight;
	private int pointerX;
	private int pointerY;
	/**
	 * Pointer movement summed since the press; set to NO_VALUE once handleDrag has used the
	 * gesture.
	 */
	private int dragDx;
	private int dragDy;
	/**
	 * Stays true until the pointer has moved more than a tenth of the screen width, so that the
	 * release counts as a tap that walks the player.
	 */
	private boolean tapCandidate;

	private static int[] angleTable;

	static {
		GameData.cosTable = new int[]{1024, 1023, 1023, 1022, 1021, 1020, 1018, 1016, 1014, 1011, 1008, 1005, 1001, 997, 993, 989, 984,
				979, 973, 968, 962, 955, 949, 942, 935, 928, 920, 912, 904, 895, 886, 877, 868, 858, 848, 838, 828, 817,
				806, 795, 784, 772, 760, 748, 736, 724, 711, 698, 685, 671, 658, 644, 630, 616, 601, 587, 572, 557, 542,
				527, 512, 496, 480, 464, 448, 432, 416, 400, 383, 366, 350, 333, 316, 299, 282, 265, 247, 230, 212, 195,
				177, 160, 142, 124, 107, 89, 71, 53, 35, 17, 0};
		// arctan lookup in degrees, indexed by (short side * 45 / long side)
		angleTable = new int[]{0, 1, 2, 3, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29,
				30, 30, 31, 32, 33, 34, 35, 36, 37, 37, 38, 39, 40, 40, 41, 42, 43, 43, 44, 45};
	}

	/**
	 * Sets field defaults only. Everything that needs resources or the screen size is done in
	 * init, which must run before update or paint.
	 */
	public TennisGame(GameCanvas canvas) {
		courtW = 0;
		courtH = 0;
		backdropH = 0;
		backdropH2 = 0;
		enemyDelay = 0;
		isServeShot = false;
		faultCount = 0;
		rallyCount = 0;
		farSide = 1;
		spinActive = false;
		ballXs = new int[5];
		ballYs = new int[5];
		faultPending = false;
		matchWinner = NO_VALUE;
		serveSide = 0;
		rallySide = 0;
		nearSide = 1;
		receiveSide = 0;
		bannerY = 0;
		bannerSpeed = 0;
		scoreText = null;
		messageTimer = 0;
		messageText = null;
		// Small plain system font, used for the score card.
		messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textRect = new Rect(0, 0, 0, 0);
		softKeyRight = false;
		softKeyLeft = false;
		textScroll = 0;
		boxWidth = 0;
		boxHeight = 0;
		boxY = 0;
		boxWidth2 = 0;
		menuTop = 0;
		itemHeight = 0;
		pointerX = NO_VALUE;
		pointerY = NO_VALUE;
		dragDx = NO_VALUE;
		dragDy = NO_VALUE;
		tapCandidate = false;
		this.canvas = canvas;
	}

	/**
	 * Advances a simulated ball by one frame with the same arithmetic as updateBallPhysics, but
	 * without bounces, scoring or sprite reactions. It records landX/landY on the first frame the
	 * ball reaches the ground while moving forward.
	 */
	private void stepBall() {
		// Forward motion slows while the ball is high: half of ballZ is taken off the speed, and
		// only whole sixteenths move trajectoryIndex. Example: speed 40 at height 35 with no carry
		// gives 40 - 17 = 23, so the index grows by 1 and 7 is carried.
		ballVz = ballVz + ballVzDelta - (ballZ >> 1);
		trajectoryIndex += (ballVz >> 4);
		ballVz = ballVz % 16;

		ballX = originX + GameData.offsetX(ballAngle, trajectoryIndex) - (ballSize >> 1);
		ballY = originY - GameData.offsetY(ballAngle, trajectoryIndex) - (ballSize >> 1);

		// Height uses the same fixed-point scheme. From ballVy 14: the first frame gives ballVy 10
		// and accumulator 10, so no height change; the second gives ballVy 6 and accumulator 16,
		// so ballZ rises by 1.
		ballVy = ballVy - gravityStep;
		ballVyDelta += ballVy;
		ballZ += (ballVyDelta >> 4);
		ballVyDelta = ballVyDelta % 16;

		// A toss has ballVzDelta 0, so it never registers as a landing.
		if (ballZ <= 0 && ballVzDelta != 0) {
			landX = ballX;
			landY = ballY;
		}
	}

	/**
	 * Sets up a simulated drive from the origin at launchHeight; used only by
	 * computeTrajectories.
	 */
	private void driveBall(int vZ, int vY) {
		resetBallMotion();
		originY = 0;
		originX = 0;
		ballY = 0;
		ballX = 0;
		ballVzDelta = vZ;
		trajectoryIndex = 0;
		ballZ = launchHeight;
		ballVy = vY;

		// In stepBall the index reached at landing does not depend on the angle, so tables built
		// at 270 degrees serve any direction; the angle only decides where landY falls for the
		// on-screen cut-off.
		ballAngle = 270;
	}

	/**
	 * Like driveBall, but starts at half the launch height, as serveFromSprite does for a real
	 * serve.
	 */
	private void serveBall(int vZ, int vY) {
		resetBallMotion();
		originY = 0;
		originX = 0;
		ballY = 0;
		ballX = 0;
		ballVzDelta = vZ;
		trajectoryIndex = 0;
		ballZ = launchHeight >> 1;
		ballVy = vY;

		ballAngle = 270;
	}

	// compute the speeds that keep the ball on the screen for a hit, a lob and a fast hit
	private void computeTrajectories() {
		// Each table is built in two passes over speeds 10, 20, 30 and so on. The first pass
		// counts how many simulated shots still land with landY inside the screen height; the
		// second allocates arrays of that size and stores each landing index and speed. Both stop
		// at the first shot landing below the screen, so driveValues[i] is 10 * (i + 1). The ball
		// fields are overwritten, so callers clear the ball afterwards.
		int vZ;
		int i;

		landX = NO_VALUE;
		landY = NO_VALUE;
		// Counting pass for the drive tables, at vertical speed hitSpeed.
		for (i = 0, vZ = 10;; vZ += 10) {
			driveBall(vZ, hitSpeed);
			while (landX == NO_VALUE) {
				stepBall();
			}
			if (landY > GameCanvas.height) break;
			landX = NO_VALUE;
			landY = NO_VALUE;
			i++;
		}
		driveIndexes = new int[i];
		driveValues = new int[i];
		landX = NO_VALUE;
		landY = NO_VALUE;
		// Filling pass. It repeats the counting pass's simulations exactly, so it stops at the
		// same speed and fills every slot.
		for (i = 0, vZ = 10;; vZ += 10) {
			driveBall(vZ, hitSpeed);
			while (landX == NO_VALUE) {
				stepBall();
			}
			if (landY > GameCanvas.height) break;
			driveIndexes[i] = trajectoryIndex;
			driveValues[i] = vZ;
			landX = NO_VALUE;
			landY = NO_VALUE;
			i++;
		}

		landX = NO_VALUE;
		landY = NO_VALUE;
		// Tables at lobSpeed from half height, used for serves (shotServe).
		for (i = 0, vZ = 10;; vZ += 10) {
			serveBall(vZ, lobSpeed);
			while (landX == NO_VALUE) {
				stepBall();
			}
			if (landY > GameCanvas.height) break;
			landX = NO_VALUE;
			landY = NO_VALUE;
			i++;
		}
		serveIndexes = new int[i];
		serveValues = new int[i];
		landX = NO_VALUE;
		landY = NO_VALUE;
		for (i = 0, vZ = 10;; vZ += 10) {
			serveBall(vZ, lobSpeed);
			while (landX == NO_VALUE) {
				stepBall();
			}
			if (landY > GameCanvas.height) break;
			serveIndexes[i] = trajectoryIndex;
			serveValues[i] = vZ;
			landX = NO_VALUE;
			landY = NO_VALUE;
			i++;
		}

		landX = NO_VALUE;
		landY = NO_VALUE;
		// High-arc tables at twice hitSpeed, used by shotLob. hitByPlayer launches lobs with the
		// same doubled vertical speed, so the tables match the real flight.
		for (i = 0, vZ = 10;; vZ += 10) {
			driveBall(vZ, hitSpeed << 1);
			while (landX == NO_VALUE) {
				stepBall();
			}
			if (landY > GameCanvas.height) break;
			landX = NO_VALUE;
			landY = NO_VALUE;
			i++;
		}
		lobIndexes = new int[i];
		lobValues = new int[i];
		landX = NO_VALUE;
		landY = NO_VALUE;
		for (i = 0, vZ = 10;; vZ += 10) {
			driveBall(vZ, hitSpeed << 1);
			while (landX == NO_VALUE) {
				stepBall();
			}
			// The last table is complete, so the method ends here.
			if (landY > GameCanvas.height) return;
			lobIndexes[i] = trajectoryIndex;
			lobValues[i] = vZ;
			landX = NO_VALUE;
			landY = NO_VALUE;
			i++;
		}
	}

	/**
	 * Returns the forward speed that makes the current shot land inside its target rect. It walks
	 * trajectory indexes from originX/originY along ballAngle until the path has entered the
	 * target and left it again. It then takes the first table entry whose landing index lies
	 * beyond that exit and steps back diff entries, so the landing falls inside the rect. Callers
	 * must set the origin and ballAngle first; the chosen rect becomes currentArea for the bounce
	 * check.
	 */
	private int getStrokeSpeed(int shotType, Player sprite) {
		isServeShot = false;
		int[] indexes = new int[2];
		int[] speeds = new int[2];
		Rect area = new Rect(0, 0, 0, 0);

		// A pending lob by the side 0 sprite turns any shot except a serve into shotLob, which
		// uses the high-arc tables; the flag is used up here.
		if (lobPending && sprite.getSide() == 0) {
			if (shotType != shotServe) {
				shotType = shotLob;
			}
			lobPending = false;
		}

		// Drives aim at the whole court of the sprite on the other side.
		if (shotType == shotDrive) {
			indexes = driveIndexes;
			speeds = driveValues;
			if (sprite.getSide() == 1) {
				area = playerSprite.getCourtArea();
			} else {
				area = enemySprite.getCourtArea();
			}
		} else if (shotType == shotLob) {
			indexes = lobIndexes;
			speeds = lobValues;
			if (sprite.getSide() == 1) {
				area = new Rect(playerBounceArea.x, playerBounceArea.y, playerBounceArea.width << 1, playerBounceArea.height);
			} else {
				area = new Rect(playerServeArea.x, playerServeArea.y, playerServeArea.width << 1, playerServeArea.height);
			}
		} else if (shotType == shotServe) {
			isServeShot = true;
			indexes = serveIndexes;
			speeds = serveValues;
			if (serveSide == 0 && receiveSide == 0) {
				area = playerServeArea;
			} else if (serveSide == 0 && receiveSide == farSide) {
				area = enemyServeArea;
			} else if (serveSide == nearSide && receiveSide == 0) {
				area = playerBounceArea;
			} else if (serveSide == nearSide && receiveSide == farSide) {
				area = enemyBounceArea;
			}
		}
		currentArea = area;

		int i = 0;
		boolean found = false;
		// Entries to step back from the first table entry that lands past the exit: 4 normally, 1
		// for high arcs. Example: exit at index 60 with serveIndexes {12, 25, 39, 54, 70, ...}
		// gives j = 4, so serveValues[0] = 10 is returned.
		int diff = 4;
		if (shotType == shotLob) diff = 1;
		// search for the speed whose trajectory leaves the target area
		while (true) {
			// Candidate point at step i, computed the same way stepBall places the ball.
			int x = originX + GameData.offsetX(ballAngle, i) - (ballSize >> 1);
			int y = originY - GameData.offsetY(ballAngle, i) - (ballSize >> 1);

			if (area.contains(x, y)) {
				found = true;
			} else {
				// The path has crossed the rect and just left it; i is the first index beyond it.
				if (!area.contains(x, y) && found) {
					for (int j = 0; j < indexes.length; j++) {
						if (indexes[j] > i) {
							if (sprite.getSide() == 0 && shotType != shotServe) {
								// For a side 0 stroke that is not a serve, the opponent is sent to
								// where the ball will pass 4 steps beyond the target rect.
								positionPlayers(originX + GameData.offsetX(ballAngle, i + 4) - (ballSize >> 1),
										originY - GameData.offsetY(ballAngle, i + 4) - (ballSize >> 1));
							}
							return speeds[j - diff];
						}
					}
					if (sprite.getSide() == 0 && shotType != shotServe) {
						positionPlayers(originX + GameData.offsetX(ballAngle, i + 4) - (ballSize >> 1),
								originY - GameData.offsetY(ballAngle, i + 4) - (ballSize >> 1));
					}
					// No table entry lands that far, so the second-fastest speed is used.
					return speeds[speeds.length - 2];
				}
				// Reached only before the rect was entered: the path left the screen (shifted by
				// courtOffsetY), so the second-fastest speed is used.
				if (!screenBounds.contains(x, y + courtOffsetY)) {
					return speeds[speeds.length - 2];
				}
			}
			i++;
		}
	}

	/**
	 * Records who serves and gives the first stroke to that side.
	 */
	private void setCurrentPlayer(int player) {
		serveSide = player;
		if (serveSide == 0) {
			playerTurn = true;
			return;
		}
		playerTurn = false;
	}

	/**
	 * Builds the whole match: texts, court art chosen by GameData.courtType, per-resolution
	 * constants, both sprites with their court and reach rects, the service boxes taken from those
	 * courts, the first serve positions, the landing tables and the menu layout. The order
	 * matters. The rects and speeds must exist before positionForServe and computeTrajectories use
	 * them, and resetBall must follow computeTrajectories because the simulation leaves values in
	 * the ball fields.
	 */
	public final void init() {
		resultText = GameCanvas.strings.get("YOU_WIN").toCharArray();
		tutorialTitle = GameCanvas.strings.get("TUTORIAL").toCharArray();

		menuItems = new char[][]{GameCanvas.strings.get("CONTINUE").toCharArray(), GameCanvas.strings.get("INSTRUCTIONS").toCharArray(),
				(GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get(GameCanvas.sound.isEnabled() ? "ON" : "OFF")).toCharArray(),
				GameCanvas.strings.get("MAIN_MENU").toCharArray()};
		yesNoItems = new char[][]{GameCanvas.strings.get("NO").toCharArray(), GameCanvas.strings.get("YES").toCharArray()};

		// Tutorial pages, whose wording follows GameCanvas.touch; the last page closes the
		// tutorial.
		if (tutorialMode) {
			if (!GameCanvas.touch) {
				tutorialTexts = new String[]{
						GameCanvas.strings.get("SERVING") + "\n\n" + GameCanvas.strings.get("SERVING_NOTOUCH"),
						GameCanvas.strings.get("HITTING") + "\n\n" + GameCanvas.strings.get("HITTING_NOTOUCH"),
						GameCanvas.strings.get("AIMING") + "\n\n" + GameCanvas.strings.get("AIMING_NOTOUCH"),
						GameCanvas.strings.get("LOBBING") + "\n\n" + GameCanvas.strings.get("LOBBING_NOTOUCH"),
						GameCanvas.strings.get("TUTORIAL_COMPLETE")};
			} else {
				tutorialTexts = new String[]{
						GameCanvas.strings.get("SERVING") + "\n\n" + GameCanvas.strings.get("SERVING_TOUCH"),
						GameCanvas.strings.get("HITTING") + "\n\n" + GameCanvas.strings.get("HITTING_TOUCH"),
						GameCanvas.strings.get("AIMING") + "\n\n" + GameCanvas.strings.get("AIMING_TOUCH"),
						GameCanvas.strings.get("LOBBING") + "\n\n" + GameCanvas.strings.get("LOBBING_TOUCH"),
						GameCanvas.strings.get("TUTORIAL_COMPLETE")};
			}
		}

		// Each court type pairs a court sprite slot with a court image slot.
		int courtIndex = 0;
		int imageIndex = 0;
		if (GameData.courtType == 0) {
			courtIndex = 5;
			imageIndex = 13;
		} else if (GameData.courtType == 1) {
			courtIndex = 6;
			imageIndex = 12;
		} else if (GameData.courtType == 2) {
			courtIndex = 8;
			imageIndex = 14;
		} else if (GameData.courtType == 3) {
			courtIndex = 7;
			imageIndex = 15;
		}

		// The old court sprite is dropped and garbage collection is requested before the new art
		// is loaded.
		courtSprite = null;
		System.gc();

		Resources.loadSprite(courtIndex);
		Resources.loadSprite(9);
		Resources.loadSprite(10);
		Resources.loadImage(imageIndex);

		courtSprite = Resources.sprites[courtIndex];
		courtImage = Resources.images[imageIndex];

		// Without the upper backdrop sprite, noBackdrop keeps the camera vertically fixed and both
		// backdrop heights stay 0.
		if (Resources.sprites[9] == null) {
			noBackdrop = true;
		} else {
			backdropH = Resources.sprites[9].getHeight();
			backdropH2 = Resources.sprites[10].getHeight();
		}

		// Fallback art if the chosen slots came back empty.
		if (courtImage == null) {
			Resources.loadImage(13);
			courtImage = Resources.images[13];
		}

		if (courtSprite == null) {
			Resources.loadSprite(8);
			courtSprite = Resources.sprites[8];
		}
		courtSprite.setFrame(0);
		courtW = courtSprite.getWidth();
		courtH = courtSprite.getHeight();

		// Layout constants for each supported screen width (and height, for 480-wide screens);
		// other sizes keep the field defaults. The crowd values offset the side crowd images from
		// the right screen edge.
		if (GameCanvas.width == 240) {
			reachWidth = 30;
			reachHeight = 40;
			horizonOffset = -20;
			playerFrameX = 185;
			playerBoxX = 52;
			playerBoxY = 175;
			playerBoxW = 135;
			playerBoxH = 113;
			enemyBoxX = 57;
			enemyBoxY = 71;
			enemyBoxW = 126;
			enemyBoxH = 103;
			hitSpeed = 14;
			lobSpeed = 10;
			launchHeight = 35;
			playerGapY = 20;
			// Heights below which a falling toss switches to the hitting animation: launchHeight for
			// the opponent, twice launchHeight for the player.
			enemyHitHeight = launchHeight;
			playerHitHeight = launchHeight << 1;
			enemyGapY = 5;
			serveAreaHeight = 56;
			bounceAreaHeight = 61;
			courtImageX = -26;
			baseDelay = 20;
			netPostX = -10;
			netPostY = -10;
			netPostSpread = 120;
			netPostY2 = 15;
			scoreY = 12;
			// crowd
			crowdX1 = 1;
			crowdY1 = 63;
			crowdX2 = 5;
			crowdY2 = 110;
			crowdX3 = 13;
			crowdY3 = 230;
			crowdX4 = 18;
			crowdY4 = 280;
			margin = 3;
			messageOffsetY = 35;
			walkSpeed = 200;
			if (GameCanvas.height == 260) {
				courtOffsetY = -40;
			}
			if (GameCanvas.touch) {
				serveVz = 250;
			} else {
				serveVz = 320;
			}
		} else if (GameCanvas.width == 320) {
			reachWidth = 30;
			reachHeight = 40;
			horizonOffset = -20;
			playerFrameX = 180;
			playerBoxX = 93;
			playerBoxY = 175;
			playerBoxW = 135;
			playerBoxH = 113;
			enemyBoxX = 96;
			enemyBoxY = 71;
			enemyBoxW = 126;
			enemyBoxH = 103;
			hitSpeed = 14;
			lobSpeed = 10;
			launchHeight = 35;
			playerGapY = 20;
			enemyHitHeight = launchHeight;
			playerHitHeight = launchHeight << 1;
			enemyGapY = 5;
			serveAreaHeight = 56;
			bounceAreaHeight = 61;
			courtImageX = 14;
			baseDelay = 20;
			netPostX = -50;
			netPostY = -10;
			netPostSpread = 120;
			netPostY2 = 15;
			scoreY = 12;
			// crowd
			crowdX1 = -39;
			crowdY1 = 63;
			crowdX2 = -35;
			crowdY2 = 110;
			crowdX3 = -27;
			crowdY3 = 230;
			crowdX4 = -22;
			crowdY4 = 280;
			margin = 3;
			messageOffsetY = 27;
			walkSpeed = 200;
			courtOffsetY = -60;
			serveVz = 250;
		} else if (GameCanvas.width == 176) {
			reachWidth = 22;
			reachHeight = 30;
			horizonOffset = -20;
			playerFrameX = 135;
			playerBoxX = 39;
			playerBoxY = 130;
			playerBoxW = 98;
			playerBoxH = 85;
			enemyBoxX = 42;
			enemyBoxY = 54;
			enemyBoxW = 92;
			enemyBoxH = 75;
			serveAreaHeight = 41;
			bounceAreaHeight = 46;
			hitSpeed = 14;
			lobSpeed = 10;
			launchHeight = 35;
			playerGapY = 8;
			enemyHitHeight = launchHeight;
			playerHitHeight = launchHeight << 1;
			enemyGapY = 5;
			courtImageX = -20;
			baseDelay = 20;
			netPostX = -10;
			netPostY = -10;
			netPostSpread = 120;
			netPostY2 = 15;
			scoreY = 12;
			// crowd
			crowdX1 = 1;
			crowdY1 = 55;
			crowdX2 = 5;
			crowdY2 = 90;
			crowdX3 = 13;
			crowdY3 = 170;
			crowdX4 = 18;
			crowdY4 = 210;
			margin = 3;
			messageOffsetY = 27;
			walkSpeed = 133;
			if (GameCanvas.height <= 208) {
				courtOffsetY = -25;
			} else {
				courtOffsetY = -20;
			}
			serveVz = 250;
		} else if (GameCanvas.width == 208) {
			reachWidth = 22;
			reachHeight = 30;
			horizonOffset = -20;
			playerFrameX = 135;
			playerBoxX = 55;
			playerBoxY = 130;
			playerBoxW = 98;
			playerBoxH = 85;
			enemyBoxX = 58;
			enemyBoxY = 54;
			enemyBoxW = 92;
			enemyBoxH = 75;
			serveAreaHeight = 41;
			bounceAreaHeight = 46;
			hitSpeed = 14;
			lobSpeed = 10;
			launchHeight = 35;
			playerGapY = 8;
			enemyHitHeight = launchHeight;
			playerHitHeight = launchHeight << 1;
			enemyGapY = 5;
			courtImageX = -20;
			baseDelay = 20;
			netPostX = -10;
			netPostY = -10;
			netPostSpread = 120;
			netPostY2 = 15;
			scoreY = 12;
			// crowd
			crowdX1 = 1;
			crowdY1 = 55;
			crowdX2 = 5;
			crowdY2 = 90;
			crowdX3 = 13;
			crowdY3 = 170;
			crowdX4 = 18;
			crowdY4 = 210;
			margin = 3;
			messageOffsetY = 27;
			walkSpeed = 133;
			courtOffsetY = -25;
			serveVz = 250;
		} else if (GameCanvas.width == 128) {
			reachWidth = 18;
			reachHeight = 25;
			horizonOffset = -10;
			playerFrameX = 95;
			playerBoxX = 28;
			playerBoxY = 97;
			playerBoxW = 70;
			playerBoxH = 60;
			enemyBoxX = 30;
			enemyBoxY = 39;
			enemyBoxW = 68;
			enemyBoxH = 48;
			serveAreaHeight = 24;
			bounceAreaHeight = 29;
			hitSpeed = 14;
			lobSpeed = 10;
			launchHeight = 35;
			playerGapY = 7;
			enemyHitHeight = launchHeight;
			playerHitHeight = launchHeight << 1;
			enemyGapY = 1;
			courtImageX = -20;
			baseDelay = 20;
			netPostX = -10;
			netPostY = -10;
			netPostSpread = 120;
			netPostY2 = 15;
			scoreY = 12;
			// crowd
			crowdX1 = 1;
			crowdY1 = 55;
			crowdX2 = 5;
			crowdY2 = 90;
			crowdX3 = 13;
			crowdY3 = 170;
			crowdX4 = 18;
			crowdY4 = 210;
			margin = 1;
			messageOffsetY = 27;
			walkSpeed = 100;
			courtOffsetY = -15;
			serveVz = 200;
		} else if (GameCanvas.width == 220) {
			reachWidth = 18;
			reachHeight = 25;
			horizonOffset = -10;
			playerFrameX = 95;
			playerBoxX = 74;
			playerBoxY = 97;
			playerBoxW = 70;
			playerBoxH = 60;
			enemyBoxX = 76;
			enemyBoxY = 39;
			enemyBoxW = 68;
			enemyBoxH = 48;
			serveAreaHeight = 24;
			bounceAreaHeight = 29;
			hitSpeed = 14;
			lobSpeed = 10;
			launchHeight = 35;
			playerGapY = 7;
			enemyHitHeight = launchHeight;
			playerHitHeight = launchHeight << 1;
			enemyGapY = 1;
			courtImageX = -20;
			baseDelay = 20;
			netPostX = -10;
			netPostY = -10;
			netPostSpread = 120;
			netPostY2 = 15;
			scoreY = 12;
			// crowd
			crowdX1 = 1;
			crowdY1 = 55;
			crowdX2 = 5;
			crowdY2 = 90;
			crowdX3 = 13;
			crowdY3 = 170;
			crowdX4 = 18;
			crowdY4 = 210;
			margin = 1;
			messageOffsetY = 27;
			walkSpeed = 100;
			courtOffsetY = -15;
			serveVz = 160;
		} else if (GameCanvas.width == 480 && GameCanvas.height > 360) {
			reachWidth = 45;
			reachHeight = 60;
			horizonOffset = -30;
			playerFrameX = 350;
			playerBoxX = 104;
			playerBoxY = 350;
			playerBoxW = 271;
			playerBoxH = 230;
			enemyBoxX = 114;
			enemyBoxY = 142;
			enemyBoxW = 252;
			enemyBoxH = 206;
			hitSpeed = 21;
			lobSpeed = 15;
			launchHeight = 47;
			playerGapY = 30;
			enemyHitHeight = launchHeight;
			playerHitHeight = launchHeight << 1;
			enemyGapY = 5;
			serveAreaHeight = 112;
			bounceAreaHeight = 122;
			courtImageX = -26;
			baseDelay = 20;
			netPostX = -10;
			netPostY = -10;
			netPostSpread = 240;
			netPostY2 = 30;
			scoreY = 24;
			// crowd
			crowdX1 = 1;
			crowdY1 = 126;
			crowdX2 = 5;
			crowdY2 = 220;
			crowdX3 = 13;
			crowdY3 = 460;
			crowdX4 = 18;
			crowdY4 = 560;
			margin = 3;
			messageOffsetY = 70;
			walkSpeed = 400;
			serveVz = 400;
		} else if (GameCanvas.width == 360) {
			reachWidth = 45;
			reachHeight = 60;
			horizonOffset = -30;
			playerFrameX = 265;
			playerBoxX = 78;
			playerBoxY = 265;
			playerBoxW = 205;
			playerBoxH = 170;
			enemyBoxX = 86;
			enemyBoxY = 107;
			enemyBoxW = 187;
			enemyBoxH = 160;
			hitSpeed = 21;
			lobSpeed = 15;
			launchHeight = 47;
			playerGapY = 30;
			enemyHitHeight = launchHeight;
			playerHitHeight = launchHeight << 1;
			enemyGapY = 5;
			serveAreaHeight = 86;
			bounceAreaHeight = 89;
			courtImageX = -26;
			baseDelay = 20;
			netPostX = -10;
			netPostY = -10;
			netPostSpread = 240;
			netPostY2 = 30;
			scoreY = 24;
			// crowd
			crowdX1 = 1;
			crowdY1 = 126;
			crowdX2 = 5;
			crowdY2 = 220;
			crowdX3 = 13;
			crowdY3 = 460;
			crowdX4 = 18;
			crowdY4 = 560;
			margin = 3;
			messageOffsetY = 52;
			walkSpeed = 280;
			serveVz = 300;
			if (GameCanvas.height == 400) {
				courtOffsetY = -55;
			}
		} else if (GameCanvas.width == 480 && (GameCanvas.height == 320 || GameCanvas.height == 360)) {
			reachWidth = 30;
			reachHeight = 40;
			horizonOffset = -20;
			playerFrameX = 185;
			playerBoxX = 172;
			playerBoxY = 175;
			playerBoxW = 135;
			playerBoxH = 113;
			enemyBoxX = 177;
			enemyBoxY = 71;
			enemyBoxW = 126;
			enemyBoxH = 103;
			hitSpeed = 14;
			lobSpeed = 10;
			launchHeight = 35;
			playerGapY = 20;
			enemyHitHeight = launchHeight;
			playerHitHeight = launchHeight << 1;
			enemyGapY = 5;
			serveAreaHeight = 56;
			bounceAreaHeight = 61;
			courtImageX = 94;
			baseDelay = 20;
			netPostX = -130;
			netPostY = -10;
			netPostSpread = 120;
			netPostY2 = 15;
			scoreY = 12;
			// crowd
			crowdX1 = -119;
			crowdY1 = 63;
			crowdX2 = -115;
			crowdY2 = 110;
			crowdX3 = -107;
			crowdY3 = 230;
			crowdX4 = -102;
			crowdY4 = 280;
			margin = 3;
			messageOffsetY = 35;
			walkSpeed = 200;
			courtOffsetY = 0;
			serveVz = 300;
		}

		// maxPlayerY is taken from the court sprite's height.
		if (courtSprite.getHeight() == 196) {
			maxPlayerY = 190;
		} else if (courtSprite.getHeight() == 268) {
			maxPlayerY = 270;
		} else if (courtSprite.getHeight() == 360) {
			maxPlayerY = 360;
		} else if (courtSprite.getHeight() == 540) {
			maxPlayerY = 550;
		} else if (courtSprite.getHeight() == 720) {
			maxPlayerY = 700;
		}

		// On touch screens both vertical launch speeds double before computeTrajectories builds
		// the tables from them.
		if (GameCanvas.touch) {
			hitSpeed <<= 1;
			lobSpeed <<= 1;
		}

		Resources.loadImages(new int[]{19, 22, 20, 21, 23, 24, 26, 27});
		Resources.loadSprites(new int[]{12});

		messageText = " 0/5 ".toCharArray();
		textBox = new TextBox(Resources.fonts[2]);
		textBox.setFont(Resources.fonts[2]);

		serveCount = 0;
		aimCount = 0;
		returnCount = 0;
		lobCount = 0;
		enemyHitCount = 0;

		Resources.loadImages(new int[]{16, 17, 18});
		Resources.loadSprites(new int[]{13});

		// The player starts at three quarters of the screen height. In tutorial mode the opponent
		// sprite is a plain placeholder, and a far-end image is painted instead.
		playerSprite = new Player("/tennis.anu", 10, 0);
		playerSprite.setStartPosition(GameCanvas.width, (GameCanvas.height >> 2) * 3);
		playerSprite.setSpeed(walkSpeed + (walkSpeed >> 1));

		if (tutorialMode) {
			Resources.loadImages(new int[]{3});
			enemySprite = new Player("/plain", 1, 1);
			enemySprite.reset();
			enemySprite.setStartPosition(GameCanvas.width, GameCanvas.height >> 2);
		} else {
			enemySprite = new Player("/tennis_enemy.anu", 1, 1);
			enemySprite.reset();
			enemySprite.setStartPosition(GameCanvas.width, GameCanvas.height >> 1);
		}

		// Starts in the walk-to-position phase; update begins the serve only once both sprites
		// have stopped.
		serving = true;

		// Championship matches outside tutorial mode open with the intro panel, which the left
		// soft key closes.
		if (!GameData.quickMatch && !tutorialMode) {
			showingIntro = true;
			showChampionshipIntro();
		}

		int reachW = reachWidth;
		int reachH = reachHeight;
		// The opponent's reach is four fifths of the player's, rounded down: reachW 30 gives (30 /
		// 5) << 2 = 24, so the opponent's reach rects are 48 wide against the player's 60.
		int halfPlayerWidth = reachW / 5 << 2;
		int halfPlayerHeight = reachH / 5 << 2;
		int horizontOffset = horizonOffset;

		screenBounds = new Rect(0, 0, GameCanvas.width, GameCanvas.height);

		// Hit rects relative to the player's position: forehand to the right, backhand to the
		// left, both above the feet. The reach rects are twice as large and decide when a swing
		// starts. With reachW 30, reachH 40 and horizonOffset -20, the forehand rect is (0, -60,
		// 30, 40).
		playerSprite.setCourtArea(playerBoxX, playerBoxY, playerBoxW, playerBoxH);
		playerSprite.setForehandArea(0, -reachH + horizontOffset, reachW, reachH);
		playerSprite.setBackhandArea(-reachW, -reachH + horizontOffset, reachW, reachH);
		playerSprite.setBackhandReach(-(reachW << 1), -(reachH << 1) + horizontOffset, reachW << 1, reachH << 1);
		playerSprite.setForehandReach(0, -(reachH << 1) + horizontOffset, reachW << 1, reachH << 1);

		enemySprite.setCourtArea(enemyBoxX, enemyBoxY, enemyBoxW, enemyBoxH);

		// The far service boxes share the near end of the far court. In the 240-wide layout
		// (opponent court 57, 71, 126, 103 and serveAreaHeight 56) they are (57, 118, 63, 56) and
		// (120, 118, 63, 56).
		playerServeArea = new Rect(enemySprite.getCourtArea().x,
				enemySprite.getCourtArea().y + enemySprite.getCourtArea().height - serveAreaHeight,
				enemySprite.getCourtArea().width >> 1, serveAreaHeight);
		enemyServeArea = new Rect(enemySprite.getCourtArea().x + (enemySprite.getCourtArea().width >> 1),
				enemySprite.getCourtArea().y + enemySprite.getCourtArea().height - serveAreaHeight,
				enemySprite.getCourtArea().width >> 1, serveAreaHeight);

		// Mirrored for the opponent: its forehand rect lies to the left, and both rects start at
		// horizonOffset and extend downward.
		enemySprite.setForehandArea(-reachW, horizontOffset, reachW, reachH);
		enemySprite.setBackhandArea(0, horizontOffset, reachW, reachH);
		enemySprite.setForehandReach(-(halfPlayerWidth << 1), horizontOffset, halfPlayerWidth << 1, halfPlayerHeight << 1);
		enemySprite.setBackhandReach(0, horizontOffset, halfPlayerWidth << 1, halfPlayerHeight << 1);

		// 240-wide example: 103 / 6 = 17, so the strip is (0, 54, 240, 17).
		enemyArea = new Rect(0, enemySprite.getCourtArea().y - enemySprite.getCourtArea().height / 6,
				GameCanvas.width, enemySprite.getCourtArea().height / 6);

		// The near service boxes take the far end of the near court: (52, 175, 67, 61) and (119,
		// 175, 67, 61) in the 240-wide layout.
		playerBounceArea = new Rect(playerSprite.getCourtArea().x, playerSprite.getCourtArea().y,
				playerSprite.getCourtArea().width >> 1, bounceAreaHeight);
		enemyBounceArea = new Rect(playerSprite.getCourtArea().x + (playerSprite.getCourtArea().width >> 1),
				playerSprite.getCourtArea().y, playerSprite.getCourtArea().width >> 1, bounceAreaHeight);

		// The player serves first, into half 0.
		setCurrentPlayer(0);
		positionForServe(0);

		ballX = playerSprite.getX();
		ballY = playerSprite.getY();
		originX = playerSprite.getX();
		originY = playerSprite.getY();

		// The ball size comes from the ball sprite, which is loaded above.
		ballSize = Resources.sprites[12].getWidth();

		resetScore();

		// score banner layout
		ballWidth = Resources.images[20].getWidth();
		dotHeight = Resources.images[20].getHeight();
		dotWidth = Resources.images[22].getWidth();
		bannerX = margin * 3;
		bannerTop = GameCanvas.height - margin * 6 - (dotHeight << 1);
		// Room for the ball icon plus one score column per set. With margin 3 and three sets: 3 *
		// 5 + ballWidth + 3 * dotWidth.
		bannerWidth = margin * (2 + GameData.setCount) + ballWidth + dotWidth * GameData.setCount;
		bannerHeight = margin * 3 + (dotHeight << 1);

		// computeTrajectories leaves simulated values in the ball fields; resetBall clears them
		// before the first serve.
		computeTrajectories();
		resetBall();

		matchWinner = NO_VALUE;
		state = 0;

		// Camera y limits that keep the upper and lower backdrops from scrolling past their own
		// height.
		if (Resources.sprites[9] != null) {
			titleYLimitA = Math.abs((GameCanvas.height >> 1) - (courtSprite.getHeight() >> 1)
					- Resources.sprites[9].getHeight());
			titleYLimitB = Math.abs((GameCanvas.height >> 1) - (courtSprite.getHeight() >> 1)
					- Resources.sprites[10].getHeight());
		}

		layoutMenu();

		tutorialDelay = 0;
	}

	/**
	 * Clears the games of every set and the current game and restarts at set 0. setScores is
	 * rebuilt with GameData.setCount columns, so a changed set count takes effect here.
	 */
	private void resetScore() {
		currentSet = 0;
		setScores = new int[2][GameData.setCount];
		for (int i = 0; i < GameData.setCount; i++) {
			setScores[0][i] = 0;
			setScores[1][i] = 0;
		}
		gameScore = new int[]{0, 0};
	}

	/**
	 * Frees every resource slot init may have loaded, including all four court sprite slots and
	 * both backdrops, and drops the sprite references before requesting garbage collection.
	 */
	public final void dispose() {
		Resources.freeSprites(new int[]{5, 7, 8, 6, 9, 10});
		Resources.freeImages(new int[]{16, 17, 18, 12, 13, 14, 15, 3});
		Resources.freeSprites(new int[]{13});
		Resources.freeImages(new int[]{19, 22, 20, 21, 23, 24, 26, 27});
		Resources.freeSprites(new int[]{12});

		courtSprite = null;
		courtImage = null;
		playerSprite = null;
		enemySprite = null;

		System.gc();
	}

	/**
	 * Picks the opponent's walking animation from its direction in degrees. The tests run in
	 * order, so 100 to 114 is caught by the 75-115 test first, and a direction outside 0..360,
	 * such as calculateAngle's -300, matches nothing and leaves 1. Skipped in tutorial mode, while
	 * a reaction delay runs, and during serve animations 7 and 8.
	 */
	private void updateEnemyFrame() {
		if (!tutorialMode && enemyDelay == 0 && enemySprite.getAnimation() != 7 && enemySprite.getAnimation() != 8) {
			int ang = 1;
			int eA;
			if ((eA = enemySprite.getDirection()) > 255 && eA < 285) {
				ang = 3;
			} else if (eA > 75 && eA < 115) {
				ang = 4;
			} else if (eA >= 100 && eA <= 260) {
				ang = 0;
			} else if ((eA >= 280 && eA <= 360) || (eA >= 0 && eA <= 80)) {
				ang = 2;
			}
			if (ang != enemySprite.getAnimation()) {
				enemySprite.setAnimation(ang);
			}
		}
	}

	/**
	 * Same direction ranges as updateEnemyFrame, mapped to the player's animations, with 0 when
	 * nothing matches. A changed animation restarts at frame 0.
	 */
	private void updatePlayerFrame() {
		int ang = 0;
		int eA;
		if ((eA = playerSprite.getDirection()) > 255 && eA < 285) {
			ang = 1;
		} else if (eA > 75 && eA < 115) {
			ang = 2;
		} else if (eA >= 100 && eA <= 260) {
			ang = 7;
		} else if ((eA >= 280 && eA <= 360) || (eA >= 0 && eA <= 80)) {
			ang = 8;
		}
		if (ang != playerSprite.getAnimation()) {
			playerSprite.setAnimation(ang);
			playerSprite.setFrame(0);
		}
	}

	/**
	 * Puts the ball and the launch point on the sprite, ready for a toss.
	 */
	private void placeBallAt(Player sprite) {
		ballX = sprite.getX();
		ballY = sprite.getY();
		originX = ballX;
		originY = ballY;
	}

	/**
	 * Runs one frame. In state 2 it scrolls the instructions. In state 0 it feeds tutorial balls,
	 * turns input into the player's animation and aim, lets both sprites strike during their hit
	 * frames, and runs the opponent, serve meter, serve start, keyboard walking, ball physics,
	 * camera, crowd and banner. Other states only repaint.
	 */
	public final void update() {
		if (state == 2) {
			if (Keys.isPressed(1)) {
				textScroll -= 4;
			} else if (Keys.isPressed(2)) {
				textScroll += 4;
			}
			clampScroll();
		} else if (state == 0) {
			// In tutorial mode the text panel scrolls with actions 1 and 2, but only when the text
			// is taller than the panel.
			if (tutorialMode) {
				if (tutorialActive) {
					int boxH = Resources.images[7].getHeight() * 5;
					if (textBox.getTextHeight() > boxH - (MenuScreen.padding << 1) && tutorialActive) {
						if (Keys.isPressed(1)) {
							textScroll -= 4;
						} else if (Keys.isPressed(2)) {
							textScroll += 4;
						}
						clampScroll();
					}
				}
				// The pre-decrement feeds the ball on the frame tutorialDelay reaches 0, 20 frames
				// after a return drill's walk to position ends.
				if ((tutorialStep == 1 || tutorialStep == 2 || tutorialStep == 3) && !tutorialActive && tutorialDelay > 0
						&& --tutorialDelay == 0) {
					// feed a ball from the far side to the player
					ballX = GameCanvas.width >> 1;
					ballY = GameData.cameraY + enemyArea.y + enemyArea.height;
					originX = ballX;
					originY = ballY;
					ballX = originX;
					ballY = originY;
					// Launched like a drive at serveVz, turned around to fly toward the player,
					// and the stroke is given to the player.
					ballVzDelta = serveVz;
					trajectoryIndex = 0;
					ballZ = launchHeight;
					ballVy = hitSpeed;
					ballAngle = (ballAngle + 180) % 360;
					playerTurn = true;
				}
			}
			if (!tutorialActive) {
				// frameCount paces the crowd animation; messageTimer counts down the text box at
				// the top.
				frameCount++;
				if (messageTimer > 0) {
					messageTimer--;
				}
				// The aim limits are recomputed every frame because both sprites move.
				playerLeftAngle = calculateAngle(playerServeArea.y - playerSprite.getY(), playerServeArea.x - playerSprite.getX());
				playerRightAngle = calculateAngle(enemyServeArea.y - playerSprite.getY(),
						enemyServeArea.x + enemyServeArea.width - playerSprite.getX());
				enemyLeftAngle = calculateAngle(playerBounceArea.y + playerBounceArea.height - enemySprite.getY(),
						playerBounceArea.x - enemySprite.getX());
				enemyRightAngle = calculateAngle(playerBounceArea.y + playerBounceArea.height - enemySprite.getY(),
						enemyBounceArea.x + enemyBounceArea.width - enemySprite.getX());

				// player input
				if (swingCooldown > 0) {
					swingCooldown--;
				}
				// Input is ignored during animations 4, 9 and 10 (serve toss, serve hit, ready to
				// serve) and while the players walk to their serve spots.
				if (playerSprite.getAnimation() != 4 && playerSprite.getAnimation() != 10 && playerSprite.getAnimation() != 9
						&& !serving) {
					// With no direction key, the animation falls back to 0, except that a touch
					// player who is walking keeps the current one.
					int current = playerSprite.getAnimation();
					int next = 0;
					if (GameCanvas.touch && playerSprite.getDirection() != Player.NONE) {
						next = current;
					}
					// Key groups: action 3 or KEY_NUM1/KEY_NUM7 (codes 49, 55) is left, action 4
					// or KEY_NUM3/KEY_NUM9 (51, 57) is right; with neither, actions 1 and 2 choose
					// the up and down animations.
					if (!Keys.isPressed(3) && !Keys.isKeyDown(49) && !Keys.isKeyDown(55)) {
						if (!Keys.isPressed(4) && !Keys.isKeyDown(51) && !Keys.isKeyDown(57)) {
							// Up selects animation 1 unless a swing (3, 5, 11, 12, 13) is running.
							if (Keys.isPressed(1)) {
								if (current != 5 && current != 3) {
									if (current != 11 && current != 12 && current != 13) {
										next = 1;
									} else {
										next = current;
									}
								} else {
									next = current;
								}
							} else if (Keys.isPressed(2)) {
								// Down selects 6 when the ball is already in forehand reach on the
								// player's turn, and 2 otherwise.
								if (current != 5 && current != 3) {
									if (current != 11 && current != 12 && current != 13) {
										if (playerSprite.getForehandReach().contains(ballX - playerSprite.getX(),
												getBallBottomY() - playerSprite.getY()) && playerTurn) {
											next = 6;
										} else {
											next = 2;
										}
									} else {
										next = current;
									}
								} else {
									next = current;
								}
							} else if (!Keys.isPressed(5) && swingCooldown <= 0) {
								if (current == 3) {
									next = 3;
								} else if (current == 5) {
									next = 5;
								} else if (current == 11) {
									next = 11;
								} else if (current == 12) {
									next = 12;
								} else if (current == 13) {
									next = 13;
								}
							} else if (!playerSprite.getForehandReach().contains(ballX - playerSprite.getX(),
									getBallBottomY() - playerSprite.getY())
									&& !playerSprite.getBackhandReach().contains(ballX - playerSprite.getX(),
											getBallBottomY() - playerSprite.getY())) {
								// Action 5 with the ball out of reach sets the cooldown to 5. This
								// branch is reached again every frame while the cooldown is above
								// 0, so it keeps re-arming until the ball enters a reach rect;
								// chooseSwing then starts the queued swing.
								swingCooldown = 5;
							} else {
								next = chooseSwing();
								swingCooldown = 0;
							}
						} else if (current != 5 && current != 3 && current != 11 && current != 12 && current != 13
								|| !playerTurn) {
							// Right: while any swing runs on the player's turn it turns the aim by
							// -15 degrees (the else branch below); otherwise it selects walking
							// animation 8.
							if (current == 11 && playerTurn) {
								next = current;
								adjustAngle(-30);
								// In tutorial mode an aim input marks the next bounce for the
								// aiming drill.
								if (tutorialMode) {
									aimInput = true;
								}
							} else {
								next = 8;
							}
						} else {
							next = current;
							adjustAngle(-15);
							if (tutorialMode) {
								aimInput = true;
							}
						}
					} else if (current != 5 && current != 3 && current != 12 && current != 13 || !playerTurn) {
						if (current == 11 && playerTurn) {
							next = current;
							adjustAngle(30);
							if (tutorialMode) {
								aimInput = true;
							}
						} else {
							next = 7;
						}
					} else {
						next = current;
						adjustAngle(15);
						if (tutorialMode) {
							aimInput = true;
						}
					}
					// On touch screens a player who is standing still swings by itself once the
					// ball is within reach.
					if (GameCanvas.touch && playerSprite.getDirection() == Player.NONE
							&& (playerSprite.getForehandReach().contains(ballX - playerSprite.getX(), getBallBottomY() - playerSprite.getY())
							|| playerSprite.getBackhandReach().contains(ballX - playerSprite.getX(), getBallBottomY() - playerSprite.getY()))) {
						if (current == 3) {
							next = 3;
						} else if (current == 5) {
							next = 5;
						} else if (current == 11) {
							next = 11;
						} else if (current == 12) {
							next = 12;
						} else if (current == 13) {
							next = 13;
						} else {
							next = chooseSwing();
							swingCooldown = 0;
						}
					}
					// Walking animations start at frame 0. A new swing resets the aim to straight
					// back along the incoming line and stores the incoming direction for the
					// opponent. Example: a ball arriving at ballAngle 80 gives playerAngle 260.
					if (next != playerSprite.getAnimation()) {
						playerSprite.setAnimation(next);
						if (playerSprite.getAnimation() != 3 && playerSprite.getAnimation() != 5
								&& playerSprite.getAnimation() != 11 && playerSprite.getAnimation() != 12
								&& playerSprite.getAnimation() != 13) {
							playerSprite.setFrame(0);
						} else {
							playerAngle = (ballAngle + 180) % 360;
							altAngle = ballAngle;
							playerSprite.setFrame(-1);
						}
					}
				} else if (playerSprite.getAnimation() == 9) {
					// During the serve hit animation the same keys fine-tune the aim by one degree
					// per frame.
					if (Keys.isPressed(3)) {
						adjustAngle(1);
					} else if (Keys.isPressed(4)) {
						adjustAngle(-1);
					}
				}

				// Keyboard walking is moved separately below; here the sprite moves only while
				// walking to a serve spot or when a touch player has a destination.
				playerSprite.animate();
				if (serving || playerSprite.getDirection() != Player.NONE && GameCanvas.touch) {
					playerSprite.move();
				}

				// player strokes
				int frame;
				// Strokes are tried on every frame of the swing's hit window: frames 3-6 for 3 and
				// 5, frames 1-3 for 11-13. The stroke methods do nothing until the ball is in a
				// hit rect, and a successful stroke clears playerTurn, so one swing strikes at
				// most once.
				if (playerSprite.getAnimation() == 3 && playerTurn) {
					if ((frame = playerSprite.getFrame()) == 3 || frame == 4 || frame == 5 || frame == 6) {
						hitByPlayer(playerSprite);
					}
				} else if (playerSprite.getAnimation() == 5 && playerTurn) {
					if ((frame = playerSprite.getFrame()) == 3 || frame == 4 || frame == 5 || frame == 6) {
						hitByEnemy(playerSprite);
					}
				} else if (playerSprite.getAnimation() == 11 && playerTurn) {
					if ((frame = playerSprite.getFrame()) == 1 || frame == 2 || frame == 3) {
						Player sprite = playerSprite;
						// The volley is written out here: like hitByPlayer it starts three
						// quarters down the forehand rect, but it always launches at lobSpeed.
						if (sprite.getForehandArea().contains(ballX - sprite.getX(), getBallBottomY() - sprite.getY())
								|| sprite.getBackhandArea().contains(ballX - sprite.getX(), getBallBottomY() - sprite.getY())) {
							if (GameCanvas.touch && sprite.getSide() == 0) {
								handleDrag();
							}
							// A ball that was out or a fault cannot be played back.
							if (!faultPending) {
								resetBallMotion();
								bounceCount = 0;
								originY = sprite.getY() + sprite.getForehandArea().y + (sprite.getForehandArea().height >> 2) * 3;
								originX = ballX;
								ballY = originY;
								trajectoryIndex = 0;
								ballZ = launchHeight;
								ballVy = lobSpeed;
								if (sprite.getSide() == 1) {
									ballAngle = altAngle;
								} else {
									ballAngle = playerAngle;
								}
								ballVzDelta = getStrokeSpeed(shotDrive, sprite);
								if (sprite.getSide() == 0) {
									playerTurn = false;
								} else {
									playerTurn = true;
								}
								GameCanvas.sound.play(Sounds.HIT, 1);
							}
						}
					}
				} else if (playerSprite.getAnimation() == 12 && playerTurn) {
					if ((frame = playerSprite.getFrame()) == 1 || frame == 2 || frame == 3) {
						hitByPlayer(playerSprite);
					}
				} else if (playerSprite.getAnimation() == 13 && playerTurn) {
					if ((frame = playerSprite.getFrame()) == 1 || frame == 2 || frame == 3) {
						hitByPlayer(playerSprite);
					}
				} else if (playerSprite.getAnimation() == 9 && playerSprite.getFrame() == 2 && playerTurn) {
					// The serve leaves the racket on frame 2 of the serve hit animation.
					serveFromSprite(playerSprite);
				}

				// computer opponent
				if (!tutorialMode) {
					// Opponent serve countdown: at 0 it starts the toss (animation 7) through
					// setupServe; at 10 it hides the score card.
					if (enemyServeTimer > 0) {
						enemyServeTimer--;
						if (enemyServeTimer == 0) {
							enemySprite.setAnimation(7);
							enemySprite.setFrame(-1);
							setupServe(enemySprite);
						} else if (enemyServeTimer == 10) {
							pointBannerShown = false;
							System.gc();
						}
					}
					// The opponent walks only outside its stroke and serve animations. A reaction
					// delay from positionPlayers holds it still, and when the delay runs out its
					// walking animation is set.
					if (enemySprite.getAnimation() != 5 && enemySprite.getAnimation() != 6 && enemySprite.getAnimation() != 9
							&& enemySprite.getAnimation() != 7 && enemySprite.getAnimation() != 8
							&& enemySprite.getAnimation() != 11 && enemySprite.getAnimation() != 12) {
						if (enemyDelay == 0) {
							enemySprite.move();
						} else if (enemyDelay > 0) {
							enemyDelay--;
							if (enemyDelay == 0) {
								updateEnemyFrame();
							}
						}
					}
					enemySprite.animate();
					// The opponent's hit windows mirror the player's, with frames 2-6 for its
					// ground strokes.
					if (!serving) {
						if (enemySprite.getAnimation() == 5 && !playerTurn) {
							if ((frame = enemySprite.getFrame()) == 2 || frame == 3 || frame == 4 || frame == 5 || frame == 6) {
								hitByPlayer(enemySprite);
							}
						} else if (enemySprite.getAnimation() == 6 && !playerTurn) {
							if ((frame = enemySprite.getFrame()) == 2 || frame == 3 || frame == 4 || frame == 5 || frame == 6) {
								hitByEnemy(enemySprite);
							}
						} else if (enemySprite.getAnimation() == 12 && !playerTurn) {
							if ((frame = enemySprite.getFrame()) == 1 || frame == 2 || frame == 3) {
								hitByPlayer(enemySprite);
							}
						} else if (enemySprite.getAnimation() == 11 && !playerTurn) {
							if ((frame = enemySprite.getFrame()) == 1 || frame == 2 || frame == 3) {
								hitByPlayer(enemySprite);
							}
						} else if (enemySprite.getAnimation() == 8 && enemySprite.getFrame() == 2 && !playerTurn) {
							serveFromSprite(enemySprite);
						}
						if (enemySprite.getAnimation() != 5 && enemySprite.getAnimation() != 6 && enemySprite.getAnimation() != 7
								&& enemySprite.getAnimation() != 8 && enemySprite.getAnimation() != 9) {
							int next = NO_VALUE;
							// A standing opponent with the ball in reach picks a stroke. It uses
							// the close-range ones (11, 12) when the ball is already in a hit
							// rect; otherwise it picks the side most of the five predicted
							// positions fall on (5 forehand, 6 backhand). A tie keeps the last
							// side matched, or 5 if none matched.
							if (enemySprite.getDirection() == NO_VALUE
									&& (enemySprite.getForehandReach().contains(ballX - enemySprite.getX(), getBallBottomY() - enemySprite.getY())
									|| enemySprite.getBackhandReach().contains(ballX - enemySprite.getX(), getBallBottomY() - enemySprite.getY()))) {
								if (!playerTurn && !serving) {
									int swing;
									if (enemySprite.getForehandArea().contains(ballX - enemySprite.getX(), getBallBottomY() - enemySprite.getY())) {
										swing = 11;
									} else if (enemySprite.getBackhandArea().contains(ballX - enemySprite.getX(),
											getBallBottomY() - enemySprite.getY())) {
										swing = 12;
									} else {
										// pick the side the coming ball passes most
										int choice = 5;
										int backCount = 0;
										int foreCount = 0;
										for (int k = 0; k < 5; k++) {
											if (enemySprite.getForehandArea().contains(ballXs[k] - enemySprite.getX(), ballYs[k] - enemySprite.getY())) {
												foreCount++;
												choice = 5;
											} else if (enemySprite.getBackhandArea().contains(ballXs[k] - enemySprite.getX(),
													ballYs[k] - enemySprite.getY())) {
												backCount++;
												choice = 6;
											}
										}
										if (foreCount > backCount) {
											choice = 5;
										} else if (foreCount < backCount) {
											choice = 6;
										}
										swing = choice;
									}
									next = swing;
								}
							}
							// Mirror of the player's swing start: altAngle turns straight back
							// along the incoming ball, and playerAngle keeps the incoming
							// direction.
							if (next != enemySprite.getAnimation() && next != NO_VALUE) {
								enemySprite.setAnimation(next);
								altAngle = (ballAngle + 180) % 360;
								playerAngle = ballAngle;
								enemySprite.setFrame(-1);
							}
						}
					}
				}

				// serve power meter
				if (spinActive) {
					// spinTimer runs 0, 15, ..., 150, 135, ..., 0 and back again; the exact ==
					// test works only because 150 is a multiple of the step.
					spinTimer += spinStep;
					if (spinTimer == 150 || spinTimer == 0) {
						spinStep = -spinStep;
					}
				}

				// both players reached their serve positions
				if (serving && enemySprite.getDirection() == NO_VALUE && playerSprite.getDirection() == NO_VALUE) {
					// Both sprites have reached their serve spots. In a match the server gets its
					// ready animation (10 for the player; 9 for the opponent, with a countdown of
					// 15 plus Util.random(15) frames) and the ball is placed on it. In tutorial
					// mode the drill pages are handled instead.
					if (!tutorialMode) {
						if (serveSide == 0) {
							playerSprite.setAnimation(10);
							playerSprite.moveTo(Player.NONE, Player.NONE);
							if (!tutorialMode) {
								enemySprite.setAnimation(1);
								enemySprite.moveTo(Player.NONE, Player.NONE);
							}
							placeBallAt(playerSprite);
							serving = false;
						} else if (serveSide == nearSide) {
							enemyServeTimer = 15 + Util.random(15);
							if (!tutorialMode) {
								enemySprite.setAnimation(9);
								enemySprite.moveTo(Player.NONE, Player.NONE);
							}
							playerSprite.setAnimation(0);
							playerSprite.moveTo(Player.NONE, Player.NONE);
							placeBallAt(enemySprite);
							serving = false;
						}
					} else {
						// Tutorial paging: a counter at 0 shows the drill's page, and a counter at
						// 5 moves on to the next drill and shows its page, resetting the progress
						// text to 0/5.
						if (tutorialStep == 0 && serveCount == 0) {
							tutorialActive = true;
							showTutorialText();
						} else if (tutorialStep == 0 && serveCount == 5) {
							tutorialStep++;
							tutorialActive = true;
							messageText = " 0/5 ".toCharArray();
							showTutorialText();
						} else if (tutorialStep == 1 && returnCount == 0) {
							tutorialActive = true;
							showTutorialText();
							messageText = " 0/5 ".toCharArray();
						} else if (tutorialStep == 1 && returnCount == 5) {
							tutorialStep++;
							tutorialActive = true;
							showTutorialText();
							messageText = " 0/5 ".toCharArray();
						} else if (tutorialStep == 2 && aimCount == 0) {
							tutorialActive = true;
							showTutorialText();
							messageText = " 0/5 ".toCharArray();
						} else if (tutorialStep == 2 && aimCount == 5) {
							tutorialStep++;
							tutorialActive = true;
							showTutorialText();
							messageText = " 0/5 ".toCharArray();
						} else if (tutorialStep == 3 && lobCount == 0) {
							tutorialActive = true;
							showTutorialText();
							messageText = " 0/5 ".toCharArray();
						} else if (tutorialStep == 3 && lobCount == 5) {
							tutorialStep++;
							tutorialActive = true;
							showTutorialText();
							messageText = " 0/5 ".toCharArray();
						}
						// The serve drill hands the player a ball to serve; the other drills wait
						// 20 frames and then feed one from the far side.
						if (tutorialMode) {
							if (tutorialStep == 0) {
								playerSprite.setAnimation(10);
								playerSprite.moveTo(Player.NONE, Player.NONE);
								placeBallAt(playerSprite);
								serving = false;
							} else if (tutorialStep == 1) {
								playerSprite.setAnimation(0);
								playerSprite.moveTo(Player.NONE, Player.NONE);
								serving = false;
								tutorialDelay = 20;
							} else if (tutorialStep == 2) {
								playerSprite.setAnimation(0);
								playerSprite.moveTo(Player.NONE, Player.NONE);
								serving = false;
								tutorialDelay = 20;
							} else if (tutorialStep == 3) {
								playerSprite.setAnimation(0);
								playerSprite.moveTo(Player.NONE, Player.NONE);
								serving = false;
								tutorialDelay = 20;
							}
						}
					}
				}

				// keyboard movement
				if (!GameCanvas.touch) {
					// Keyboard walking is allowed only outside strokes, serve animations and the
					// walk to the serve spots.
					if (playerSprite.getAnimation() != 3 && playerSprite.getAnimation() != 5 && playerSprite.getAnimation() != 4
							&& playerSprite.getAnimation() != 9 && playerSprite.getAnimation() != 10 && !serving
							&& playerSprite.getAnimation() != 12 && playerSprite.getAnimation() != 13
							&& playerSprite.getAnimation() != 11) {
						// Diagonals are tested first. Directions are degrees with y growing
						// downward, as calculateAngle returns them: 0 right, 90 down, 180 left,
						// 270 up.
						if (Keys.isPressed(3) && Keys.isPressed(1)) {
							playerSprite.setDirection(225);
						} else if (Keys.isPressed(3) && Keys.isPressed(2)) {
							playerSprite.setDirection(135);
						} else if (Keys.isPressed(4) && Keys.isPressed(1)) {
							playerSprite.setDirection(315);
						} else if (Keys.isPressed(4) && Keys.isPressed(2)) {
							playerSprite.setDirection(45);
						} else if (Keys.isPressed(4)) {
							playerSprite.setDirection(0);
						} else if (Keys.isPressed(3)) {
							playerSprite.setDirection(180);
						} else if (Keys.isPressed(1)) {
							playerSprite.setDirection(270);
						} else if (Keys.isPressed(2)) {
							playerSprite.setDirection(90);
						} else {
							playerSprite.setDirection(Player.NONE);
						}
						playerSprite.move();
					} else if ((playerSprite.getAnimation() == 3 || playerSprite.getAnimation() == 5
							|| playerSprite.getAnimation() == 13 || playerSprite.getAnimation() == 12)
							&& Keys.isPressed(2) && playerTurn) {
						// Action 2 during a swing on the player's turn requests a lob for that
						// stroke.
						lobPending = true;
						if (tutorialMode) {
							lobInput = true;
						}
					}
				}

				// Ball physics pause during the walk to the serve spots, after the match, and
				// while no ball is in play.
				if (!serving && matchWinner == NO_VALUE && ballX != NO_VALUE) {
					updateBallPhysics();
				}

				// camera follows the ball
				if (!noBackdrop) {
					// While a ball flies, the camera centres it horizontally and follows only a
					// sixteenth of its vertical offset. Otherwise both offsets shrink to three
					// quarters each frame, for example 40, 30, 21.
					if (!serving && ballAngle != NO_VALUE) {
						GameData.cameraX = (GameCanvas.width >> 1) - ballX;
						GameData.cameraY = ((GameCanvas.height >> 1) - getBallBottomY()) >> 4;
						// |width / 2 - courtW| is how far the camera may shift either way.
						if (GameData.cameraX > Math.abs((GameCanvas.width >> 1) - courtW)) {
							GameData.cameraX = Math.abs((GameCanvas.width >> 1) - courtW);
						} else if (Math.abs(GameData.cameraX) > Math.abs((GameCanvas.width >> 1) - courtW)) {
							GameData.cameraX = (GameCanvas.width >> 1) - courtW;
						}
					} else {
						GameData.cameraX = (GameData.cameraX >> 2) * 3;
						GameData.cameraY = (GameData.cameraY >> 2) * 3;
					}
					// The vertical limits computed in init keep the backdrops on screen.
					if (GameData.cameraY > titleYLimitA) {
						GameData.cameraY = Math.abs((GameCanvas.height >> 1) - (courtH >> 1) - backdropH);
					} else if (Math.abs(GameData.cameraY) > titleYLimitB) {
						GameData.cameraY = (GameCanvas.height >> 1) - (courtH >> 1) - backdropH2;
					}
				} else {
					GameData.cameraY = 0;
				}

				// crowd animation
				if (!serving && crowdFrame > 0 && frameCount % 3 == 0) {
					crowdFrame--;
				}
				if (serving && crowdFrame < 2 && frameCount % 3 == 0) {
					crowdFrame++;
				}

				// score banner slide
				if (pointBannerShown) {
					// The speed doubles every frame, so bannerY runs 1, 3, 7, 15, 31 until it is
					// clamped at bannerHeight + 3 * margin; at that value keyReleased allows
					// dismissing it.
					bannerY += bannerSpeed;
					bannerSpeed += bannerSpeed;
					if (bannerY > bannerHeight + margin * 3) {
						bannerY = bannerHeight + margin * 3;
						bannerSpeed = 0;
					}
				} else if (bannerY > 0) {
					// After dismissal the banner slides back by keeping three quarters of its
					// offset each frame.
					bannerY = (bannerY >> 2) * 3;
				}
			}
		}
		canvas.repaint();
	}

	/**
	 * Opens the pause menu; keyboard screens start on the first row.
	 */
	public static void showMenu() {
		if (GameCanvas.touch) {
			menuIndex = NO_VALUE;
		} else {
			menuIndex = 0;
		}
		state = 1;
	}

	/**
	 * Acts on a pause menu row. Row 0 resumes play; row 1 wraps the instructions to the panel
	 * width and shows them; row 2 toggles sound and relabels the row; row 3 opens the quit
	 * confirmation with row 0 (NO) selected and lays the menu out for its size.
	 */
	private void onMenuSelect(int index) {
		switch (index) {
			case 0:
				state = 0;
				return;
			case 1:
				String str = GameCanvas.strings.get("INST_HEAD") + "\n\n"
						+ GameCanvas.strings.get(GameCanvas.touch ? "INST_TOUCH" : "INST_NOTOUCH");
				textBox.setText(str, Resources.images[7].getWidth() - (MenuScreen.padding << 1));
				state = 2;
				return;
			case 2:
				GameData.toggleSound();
				if (GameCanvas.sound.isEnabled()) {
					menuItems[2] = (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get("ON")).toCharArray();
					return;
				}
				menuItems[2] = (GameCanvas.strings.get("SOUNDS") + " " + GameCanvas.strings.get("OFF")).toCharArray();
				return;
			case 3:
				menuIndex = 0;
				state = 3;
				layoutMenu();
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the opponent toward the point (x, y) where a shot will pass, after a random reaction
	 * delay whose range shrinks with difficulty (20, 15, 10). Nothing happens in tutorial mode.
	 */
	private void positionPlayers(int x, int y) {
		if (!tutorialMode) {
			// reaction delay by difficulty
			if (GameData.difficulty == 0) {
				enemyDelay = Util.random(20);
			} else if (GameData.difficulty == 1) {
				enemyDelay = Util.random(15);
			} else if (GameData.difficulty == 2) {
				enemyDelay = Util.random(10);
			}
			enemySprite.stopMoving();
			enemySprite.setDirection(calculateAngle(y - enemySprite.getY(), x - enemySprite.getX()));
			updateEnemyFrame();
			int enemyFinalX;
			// The destination is half a forehand rect width beside the passing point, on the side
			// away from the ball's current x.
			if (ballX < enemySprite.getX()) {
				enemyFinalX = x + (enemySprite.getForehandArea().width >> 1);
			} else {
				enemyFinalX = x - (enemySprite.getForehandArea().width >> 1);
			}
			enemySprite.moveTo(enemyFinalX, y);
		}
	}

	/**
	 * Starts a serve toss from the sprite. The ball rises from three quarters down the backhand
	 * rect with vertical speed 80 and no forward speed, so it goes straight up and cannot land.
	 * updateBallPhysics switches to the hitting animation once the ball falls below the hit
	 * height.
	 */
	private void setupServe(Player sprite) {
		originY = sprite.getY() + sprite.getBackhandArea().y + (sprite.getBackhandArea().height >> 2) * 3;
		originX = sprite.getX();
		ballY = originY;
		ballVzDelta = 0;
		trajectoryIndex = 0;
		ballZ = launchHeight;
		ballVy = 80;
		if (sprite.getSide() == 1) {
			ballAngle = altAngle;
		} else {
			ballAngle = playerAngle;
		}
		ballVyDelta = 0;
		ballVz = 0;
		if (sprite.getSide() == 0) {
			playerTurn = true;
			return;
		}
		playerTurn = false;
	}

	/**
	 * Shows the page for tutorialStep from the top, wrapped to the panel width minus padding.
	 */
	private void showTutorialText() {
		textScroll = 0;
		textBox.setText(tutorialTexts[tutorialStep], Resources.images[7].getWidth() - (MenuScreen.padding << 1));
	}

	/**
	 * Clears the carried remainders so a new shot starts without leftovers from the previous one.
	 */
	private void resetBallMotion() {
		ballVz = 0;
		ballVyDelta = 0;
	}

	/**
	 * Hits the tossed ball into a service box. The forward speed comes from getStrokeSpeed with
	 * shotServe, then servePower changes it by 1/30 per unit. Example: speed 120 with servePower
	 * 5 becomes 120 - 5 * 4 = 100; with -5 it becomes 140; with 0 it stays 120.
	 */
	private void serveFromSprite(Player sprite) {
		resetBallMotion();
		bounceCount = 0;
		originY = sprite.getY() + sprite.getBackhandArea().y + (sprite.getBackhandArea().height >> 2) * 3;
		originX = sprite.getX();
		ballY = originY;
		ballVzDelta = getStrokeSpeed(shotServe, sprite);
		if (sprite.getSide() == 1) {
			// The opponent's adjustment is random and narrower at higher difficulty; the player's
			// comes from the meter through keyReleased.
			servePower = Util.randomSigned(4 - GameData.difficulty);
		}
		ballVzDelta = ballVzDelta - (servePower * (ballVzDelta / 30));
		servePower = 0;
		trajectoryIndex = 0;
		ballZ = launchHeight >> 1;
		ballVy = lobSpeed;
		if (sprite.getSide() == 1) {
			ballAngle = altAngle;
		} else {
			ballAngle = playerAngle;
		}
		if (sprite.getSide() == 0) {
			playerTurn = false;
		} else {
			playerTurn = true;
		}
		// In tutorial mode every serve hit is counted.
		if (tutorialMode) {
			enemyHitCount++;
		}
		GameCanvas.sound.play(Sounds.HIT, 1);
	}

	/**
	 * Only records which soft key is held, for the pressed-look icons, and only in tutorial mode
	 * or the pause menu; actions happen in keyReleased.
	 */
	public final void keyPressed(int key) {
		if (tutorialMode || state == 1) {
			if (Keys.isAction(1, key)) {
				softKeyLeft = true;
				return;
			}
			if (Keys.isAction(2, key)) {
				softKeyRight = true;
			}
		}
	}

	/**
	 * All key actions run on release. In play, action 5 drives the serve meter, the left soft key
	 * closes panels and moves on after a match, and the right soft key opens the pause menu. In
	 * the menus actions 1 and 2 move the highlight with wrap-around, and action 5 or the left soft
	 * key selects. Both soft key flags are cleared at the end.
	 */
	public final void keyReleased(int key) {
		if (state == 0) {
			if (!tutorialActive) {
				if (!pointBannerShown) {
					if (Keys.isAction(5, key) && !showingIntro) {
						// The first action 5 while ready to serve starts the meter; the second
						// stops it, turns its position into servePower and starts the toss.
						if (playerSprite.getAnimation() == 10 && spinTimer == NO_VALUE) {
							spinActive = true;
							spinStep = 15;
							spinTimer = 0;
						} else if (playerSprite.getAnimation() == 10) {
							spinActive = false;
							// spinTimer 0..150 becomes -5..5: 150 / 15 - 5 = 5 and 75 / 15 - 5 =
							// 0.
							servePower = spinTimer / 15 - 5;
							playerSprite.setAnimation(4);
							playerSprite.setFrame(-1);
							setupServe(playerSprite);
						} else if (playerSprite.getAnimation() == 4) {
						}
					}
				} else if (bannerY == bannerHeight + margin * 3) {
					// The score card can be dismissed only once it has fully slid in.
					pointBannerShown = false;
					System.gc();
				}
			}
			if (Keys.isLeftSoftKey(key)) {
				// The left soft key closes a tutorial page; after the intro it raises the score
				// card.
				tutorialActive = false;
				if (showingIntro) {
					showingIntro = false;
					bannerY = 0;
					pointBannerShown = true;
					scoreText = null;
					bannerSpeed = 1;
				} else if (matchWinner != NO_VALUE || tutorialStep == 4) {
					// A won championship match with rounds left goes to the next round. Difficulty
					// becomes 1 for rounds 1 and 2 and 2 for round 3, the opponent is reset, the
					// tables are rebuilt, the same serve setup as init runs, and the game is
					// saved. Any other end leaves to screen 1.
					if (!tutorialMode && !GameData.quickMatch && GameData.matchIndex < 3 && matchWinner == 0) {
						// next match of the championship
						if (++GameData.matchIndex == 1) {
							GameData.difficulty = 1;
						} else if (GameData.matchIndex == 2) {
							GameData.difficulty = 1;
						}
						if (GameData.matchIndex == 3) {
							GameData.difficulty = 2;
						}
						enemySprite.reset();
						computeTrajectories();
						serving = true;
						showingIntro = true;
						showChampionshipIntro();
						setCurrentPlayer(0);
						positionForServe(0);

						ballX = playerSprite.getX();
						ballY = playerSprite.getY();
						originX = playerSprite.getX();
						originY = playerSprite.getY();

						resetScore();
						resetBall();
						matchWinner = NO_VALUE;
						state = 0;
						GameCanvas.saveGame();
					} else {
						// resetMatch clears the saved tournament progress before leaving.
						resetMatch();
						App.navigator.open(1, null);
					}
				}
			}
			if (Keys.isRightSoftKey(key)) {
				// The right soft key opens the pause menu during play (not after the match or on a
				// tutorial page) and closes it when it is open.
				if (matchWinner == NO_VALUE && !tutorialActive && state == 0) {
					showMenu();
					layoutMenu();
				} else if (state == 1) {
					state = 0;
				}
			}
		} else if (state == 1) {
			// Up and down wrap around: up from row 0 goes to the last row.
			if (Keys.isAction(1, key)) {
				if (menuIndex > 0) {
					menuIndex--;
				} else {
					menuIndex = menuItems.length - 1;
				}
			} else if (Keys.isAction(2, key)) {
				if (menuIndex < menuItems.length - 1) {
					menuIndex++;
				} else {
					menuIndex = 0;
				}
			} else if (Keys.isAction(5, key) || Keys.isLeftSoftKey(key)) {
				onMenuSelect(menuIndex);
			} else if (Keys.isRightSoftKey(key)) {
				state = 0;
			}
		} else if (state == 3) {
			if (Keys.isAction(1, key)) {
				if (menuIndex > 0) {
					menuIndex--;
				} else {
					menuIndex = yesNoItems.length - 1;
				}
			} else if (Keys.isAction(2, key)) {
				if (menuIndex < yesNoItems.length - 1) {
					menuIndex++;
				} else {
					menuIndex = 0;
				}
			} else if (Keys.isAction(5, key) || Keys.isLeftSoftKey(key)) {
				// Row 0 (NO) returns to the pause menu; row 1 (YES) leaves to screen 1.
				if (menuIndex == 0) {
					showMenu();
					layoutMenu();
				} else if (menuIndex == 1) {
					App.navigator.open(1, null);
				}
			} else if (Keys.isRightSoftKey(key)) {
				showMenu();
				layoutMenu();
			}
		} else if (state == 2 && Keys.isLeftSoftKey(key)) {
			// The left soft key leaves the instructions and returns to the pause menu.
			state = 1;
		}

		softKeyLeft = false;
		softKeyRight = false;
	}

	/**
	 * Turns the player's aim and clamps it. The limits are compared with 360 - playerAngle, the
	 * mirrored angle. Example with limits 240 and 300: playerAngle 100 (mirrored 260) passes;
	 * turning it to 130 gives 230 < 240, so playerAngle becomes 120.
	 */
	private void adjustAngle(int angle) {
		playerAngle += angle;
		if (Math.abs(playerAngle - 360) < playerLeftAngle) {
			playerAngle = Math.abs(playerLeftAngle - 360);
		}
		if (Math.abs(playerAngle - 360) > playerRightAngle) {
			playerAngle = Math.abs(playerRightAngle - 360);
		}
	}

	// send both players to their positions for the next serve
	private void positionForServe(int side) {
		// The server walks to just behind its baseline, ballSize right of centre for half 0 and
		// left of centre otherwise. The receiver walks to the quarter of its court width on the
		// matching side. The server's starting aim is set (100 or 80 for the player, 260 or 280
		// for the opponent). side is the receiving half.
		if (serveSide == 0) {
			playerTurn = true;
			if (side == 0) {
				if (!tutorialMode) {
					int finalX = enemySprite.getCourtArea().x + (enemySprite.getCourtArea().width >> 2);
					int finalY = enemySprite.getCourtArea().y - enemyGapY;
					enemySprite.setFrame(0);
					enemySprite.stopMoving();
					enemySprite.setDirection(calculateAngle(finalY - enemySprite.getY(), finalX - enemySprite.getX()));
					updateEnemyFrame();
					enemySprite.moveTo(finalX, finalY);
				}
				int finalX = (GameCanvas.width >> 1) + ballSize;
				int finalY = playerSprite.getCourtArea().y + playerSprite.getCourtArea().height + playerGapY;
				playerSprite.setFrame(0);
				playerSprite.stopMoving();
				playerSprite.setDirection(calculateAngle(finalY - playerSprite.getY(), finalX - playerSprite.getX()));
				updatePlayerFrame();
				playerSprite.moveTo(finalX, finalY);
				playerAngle = 100;
			} else {
				if (!tutorialMode) {
					int finalX = enemySprite.getCourtArea().x + (enemySprite.getCourtArea().width >> 2) * 3;
					int finalY = enemySprite.getCourtArea().y - enemyGapY;
					enemySprite.setFrame(0);
					enemySprite.stopMoving();
					enemySprite.setDirection(calculateAngle(finalY - enemySprite.getY(), finalX - enemySprite.getX()));
					updateEnemyFrame();
					enemySprite.moveTo(finalX, finalY);
				}
				int finalX = (GameCanvas.width >> 1) - ballSize;
				int finalY = playerSprite.getCourtArea().y + playerSprite.getCourtArea().height + playerGapY;
				playerSprite.setFrame(0);
				playerSprite.stopMoving();
				playerSprite.setDirection(calculateAngle(finalY - playerSprite.getY(), finalX - playerSprite.getX()));
				updatePlayerFrame();
				playerSprite.moveTo(finalX, finalY);
				playerAngle = 80;
			}
		} else if (serveSide == nearSide) {
			playerTurn = false;
			if (side == 0) {
				int finalX = playerSprite.getCourtArea().x + (playerSprite.getCourtArea().width >> 2);
				int finalY = playerSprite.getCourtArea().y + playerSprite.getCourtArea().height + playerGapY;
				playerSprite.setFrame(0);
				playerSprite.stopMoving();
				playerSprite.setDirection(calculateAngle(finalY - playerSprite.getY(), finalX - playerSprite.getX()));
				updatePlayerFrame();
				playerSprite.moveTo(finalX, finalY);
				if (!tutorialMode) {
					int enemyX = (GameCanvas.width >> 1) + ballSize;
					int enemyY = enemySprite.getCourtArea().y - enemyGapY;
					enemySprite.setFrame(0);
					enemySprite.stopMoving();
					enemySprite.setDirection(calculateAngle(enemyY - enemySprite.getY(), enemyX - enemySprite.getX()));
					updateEnemyFrame();
					enemySprite.moveTo(enemyX, enemyY);
				}
				altAngle = 260;
			} else {
				int finalX = playerSprite.getCourtArea().x + (playerSprite.getCourtArea().width >> 2) * 3;
				int finalY = playerSprite.getCourtArea().y + playerSprite.getCourtArea().height + playerGapY;
				playerSprite.setFrame(0);
				playerSprite.stopMoving();
				playerSprite.setDirection(calculateAngle(finalY - playerSprite.getY(), finalX - playerSprite.getX()));
				updatePlayerFrame();
				playerSprite.moveTo(finalX, finalY);
				if (!tutorialMode) {
					int enemyX = (GameCanvas.width >> 1) - ballSize;
					int enemyY = enemySprite.getCourtArea().y - enemyGapY;
					enemySprite.setFrame(0);
					enemySprite.stopMoving();
					enemySprite.setDirection(calculateAngle(enemyY - enemySprite.getY(), enemyX - enemySprite.getX()));
					updateEnemyFrame();
					enemySprite.moveTo(enemyX, enemyY);
				}
				altAngle = 280;
			}
		}
		// spinTimer goes back to NO_VALUE so the next action 5 press starts the meter again.
		spinTimer = NO_VALUE;
		spinActive = false;
	}

	/**
	 * Advances the live ball one frame with the same arithmetic as stepBall and predicts its next
	 * positions. It handles bounces by halving the forward speed, counting bounces, judging the
	 * first bounce against currentArea and ending the point on the second. It also switches a
	 * falling toss to the hitting animation.
	 */
	private void updateBallPhysics() {
		ballVz = ballVz + ballVzDelta - (ballZ >> 1);
		trajectoryIndex += (ballVz >> 4);
		ballVz = ballVz % 16;

		ballX = originX + GameData.offsetX(ballAngle, trajectoryIndex) - (ballSize >> 1);
		ballY = originY - GameData.offsetY(ballAngle, trajectoryIndex) - (ballSize >> 1);

		// upcoming positions, used by the opponent to pick a stroke
		for (int j = 0; j < 5; j++) {
			// Five lookahead points spaced half the player's forehand reach width apart in
			// trajectory index.
			ballXs[j] = originX + GameData.offsetX(ballAngle, trajectoryIndex + j * (playerSprite.getForehandReach().width >> 1))
					- (ballSize >> 1);
			ballYs[j] = originY - GameData.offsetY(ballAngle, trajectoryIndex + j * (playerSprite.getForehandReach().width >> 1))
					- (ballSize >> 1);
		}
		ballVy = ballVy - gravityStep;
		ballVyDelta += ballVy;
		ballZ += (ballVyDelta >> 4);
		// A bounce turns the falling speed upward, halves the forward speed (120 becomes 60) and
		// sets the height to 0.
		if (ballZ <= 0 && ballVzDelta != 0) {
			bounceCount++;
			ballVy = -ballVy;
			ballVzDelta = ballVzDelta >> 1;
			ballZ = 0;
			if (bounceCount == 1) {
				GameCanvas.sound.play(Sounds.BOUNCE, 1);
			}

			// First bounce outside the target. A serve counts as a fault. If the player struck the
			// shot (playerTurn already false) the point goes to the opponent, otherwise to the
			// player, but only for a non-serve or a second fault; a first fault only shows FAULT.
			if (bounceCount == 1 && !currentArea.contains(ballX, ballY)) {
				if (isServeShot) {
					faultCount++;
				}
				if (!playerTurn && playerSprite.getAnimation() != 10 && bounceCount == 1) {
					if (!tutorialMode) {
						messageTimer = 30;
						if (isServeShot && faultCount == 1) {
							messageText = " FAULT ".toCharArray();
						} else if (isServeShot && faultCount == 2) {
							messageText = " DOUBLE FAULT ".toCharArray();
						} else {
							messageText = " OUT ".toCharArray();
						}
						if (!isServeShot) {
							awardPoint(nearSide);
						} else if (isServeShot && faultCount == 2) {
							awardPoint(nearSide);
						}
					}
					if (!tutorialMode) {
						faultPending = true;
					}
					enemySprite.stopMoving();
					playerSprite.stopMoving();
				} else if (playerTurn && bounceCount == 1) {
					if (!tutorialMode) {
						messageTimer = 30;
						if (isServeShot && faultCount == 1) {
							messageText = " FAULT ".toCharArray();
						} else if (isServeShot && faultCount == 2) {
							messageText = " DOUBLE FAULT ".toCharArray();
						} else {
							messageText = " OUT ".toCharArray();
						}
						if (!isServeShot) {
							awardPoint(0);
						} else if (isServeShot && faultCount == 2) {
							awardPoint(0);
						}
					}
					if (!tutorialMode) {
						faultPending = true;
					}
					enemySprite.stopMoving();
					playerSprite.stopMoving();
				}
			} else if (bounceCount == 1 && tutorialMode && !playerTurn) {
				if (isServeShot) {
					faultCount = 0;
				}
				if (tutorialStep == 0) {
					serveCount++;
					messageText = new StringBuffer().append(" ").append(serveCount).append("/5 ").toString().toCharArray();
					messageTimer = 30;
				} else if (tutorialStep == 1) {
					returnCount++;
					messageText = new StringBuffer().append(" ").append(returnCount).append("/5 ").toString().toCharArray();
					messageTimer = 30;
				} else if (tutorialStep == 2 && aimInput) {
					aimCount++;
					messageText = new StringBuffer().append(" ").append(aimCount).append("/5 ").toString().toCharArray();
					messageTimer = 30;
				} else if (tutorialStep == 3 && lobInput) {
					lobCount++;
					messageText = new StringBuffer().append(" ").append(lobCount).append("/5 ").toString().toCharArray();
					messageTimer = 30;
				}
			}

			aimInput = false;
			lobInput = false;

			// Second bounce after an out or a fault: the next serve starts and the ball is
			// cleared.
			if (bounceCount == 2 && faultPending && !tutorialMode) {
				nextServe();
				resetBall();
				faultPending = false;
			} else if (bounceCount == 2 && playerSprite.getAnimation() != 10) {
				if (!playerTurn) {
					if (!tutorialMode) {
						messageTimer = 30;
						messageText = new StringBuffer().append(" POINT ").append(playerName).append(" ").toString().toCharArray();
						awardPoint(0);
					}
					nextServe();
					resetBall();
				} else {
					if (!tutorialMode) {
						messageTimer = 30;
						messageText = new StringBuffer().append(" POINT ").append(enemyNames[GameData.opponents[GameData.matchIndex]])
								.append(" ").toString().toCharArray();
						awardPoint(nearSide);
					}
					nextServe();
					resetBall();
				}
			}

			// A tutorial rally ends once the fed ball has bounced outside the screen.
			if (tutorialMode && bounceCount >= 1 && !screenBounds.contains(ballX, ballY) && playerTurn) {
				nextServe();
				resetBall();
			}
		}
		// The remainder is trimmed only after bounce handling.
		ballVyDelta = ballVyDelta % 16;

		// A falling toss below the hit height switches to the hitting animation, restarting it at
		// frame -1.
		if (playerSprite.getAnimation() == 4 && ballVy < 0 && ballZ < playerHitHeight) {
			playerSprite.setAnimation(9);
			playerSprite.setFrame(-1);
			return;
		}
		if (enemySprite.getAnimation() == 7 && ballVy < 0 && ballZ < enemyHitHeight) {
			enemySprite.setAnimation(8);
			enemySprite.setFrame(-1);
		}
	}

	/**
	 * Takes the ball out of play: NO_VALUE in ballX stops physics and in ballAngle stops the
	 * camera follow.
	 */
	private void resetBall() {
		ballX = NO_VALUE;
		ballY = NO_VALUE;
		ballZ = 0;
		ballVyDelta = 0;
		ballVy = 0;
		trajectoryIndex = 0;
		ballVzDelta = 0;
		ballAngle = NO_VALUE;
		bounceCount = 0;
	}

	/**
	 * Scores one point for winner (0 for the player, nearSide for the opponent) and rolls it up
	 * into games, sets and the match. Outside a tie break, points count for the server or
	 * receiver; a game ends at 4 points against fewer than 3, or at 5 after an advantage, and the
	 * other side serves next. In a tie break raw points count until 7 with a two-point lead.
	 */
	private void awardPoint(int winner) {
		faultCount = 0;

		if (!tieBreak) {
			if (!tutorialMode) {
				// The winner is turned into server or receiver: a player win on the player's
				// serve, or an opponent win on the opponent's serve, is a server point.
				if (winner == 0) {
					if (serveSide == 0) {
						gameScore[0]++;
					} else {
						gameScore[1]++;
					}
				} else if (serveSide == nearSide) {
					gameScore[0]++;
				} else {
					gameScore[1]++;
				}
				// Deuce: 4-4 goes back to 3-3, so only one side can ever hold AD (4).
				if (gameScore[0] == 4 && gameScore[1] == 4) {
					gameScore[0] = 3;
					gameScore[1] = 3;
				}

				// Server wins at 4 against fewer than 3 (40-15 to game) or at 5 after holding AD
				// (3-3, then 4-3, then 5-3). The game goes into the server's row and serve passes
				// to the other side.
				if ((gameScore[0] == 4 && gameScore[1] < 3) || gameScore[0] == 5) {
					gameScore[0] = 0;
					gameScore[1] = 0;
					messageTimer = 30;
					if (serveSide == 0) {
						messageText = new StringBuffer().append(" GAME ").append(playerName).append(" ").toString().toCharArray();
						setCurrentPlayer(nearSide);
						setScores[1][currentSet]++;
					} else {
						messageText = new StringBuffer().append(" GAME ").append(enemyNames[GameData.opponents[GameData.matchIndex]])
								.append(" ").toString().toCharArray();
						setScores[0][currentSet]++;
						setCurrentPlayer(0);
					}
				} else if ((gameScore[1] == 4 && gameScore[0] < 3) || gameScore[1] == 5) {
					gameScore[0] = 0;
					gameScore[1] = 0;
					messageTimer = 30;
					if (serveSide == nearSide) {
						messageText = new StringBuffer().append(" GAME ").append(playerName).append(" ").toString().toCharArray();
						setCurrentPlayer(0);
						setScores[1][currentSet]++;
					} else {
						messageText = new StringBuffer().append(" GAME ").append(enemyNames[GameData.opponents[GameData.matchIndex]])
								.append(" ").toString().toCharArray();
						setScores[0][currentSet]++;
						setCurrentPlayer(nearSide);
					}
				}
				boolean setWon = false;

				// enter tie break
				if (setScores[0][currentSet] == 6 && setScores[1][currentSet] == 6 && !tieBreak) {
					// tieBreakCount starts at 1 so that the serve changes after the first
					// tie-break point.
					tieBreak = true;
					tieBreakCount = 1;
					messageTimer = 50;
					messageText = " TIE BREAK ".toCharArray();
				}

				// A set is won at 6 or 7 games, or more, with a two-game lead; 6-6 leads to the
				// tie break, whose end adds the deciding game separately.
				if ((setScores[0][currentSet] == 6 || setScores[1][currentSet] == 6)
						&& Math.abs(setScores[0][currentSet] - setScores[1][currentSet]) >= 2) {
					setWon = true;
				}
				if ((setScores[0][currentSet] == 7 || setScores[1][currentSet] == 7)
						&& Math.abs(setScores[0][currentSet] - setScores[1][currentSet]) >= 2) {
					setWon = true;
				}
				if (setScores[0][currentSet] >= 6 && setScores[1][currentSet] >= 6
						&& Math.abs(setScores[0][currentSet] - setScores[1][currentSet]) >= 2) {
					setWon = true;
				}

				if (setWon) {
					// currentSet stops at the last column; the finished set's rows decide whose
					// name is shown.
					int finishedSet = currentSet;
					if (currentSet < GameData.setCount - 1) {
						currentSet++;
					}
					messageTimer = 30;
					// row 1 holds the player's games
					if (setScores[1][finishedSet] > setScores[0][finishedSet]) {
						messageText = new StringBuffer().append(" SET ").append(playerName).append(" ").toString().toCharArray();
					} else {
						messageText = new StringBuffer().append(" SET ").append(enemyNames[GameData.opponents[GameData.matchIndex]])
								.append(" ").toString().toCharArray();
					}
					// Nobody can hold a majority of sets before half of them are played;
					// checkSetWinner does the counting.
					if (currentSet >= GameData.setCount / 2) {
						checkSetWinner();
					}
				}
			}
		} else if (tieBreak) {
			// In a tie break, index 0 is the player and index 1 the opponent.
			if (winner == 0) {
				gameScore[0]++;
			} else {
				gameScore[1]++;
			}
			// serve changes every two points
			if (++tieBreakCount == 2) {
				// Serve changes after the first point and then after every two points.
				if (serveSide == 0) {
					setCurrentPlayer(nearSide);
				} else {
					setCurrentPlayer(0);
				}
				tieBreakCount = 0;
			}

			// end tie break
			if ((gameScore[0] >= 7 || gameScore[1] >= 7) && Math.abs(gameScore[0] - gameScore[1]) >= 2) {
				// The tie break ends at 7 or more with a two-point lead. The winner gets the set's
				// deciding game, points are cleared and the set advances.
				if (gameScore[0] > gameScore[1]) {
					setScores[1][currentSet]++;
					messageText = new StringBuffer().append(" SET ").append(playerName).append(" ").toString().toCharArray();
				} else {
					setScores[0][currentSet]++;
					messageText = new StringBuffer().append(" SET ").append(enemyNames[GameData.opponents[GameData.matchIndex]])
							.append(" ").toString().toCharArray();
				}
				gameScore[0] = 0;
				gameScore[1] = 0;
				if (currentSet < GameData.setCount - 1) {
					currentSet++;
				}
				tieBreak = false;
				checkSetWinner();
			}
		}
	}

	/**
	 * Fills the result panel. The title follows the winner; the message follows the mode:
	 * difficulty for quick matches, round and tournament in a championship, or a text picked with
	 * Util.random. Then both players walk to the centre of the screen.
	 */
	private void showResult() {
		textScroll = 0;

		String str = "";
		if (matchWinner == 0) {
			resultText = GameCanvas.strings.get("YOU_WIN").toCharArray();
			if (GameData.quickMatch) {
				if (GameData.difficulty == 0) {
					str = GameCanvas.strings.get("WIN_BASE") + GameCanvas.strings.get("WIN_EASY");
				} else if (GameData.difficulty == 1) {
					str = GameCanvas.strings.get("WIN_BASE") + GameCanvas.strings.get("WIN_MEDIUM");
				} else if (GameData.difficulty == 2) {
					str = GameCanvas.strings.get("WIN_BASE") + GameCanvas.strings.get("WIN_HARD");
				}
			} else if (GameData.matchIndex < 3) {
				str = GameCanvas.strings.get("WIN_TOURNAMENT_MATCH");
			} else if (GameData.tournament < 3) {
				str = GameCanvas.strings.get("WIN_TOURNAMENT");
			} else {
				str = GameCanvas.strings.get(new StringBuffer().append("WIN_LAST_TOURNAMENT_").append(1 + Util.random(2)).toString());
			}
		} else {
			resultText = GameCanvas.strings.get("YOU_LOST").toCharArray();
			if (GameData.quickMatch) {
				str = GameCanvas.strings.get(new StringBuffer().append("LOST_").append(1 + Util.random(2)).toString());
			} else {
				str = GameCanvas.strings.get(new StringBuffer().append("LOST_").append(1 + Util.random(2)).toString());
			}
		}

		textBox.setText(str, Resources.images[7].getWidth() - (MenuScreen.padding << 1));

		int midX = GameCanvas.width >> 1;
		int midY = GameCanvas.height >> 1;

		enemySprite.setFrame(0);
		enemySprite.stopMoving();
		enemySprite.setDirection(calculateAngle(midY - enemySprite.getY(), midX - enemySprite.getX()));
		updateEnemyFrame();
		enemySprite.moveTo(midX, midY);

		playerSprite.setFrame(0);
		playerSprite.stopMoving();
		playerSprite.setDirection(calculateAngle(midY - playerSprite.getY(), midX - playerSprite.getX()));
		updatePlayerFrame();
		playerSprite.moveTo(midX, midY);
	}

	/**
	 * Counts the sets each side has won through currentSet, where a set at equal games counts for
	 * neither. The match ends when one side holds a majority of GameData.setCount (2 of 3, 3 of
	 * 5). An opponent win also clears the saved progress before the result is shown.
	 */
	private void checkSetWinner() {
		matchWinner = NO_VALUE;

		int enemyWins = 0;
		int playerWins = 0;
		for (int i = 0; i <= currentSet; i++) {
			if (setScores[0][i] > setScores[1][i]) {
				enemyWins++;
			} else if (setScores[0][i] < setScores[1][i]) {
				playerWins++;
			}
		}

		if (enemyWins == GameData.setCount / 2 + 1) {
			matchWinner = nearSide;
			resetMatch();
			showResult();
			return;
		}
		if (playerWins == GameData.setCount / 2 + 1) {
			matchWinner = 0;
			showResult();
		}
	}

	/**
	 * Clears the saved championship progress in GameData and saves it.
	 */
	private static void resetMatch() {
		GameData.opponents = new int[]{NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE};

		GameData.tournament = -9999;

		GameData.savedRound = NO_VALUE;
		GameData.savedSet = NO_VALUE;
		GameData.savedServe = NO_VALUE;
		GameData.savedPlayerSets = NO_VALUE;
		GameData.savedEnemySets = NO_VALUE;
		GameData.savedPlayerGames = NO_VALUE;
		GameData.savedEnemyGames = NO_VALUE;
		GameData.savedPlayerPoints = NO_VALUE;
		GameData.savedEnemyPoints = NO_VALUE;

		GameCanvas.saveGame();
	}

	/**
	 * Prepares the next point unless the match is over. It gives the first stroke to the server,
	 * raises the score card with a fresh score text, switches the receiving half and walks both
	 * players there.
	 */
	private void nextServe() {
		if (matchWinner == NO_VALUE) {
			if (serveSide == 0) {
				playerTurn = true;
			} else {
				playerTurn = false;
			}
			serving = true;

			if (!tutorialMode) {
				bannerY = 0;
				pointBannerShown = true;
				scoreText = null;
				bannerSpeed = 1;
			}

			// alternate the serving half of the court
			if (receiveSide == 0) {
				// The receiving half alternates between 0 and farSide on every call.
				receiveSide = farSide;
			} else {
				receiveSide = 0;
			}
			positionForServe(receiveSide);
		}
	}

	/**
	 * Picks the player's swing. It returns the volley 11 when the ball has not bounced, is in
	 * reach and the player stands in a near service box; 12 or 13 when the ball is already in the
	 * forehand or backhand rect. Otherwise it returns the side most lookahead points fall on (3
	 * forehand, 5 backhand), with a tie keeping the last side matched, or 0 when none matched.
	 */
	private int chooseSwing() {
		int swing = 0;
		int backCount = 0;
		int foreCount = 0;
		if (bounceCount == 0
				&& (playerSprite.getForehandReach().contains(ballX - playerSprite.getX(), getBallBottomY() - playerSprite.getY())
				|| playerSprite.getBackhandReach().contains(ballX - playerSprite.getX(), getBallBottomY() - playerSprite.getY()))) {
			if (playerBounceArea.contains(playerSprite.getX(), playerSprite.getY())
					|| enemyBounceArea.contains(playerSprite.getX(), playerSprite.getY())) {
				return 11;
			}
		}
		if (playerSprite.getForehandArea().contains(ballX - playerSprite.getX(), getBallBottomY() - playerSprite.getY())) {
			return 12;
		}
		if (playerSprite.getBackhandArea().contains(ballX - playerSprite.getX(), getBallBottomY() - playerSprite.getY())) {
			return 13;
		}
		for (int k = 0; k < 5; k++) {
			if (playerSprite.getForehandArea().contains(ballXs[k] - playerSprite.getX(), ballYs[k] - playerSprite.getY())) {
				foreCount++;
				swing = 3;
			} else if (playerSprite.getBackhandArea().contains(ballXs[k] - playerSprite.getX(), ballYs[k] - playerSprite.getY())) {
				backCount++;
				swing = 5;
			}
		}
		if (foreCount > backCount) {
			swing = 3;
		} else if (foreCount < backCount) {
			swing = 5;
		}
		return swing;
	}

	/**
	 * Draws one frame back to front. The court layers are translated by courtOffsetY and offset
	 * by the camera. The translation is undone before the overlays: the message box, score card
	 * and banner, the tutorial, intro and result panels, and the menus.
	 */
	public final void paint(Graphics graphics) {
		graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		// Undone after the serve meter so that the overlays use plain screen coordinates.
		graphics.translate(0, courtOffsetY);

		graphics.setColor(0);
		graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

		// Backdrop, court and lower backdrop are each drawn as a left half plus the same image
		// mirrored to the right of the centre line.
		if (Resources.sprites[9] != null) {
			Resources.sprites[9].setFrame(0);
			Resources.sprites[9].setTransform(Sprite.TRANS_NONE);
			Resources.sprites[9].setPosition((GameCanvas.width >> 1) - courtSprite.getWidth() + GameData.cameraX,
					GameData.cameraY - Resources.sprites[9].getHeight());
			Resources.sprites[9].paint(graphics);

			Resources.sprites[9].setFrame(0);
			Resources.sprites[9].setTransform(Sprite.TRANS_MIRROR);
			Resources.sprites[9].setPosition((GameCanvas.width >> 1) + GameData.cameraX,
					GameData.cameraY - Resources.sprites[9].getHeight());
			Resources.sprites[9].paint(graphics);
		}

		courtSprite.setTransform(Sprite.TRANS_NONE);
		courtSprite.setPosition((GameCanvas.width >> 1) - courtSprite.getWidth() + GameData.cameraX, GameData.cameraY);
		courtSprite.paint(graphics);

		courtSprite.setTransform(Sprite.TRANS_MIRROR);
		courtSprite.setPosition((GameCanvas.width >> 1) + GameData.cameraX, GameData.cameraY);
		courtSprite.paint(graphics);

		if (Resources.sprites[10] != null) {
			Resources.sprites[10].setFrame(0);
			Resources.sprites[10].setTransform(Sprite.TRANS_NONE);
			Resources.sprites[10].setPosition((GameCanvas.width >> 1) - courtSprite.getWidth() + GameData.cameraX,
					GameData.cameraY + courtSprite.getHeight());
			Resources.sprites[10].paint(graphics);

			Resources.sprites[10].setFrame(0);
			Resources.sprites[10].setTransform(Sprite.TRANS_MIRROR);
			Resources.sprites[10].setPosition((GameCanvas.width >> 1) + GameData.cameraX,
					GameData.cameraY + courtSprite.getHeight());
			Resources.sprites[10].paint(graphics);
		}

		// Court details and crowd appear only outside tutorial mode. The anchors are Graphics
		// constants: 6 VCENTER|LEFT, 17 HCENTER|TOP, 3 HCENTER|VCENTER, 20 TOP|LEFT, 24 TOP|RIGHT,
		// 33 HCENTER|BOTTOM, 10 VCENTER|RIGHT.
		if (!tutorialMode) {
			if (courtImage != null) {
				graphics.drawImage(courtImage, courtImageX + GameData.cameraX,
						GameData.cameraY + (courtSprite.getHeight() >> 1), 6);
			}
			if (Resources.images[16] != null) {
				graphics.drawImage(Resources.images[16], netPostX + GameData.cameraX + GameCanvas.width,
						GameData.cameraY + (courtSprite.getHeight() >> 1) + netPostY, 6);
				graphics.drawImage(Resources.images[17], -netPostSpread + GameData.cameraX + (GameCanvas.width >> 1),
						GameData.cameraY + netPostY2, 17);
				graphics.drawImage(Resources.images[17], netPostSpread + GameData.cameraX + (GameCanvas.width >> 1),
						GameData.cameraY + netPostY2, 17);

				// Three copies of the crowd animation across the top: one at the centre and one a
				// third of the court width to each side.
				int imgW = Resources.sprites[13].getWidth();
				Resources.sprites[13].setFrame(crowdFrame);
				Resources.sprites[13].setPosition((GameCanvas.width - imgW >> 1) + GameData.cameraX, GameData.cameraY + scoreY);
				Resources.sprites[13].paint(graphics);

				Resources.sprites[13].setFrame(crowdFrame);
				Resources.sprites[13].setPosition((GameCanvas.width - imgW >> 1) + GameData.cameraX
						- courtSprite.getWidth() / 3, GameData.cameraY + scoreY);
				Resources.sprites[13].paint(graphics);

				Resources.sprites[13].setFrame(crowdFrame);
				Resources.sprites[13].setPosition((GameCanvas.width - imgW >> 1) + GameData.cameraX
						+ courtSprite.getWidth() / 3, GameData.cameraY + scoreY);
				Resources.sprites[13].paint(graphics);

				graphics.drawImage(Resources.images[18], GameData.cameraX + GameCanvas.width + crowdX1, GameData.cameraY + crowdY1, 3);
				graphics.drawImage(Resources.images[18], GameData.cameraX + GameCanvas.width + crowdX2, GameData.cameraY + crowdY2, 3);
				graphics.drawImage(Resources.images[18], GameData.cameraX + GameCanvas.width + crowdX3, GameData.cameraY + crowdY3, 3);
				graphics.drawImage(Resources.images[18], GameData.cameraX + GameCanvas.width + crowdX4, GameData.cameraY + crowdY4, 3);
			}
		}

		// ball shadow and ball
		if (playerSprite.getAnimation() != 10 && enemySprite.getAnimation() != 9 && !serving && tutorialDelay == 0) {
			// Hidden while a server is ready, while walking to the serve spots and while a
			// tutorial feed is pending. The shadow sits at the ground point shifted left by half
			// the height; the ball is drawn its height above the ground point.
			Resources.sprites[12].setFrame(1);
			Resources.sprites[12].setPosition(ballX - (ballZ >> 1) + GameData.cameraX - (ballSize >> 1),
					getBallBottomY() + ballZ - (ballSize >> 1));
			Resources.sprites[12].paint(graphics);

			Resources.sprites[12].setFrame(0);
			Resources.sprites[12].setPosition(ballX + GameData.cameraX - (ballSize >> 1), getBallBottomY() - (ballSize >> 1));
			Resources.sprites[12].paint(graphics);
		}

		// In tutorial mode a static image stands at the lower edge of enemyArea instead of the
		// opponent sprite.
		if (tutorialMode) {
			graphics.drawImage(Resources.images[3], (GameCanvas.width >> 1) + GameData.cameraX,
					GameData.cameraY + enemyArea.y + enemyArea.height, 33);
		} else {
			enemySprite.paint(graphics);
		}

		playerSprite.paint(graphics);

		// serve power meter
		if (spinActive) {
			// Serve meter beside the player, kept above the bottom edge. The marker position comes
			// from Util.scale given spinTimer, its 150 maximum and the meter height.
			int h = Resources.images[26].getHeight();
			int y = playerSprite.getY() - playerSprite.getBackhandArea().height;
			int y2 = Util.scale(spinTimer, 150, h);
			if (y + h > GameCanvas.height) {
				y = GameCanvas.height - h;
			}
			graphics.drawImage(Resources.images[26], playerSprite.getX() - playerSprite.getBackhandArea().width, y - courtOffsetY, 0);
			graphics.drawImage(Resources.images[27], playerSprite.getX() - playerSprite.getBackhandArea().width,
					y + y2 - courtOffsetY, 10);
		}

		graphics.translate(0, -courtOffsetY);

		// Message box: a black backing, then the tile image repeated across the text width under a
		// clip, one right-anchored tile to cover the remainder, and the text centred. Example:
		// 50-pixel text with 16-pixel tiles draws three tiles plus a fourth ending at the right
		// edge.
		if (messageTimer > 0 && !tutorialMode) {
			int imgW = Resources.fonts[4].charsWidth(messageText);
			graphics.setColor(0);
			graphics.fillRect(GameCanvas.width - imgW - (margin << 1) >> 1, 0, imgW + (margin << 1), dotHeight + (margin << 1));
			graphics.setClip(GameCanvas.width - imgW >> 1, margin, imgW, dotHeight);
			int mCount = imgW / Resources.images[20].getWidth();
			for (int j = 0; j < mCount; j++) {
				graphics.drawImage(Resources.images[20], (GameCanvas.width - imgW >> 1) + Resources.images[20].getWidth() * j, margin, 20);
			}
			graphics.drawImage(Resources.images[20], GameCanvas.width + imgW >> 1, margin, 24);
			graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			Resources.fonts[4].drawChars(graphics, messageText, GameCanvas.width >> 1, margin + (dotHeight >> 1), 3);
		} else if (tutorialMode) {
			// Tutorial mode shows the drill progress text while no message is timed, and the
			// localized GOOD text while one is.
			int imgW = Resources.fonts[4].charsWidth(messageText);
			graphics.setColor(0);
			int mCount = imgW / Resources.images[20].getWidth();
			if (messageTimer == 0) {
				graphics.fillRect(GameCanvas.width - imgW - (margin << 1) >> 1, 0, imgW + (margin << 1), dotHeight + (margin << 1));
				graphics.setClip(GameCanvas.width - imgW >> 1, margin, imgW, dotHeight);
				for (int j = 0; j < mCount; j++) {
					graphics.drawImage(Resources.images[20], (GameCanvas.width - imgW >> 1) + Resources.images[20].getWidth() * j, margin, 20);
				}
				graphics.drawImage(Resources.images[20], GameCanvas.width + imgW >> 1, margin, 24);
				graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
				Resources.fonts[4].drawChars(graphics, messageText, GameCanvas.width >> 1, margin + (dotHeight >> 1), 3);
			}
			if (messageTimer > 0) {
				String goodStr = GameCanvas.strings.get("GOOD");
				int goodW = Resources.fonts[4].charsWidth(goodStr.toCharArray());
				graphics.setColor(0);
				graphics.fillRect(GameCanvas.width - goodW - (margin << 1) >> 1, 0, goodW + (margin << 1), dotHeight + (margin << 1));
				graphics.setClip(GameCanvas.width - goodW >> 1, margin, goodW, dotHeight);
				int goodCount = goodW / Resources.images[20].getWidth();
				for (int j = 0; j < goodCount; j++) {
					graphics.drawImage(Resources.images[20], (GameCanvas.width - goodW >> 1) + Resources.images[20].getWidth() * j, margin, 20);
				}
				graphics.drawImage(Resources.images[20], GameCanvas.width + goodW >> 1, margin, 24);
				graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
				Resources.fonts[4].drawChars(graphics, goodStr.toCharArray(), GameCanvas.width >> 1, margin + (dotHeight >> 1), 3);
			}
		}

		if (!tutorialMode) {
			// How far the banner still is below its resting place.
			int bY = bannerHeight + margin * 3 - bannerY;
			if (pointBannerShown) {
				graphics.setFont(messageFont);
				// The score text is built once per showing and kept until nextServe or the intro
				// sets it back to null; 3-3 reads DEUCE.
				if (scoreText == null) {
					if (!tieBreak) {
						scoreText = new StringBuffer().append(" ").append(pointNames[gameScore[0]]).append("/")
								.append(pointNames[gameScore[1]]).append(" ").toString().toCharArray();
						if (gameScore[0] == 3 && gameScore[1] == 3) {
							scoreText = "DEUCE".toCharArray();
						}
					} else {
						scoreText = new StringBuffer().append(" ").append(gameScore[0]).append(" / ").append(gameScore[1])
								.append(" ").toString().toCharArray();
					}
				}
				graphics.drawImage(Resources.images[19], GameCanvas.width >> 1, GameCanvas.height >> 1, 3);
				Resources.fonts[0].drawChars(graphics, scoreText, GameCanvas.width >> 1, (GameCanvas.height >> 1) + messageOffsetY, 33);
			}

			if (bannerY != 0) {
				graphics.setColor(0);
				graphics.fillRect(bannerX, bannerTop + bY, bannerWidth, bannerHeight);
				graphics.drawImage(Resources.images[20], bannerX + margin, bannerTop + margin + bY, 0);
				Resources.fonts[4].drawChars(graphics, enemyNames[GameData.opponents[GameData.matchIndex]].toCharArray(),
						bannerX + (margin << 1), bannerTop + margin + (dotHeight >> 1) + bY, 6);
				graphics.drawImage(Resources.images[21], bannerX + margin, bannerTop + (margin << 1) + dotHeight + bY, 0);
				Resources.fonts[0].drawChars(graphics, playerName.toCharArray(), bannerX + (margin << 1),
						bannerTop + (margin << 1) + dotHeight + (dotHeight >> 1) + bY, 6);

				// One column per set with both rows' games; the current set uses the highlighted
				// dot image.
				for (int i = 0; i < GameData.setCount; i++) {
					int x = bannerX + (margin << 1) + i * (dotWidth + margin) + ballWidth;
					if (currentSet == i) {
						graphics.drawImage(Resources.images[23], x, bannerTop + margin + bY, 0);
						graphics.drawImage(Resources.images[23], x, bannerTop + (margin << 1) + dotHeight + bY, 0);
					} else {
						graphics.drawImage(Resources.images[22], x, bannerTop + margin + bY, 0);
						graphics.drawImage(Resources.images[22], x, bannerTop + (margin << 1) + dotHeight + bY, 0);
					}
					Resources.fonts[4].drawChars(graphics, new StringBuffer().append(setScores[0][i]).append("").toString().toCharArray(),
							x + (dotWidth >> 1), bannerTop + margin + (dotHeight >> 1) + bY, 3);
					Resources.fonts[4].drawChars(graphics, new StringBuffer().append(setScores[1][i]).append("").toString().toCharArray(),
							x + (dotWidth >> 1), bannerTop + (margin << 1) + dotHeight + (dotHeight >> 1) + bY, 3);
				}

				// serve indicator
				if (serveSide == 0) {
					// The serve marker sits to the right of the banner.
					graphics.drawImage(Resources.images[24], bannerX + bannerWidth + margin,
							bannerTop + (margin << 1) + dotWidth + (dotHeight - Resources.images[24].getHeight() >> 1) + bY, 0);
				} else {
					graphics.drawImage(Resources.images[24], bannerX + bannerWidth + margin,
							bannerTop + margin + (dotHeight - Resources.images[24].getHeight() >> 1) + bY, 0);
				}
			}
		}

		if (tutorialActive) {
			// Panel layout is worked out on first use and kept.
			if (boxWidth == 0) {
				boxWidth = Resources.images[7].getWidth();
				boxHeight = Resources.images[7].getHeight() * 5;
				boxY = GameCanvas.height - Resources.images[5].getHeight() - boxHeight - Resources.images[8].getHeight() >> 1;
				boxWidth2 = Resources.images[7].getWidth();
			}
			graphics.drawImage(Resources.images[5], GameCanvas.width >> 1, boxY, 17);
			Resources.fonts[0].drawChars(graphics, tutorialTitle, GameCanvas.width >> 1, boxY + MenuScreen.titleOffset, 17);
			GameData.drawPanel(GameCanvas.width >> 1, boxY + Resources.images[5].getHeight(), boxHeight, graphics);
			textRect.x = (GameCanvas.width >> 1) - (boxWidth2 - (MenuScreen.padding << 1) >> 1);
			textRect.y = boxY + Resources.images[5].getHeight() + MenuScreen.padding;
			textRect.width = boxWidth2 - (MenuScreen.padding << 1);
			textRect.height = boxHeight - (MenuScreen.padding << 1);
			textBox.paint(graphics, textRect, textScroll, 20, true);
			graphics.drawImage(Resources.images[8], GameCanvas.width >> 1, boxY + boxHeight + Resources.images[5].getHeight(), 17);

			// Soft key icons: frames 1 and 3 are the held looks of frames 0 and 2, chosen by the
			// flags keyPressed sets.
			if (softKeyRight) {
				Resources.sprites[11].setFrame(1);
			} else {
				Resources.sprites[11].setFrame(0);
			}
			Resources.sprites[11].setPosition((GameCanvas.width >> 1) - Resources.sprites[11].getWidth(),
					boxY + boxHeight + Resources.images[5].getHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(graphics);

			if (softKeyLeft) {
				Resources.sprites[11].setFrame(3);
			} else {
				Resources.sprites[11].setFrame(2);
			}
			Resources.sprites[11].setPosition(GameCanvas.width >> 1, boxY + boxHeight + Resources.images[5].getHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(graphics);

			if (tutorialStep == 4) {
				GameData.drawLeftSoftKey(3, graphics);
			} else {
				GameData.drawLeftSoftKey(0, graphics);
			}
		}

		// Intro panel before a championship match, with the text from showChampionshipIntro.
		if (showingIntro) {
			Resources.images[7].getWidth();
			int boxH = Resources.images[7].getHeight() * 5;
			int bY = GameCanvas.height - Resources.images[5].getHeight() - boxH - Resources.images[8].getHeight() >> 1;
			graphics.drawImage(Resources.images[5], GameCanvas.width >> 1, bY, 17);
			Resources.fonts[0].drawChars(graphics, GameCanvas.strings.get("CHAMPIONSHIP").toCharArray(), GameCanvas.width >> 1,
					bY + MenuScreen.titleOffset, 17);
			GameData.drawPanel(GameCanvas.width >> 1, bY + Resources.images[5].getHeight(), boxH, graphics);
			int w = Resources.images[7].getWidth();
			textRect.x = (GameCanvas.width >> 1) - (w - (MenuScreen.padding << 1) >> 1);
			textRect.y = bY + Resources.images[5].getHeight() + MenuScreen.padding;
			textRect.width = w - (MenuScreen.padding << 1);
			textRect.height = textBox.getTextHeight();
			textBox.paint(graphics, textRect, 0, 17, false);
			graphics.drawImage(Resources.images[8], GameCanvas.width >> 1, bY + boxH + Resources.images[5].getHeight(), 17);

			if (softKeyRight) {
				Resources.sprites[11].setFrame(1);
			} else {
				Resources.sprites[11].setFrame(0);
			}
			Resources.sprites[11].setPosition((GameCanvas.width >> 1) - Resources.sprites[11].getWidth(),
					bY + boxH + Resources.images[5].getHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(graphics);

			if (softKeyLeft) {
				Resources.sprites[11].setFrame(3);
			} else {
				Resources.sprites[11].setFrame(2);
			}
			Resources.sprites[11].setPosition(GameCanvas.width >> 1, bY + boxH + Resources.images[5].getHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(graphics);

			GameData.drawLeftSoftKey(0, graphics);
		}

		// Result panel with the text prepared by showResult.
		if (matchWinner != NO_VALUE) {
			Resources.images[7].getWidth();
			int boxH = Resources.images[7].getHeight() * 5;
			int bY = GameCanvas.height - Resources.images[5].getHeight() - boxH - Resources.images[8].getHeight() >> 1;
			graphics.drawImage(Resources.images[5], GameCanvas.width >> 1, bY, 17);
			Resources.fonts[0].drawChars(graphics, resultText, GameCanvas.width >> 1, bY + MenuScreen.titleOffset, 17);
			GameData.drawPanel(GameCanvas.width >> 1, bY + Resources.images[5].getHeight(), boxH, graphics);
			int w = Resources.images[7].getWidth();
			textRect.x = (GameCanvas.width >> 1) - (w - (MenuScreen.padding << 1) >> 1);
			textRect.y = bY + Resources.images[5].getHeight() + MenuScreen.padding;
			textRect.width = w - (MenuScreen.padding << 1);
			textRect.height = textBox.getTextHeight();
			textBox.paint(graphics, textRect, 0, 20, false);
			graphics.drawImage(Resources.images[8], GameCanvas.width >> 1, bY + boxH + Resources.images[5].getHeight(), 17);

			if (softKeyRight) {
				Resources.sprites[11].setFrame(1);
			} else {
				Resources.sprites[11].setFrame(0);
			}
			Resources.sprites[11].setPosition((GameCanvas.width >> 1) - Resources.sprites[11].getWidth(),
					bY + boxH + Resources.images[5].getHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(graphics);

			if (softKeyLeft) {
				Resources.sprites[11].setFrame(3);
			} else {
				Resources.sprites[11].setFrame(2);
			}
			Resources.sprites[11].setPosition(GameCanvas.width >> 1, bY + boxH + Resources.images[5].getHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(graphics);

			GameData.drawLeftSoftKey(3, graphics);
		}

		// soft keys
		if (matchWinner == NO_VALUE && state == 0 && !showingIntro && !tutorialActive) {
			// During play only the menu soft key is drawn; the branches below draw the pause menu,
			// instructions or quit confirmation on top of the court.
			GameData.drawRightSoftKey(7, graphics);
			return;
		}
		if (state == 1) {
			paintMainMenu(graphics);
			if (!GameCanvas.touch) {
				GameData.drawLeftSoftKey(3, graphics);
			}
			GameData.drawRightSoftKey(6, graphics);
			return;
		}
		// The instructions use the pause menu's second label as their title and scroll by
		// textScroll.
		if (state == 2) {
			Resources.images[7].getWidth();
			int boxH = Resources.images[7].getHeight() * 5;
			int bY = GameCanvas.height - Resources.images[5].getHeight() - boxH - Resources.images[8].getHeight() >> 1;
			graphics.drawImage(Resources.images[5], GameCanvas.width >> 1, bY, 17);
			Resources.fonts[0].drawChars(graphics, menuItems[1], GameCanvas.width >> 1, bY + MenuScreen.titleOffset, 17);
			GameData.drawPanel(GameCanvas.width >> 1, bY + Resources.images[5].getHeight(), boxH, graphics);
			int w = Resources.images[7].getWidth();
			textRect.x = (GameCanvas.width >> 1) - (w - (MenuScreen.padding << 1) >> 1);
			textRect.y = bY + Resources.images[5].getHeight() + MenuScreen.padding;
			textRect.width = w - (MenuScreen.padding << 1);
			textRect.height = boxH - (MenuScreen.padding << 1);
			textBox.paint(graphics, textRect, textScroll, 20, true);
			graphics.drawImage(Resources.images[8], GameCanvas.width >> 1, bY + boxH + Resources.images[5].getHeight(), 17);

			if (softKeyRight) {
				Resources.sprites[11].setFrame(1);
			} else {
				Resources.sprites[11].setFrame(0);
			}
			Resources.sprites[11].setPosition((GameCanvas.width >> 1) - Resources.sprites[11].getWidth(),
					bY + boxH + Resources.images[5].getHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(graphics);

			if (softKeyLeft) {
				Resources.sprites[11].setFrame(3);
			} else {
				Resources.sprites[11].setFrame(2);
			}
			Resources.sprites[11].setPosition(GameCanvas.width >> 1, bY + boxH + Resources.images[5].getHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(graphics);

			GameData.drawLeftSoftKey(3, graphics);
			return;
		}
		if (state == 3) {
			paintOptionsMenu(graphics);
			if (!GameCanvas.touch) {
				GameData.drawLeftSoftKey(3, graphics);
			}
			GameData.drawRightSoftKey(6, graphics);
		}
	}

	/**
	 * Keeps textScroll between 0 and the hidden part of the text, but only when the text is taller
	 * than the panel. Example: text 200 high in a panel of 150 with padding 5 shows 140, so the
	 * scroll stays within 0..60.
	 */
	private void clampScroll() {
		int boxH = Resources.images[7].getHeight() * 5;
		if (textBox.getTextHeight() > boxH - (MenuScreen.padding << 1)) {
			if (textScroll < 0) {
				textScroll = 0;
			}
			if (Math.abs(textScroll) > textBox.getTextHeight() - (boxH - (MenuScreen.padding << 1))) {
				textScroll = textBox.getTextHeight() - (boxH - (MenuScreen.padding << 1));
			}
		}
	}

	/**
	 * Intro text: cup name, round name, then opponent versus player.
	 */
	private void showChampionshipIntro() {
		textScroll = 0;
		String introText = new StringBuffer().append(new String(MenuScreen.cupNames[GameData.tournament])).append("\n")
				.append(roundNames[GameData.matchIndex]).append("\n\n").append(enemyNames[GameData.opponents[GameData.matchIndex]])
				.append("\nvs\n").append(playerName).toString();
		textBox.setText(introText, Resources.images[7].getWidth() - (MenuScreen.padding << 1));
	}

	/**
	 * Centres the menu vertically. The subtraction is done before >> 1, so menuTop = (height -
	 * rows - header - footer) / 2. The confirmation uses a different header image.
	 */
	private void layoutMenu() {
		if (state == 3) {
			menuTop = GameCanvas.height - menuHeight() - Resources.images[5].getHeight() - Resources.images[8].getHeight() >> 1;
			return;
		}
		menuTop = GameCanvas.height - menuHeight() - Resources.images[4].getHeight() - Resources.images[8].getHeight() >> 1;
	}

	// item height * item count
	private int menuHeight() {
		// The confirmation has two rows, the pause menu four.
		if (state == 3) {
			return yesNoItems.length * Resources.images[7].getHeight();
		}
		return menuItems.length * Resources.images[7].getHeight();
	}

	/**
	 * Draws the header, then the rows under a clip limited to the list area. The highlighted row
	 * gets the selected background and a pointer at its left edge. Soft key icons are drawn only
	 * on keyboard screens.
	 */
	private void paintMainMenu(Graphics g) {
		itemHeight = Resources.images[4].getHeight();
		g.drawImage(Resources.images[4], GameCanvas.width >> 1, menuTop, 17);

		g.setClip(0, menuTop + itemHeight, GameCanvas.width, menuHeight());
		for (int i = 0; i < menuItems.length; i++) {
			if (menuIndex == i) {
				g.drawImage(Resources.images[6], GameCanvas.width >> 1, menuTop + itemHeight + i * Resources.images[7].getHeight(), 17);
				g.drawImage(Resources.images[9], (GameCanvas.width >> 1) - (Resources.images[7].getWidth() >> 1),
						menuTop + itemHeight + i * Resources.images[7].getHeight() + (Resources.images[7].getHeight() >> 1), 3);
			} else {
				g.drawImage(Resources.images[7], GameCanvas.width >> 1, menuTop + itemHeight + i * Resources.images[7].getHeight(), 17);
			}
			Resources.fonts[4].drawChars(g, menuItems[i], GameCanvas.width >> 1,
					menuTop + itemHeight + i * Resources.images[7].getHeight() + (Resources.images[7].getHeight() >> 1), 3);
		}

		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		g.drawImage(Resources.images[8], GameCanvas.width >> 1, menuTop + itemHeight + menuHeight(), 17);

		if (!GameCanvas.touch) {
			if (softKeyRight) {
				Resources.sprites[11].setFrame(1);
			} else {
				Resources.sprites[11].setFrame(0);
			}
			Resources.sprites[11].setPosition((GameCanvas.width >> 1) - Resources.sprites[11].getWidth(),
					menuTop + itemHeight + menuHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(g);

			if (softKeyLeft) {
				Resources.sprites[11].setFrame(3);
			} else {
				Resources.sprites[11].setFrame(2);
			}
			Resources.sprites[11].setPosition(GameCanvas.width >> 1, menuTop + itemHeight + menuHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(g);
		}
	}

	/**
	 * Same layout as the pause menu for the quit confirmation, titled with the main menu label;
	 * row 0 is NO and row 1 is YES.
	 */
	private void paintOptionsMenu(Graphics g) {
		itemHeight = Resources.images[5].getHeight();
		g.drawImage(Resources.images[5], GameCanvas.width >> 1, menuTop, 17);
		Resources.fonts[0].drawChars(g, menuItems[3], GameCanvas.width >> 1, menuTop + MenuScreen.titleOffset, 17);

		g.setClip(0, menuTop + itemHeight, GameCanvas.width, menuHeight());
		for (int i = 0; i < yesNoItems.length; i++) {
			if (menuIndex == i) {
				g.drawImage(Resources.images[6], GameCanvas.width >> 1, menuTop + itemHeight + i * Resources.images[7].getHeight(), 17);
				g.drawImage(Resources.images[9], (GameCanvas.width >> 1) - (Resources.images[7].getWidth() >> 1),
						menuTop + itemHeight + i * Resources.images[7].getHeight() + (Resources.images[7].getHeight() >> 1), 3);
			} else {
				g.drawImage(Resources.images[7], GameCanvas.width >> 1, menuTop + itemHeight + i * Resources.images[7].getHeight(), 17);
			}
			Resources.fonts[4].drawChars(g, yesNoItems[i], GameCanvas.width >> 1,
					menuTop + itemHeight + i * Resources.images[7].getHeight() + (Resources.images[7].getHeight() >> 1), 3);
		}

		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		g.drawImage(Resources.images[8], GameCanvas.width >> 1, menuTop + itemHeight + menuHeight(), 17);

		if (!GameCanvas.touch) {
			if (softKeyRight) {
				Resources.sprites[11].setFrame(1);
			} else {
				Resources.sprites[11].setFrame(0);
			}
			Resources.sprites[11].setPosition((GameCanvas.width >> 1) - Resources.sprites[11].getWidth(),
					menuTop + itemHeight + menuHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(g);

			if (softKeyLeft) {
				Resources.sprites[11].setFrame(3);
			} else {
				Resources.sprites[11].setFrame(2);
			}
			Resources.sprites[11].setPosition(GameCanvas.width >> 1, menuTop + itemHeight + menuHeight() + MenuScreen.iconGap);
			Resources.sprites[11].paint(g);
		}
	}

	/**
	 * Starts a gesture. It records the point, zeroes the drag sums and, outside tutorial pages,
	 * marks the press as a possible tap. In play, a press during the serve animations acts like
	 * releasing KEY_NUM5; in menus it highlights the row under the finger.
	 */
	public final void pointerPressed(int x, int y) {
		try {
			pointerX = x;
			pointerY = y;
			dragDx = 0;
			dragDy = 0;
			if (!tutorialActive) {
				tapCandidate = true;
			}
			GameData.pointerPressed(x, y);
			if (state == 0) {
				if (serving || showingIntro) {
					return;
				}
				if (playerSprite.getAnimation() == 10 || playerSprite.getAnimation() == 4 || playerSprite.getAnimation() == 9) {
					keyReleased(Canvas.KEY_NUM5);
				}
			} else if (state == 1) {
				// Row hit test: inside the row image width around the centre, and between that
				// row's top and bottom below the header.
				int ih = Resources.images[4].getHeight();
				for (int i = 0; i < menuItems.length; i++) {
					if (x > GameCanvas.width - Resources.images[7].getWidth() >> 1 && x < GameCanvas.width + Resources.images[7].getWidth() >> 1
							&& y > menuTop + ih + i * Resources.images[7].getHeight()
							&& y < menuTop + ih + (i + 1) * Resources.images[7].getHeight()) {
						menuIndex = i;
					}
				}
			} else if (state == 3) {
				int ih = Resources.images[5].getHeight();
				for (int i = 0; i < yesNoItems.length; i++) {
					if (x > GameCanvas.width - Resources.images[7].getWidth() >> 1 && x < GameCanvas.width + Resources.images[7].getWidth() >> 1
							&& y > menuTop + ih + i * Resources.images[7].getHeight()
							&& y < menuTop + ih + (i + 1) * Resources.images[7].getHeight()) {
						menuIndex = i;
					}
				}
			}
		} catch (Exception exc) {
		}
	}

	/**
	 * Scrolls text panels with the finger and, in play, sums the drag. A drag beyond a tenth of
	 * the screen width in either axis (24 pixels at width 240) stops the release from counting as
	 * a tap. In menus the highlight follows the finger.
	 */
	public final void pointerDragged(int x, int y) {
		if (tutorialActive || state == 2) {
			int boxH = Resources.images[7].getHeight() * 5;
			if (textBox.getTextHeight() > boxH - (MenuScreen.padding << 1)) {
				// pointerY is updated only in the play and instructions branch below, so the
				// scroll uses the difference from the last point recorded there.
				textScroll += pointerY - y;
			}
		}

		if (state == 0 || state == 2) {
			// The test uses the sums before this event is added, so it lags by one event.
			if (Math.abs(dragDx) > GameCanvas.width / 10 || Math.abs(dragDy) > GameCanvas.width / 10) {
				tapCandidate = false;
			}
			dragDx += x - pointerX;
			dragDy += y - pointerY;
			pointerX = x;
			pointerY = y;
		} else if (state == 1) {
			int ih = Resources.images[4].getHeight();
			for (int i = 0; i < menuItems.length; i++) {
				if (x > GameCanvas.width - Resources.images[7].getWidth() >> 1 && x < GameCanvas.width + Resources.images[7].getWidth() >> 1
						&& y > menuTop + ih + i * Resources.images[7].getHeight()
						&& y < menuTop + ih + (i + 1) * Resources.images[7].getHeight()) {
					menuIndex = i;
				}
			}
		} else if (state == 3) {
			int ih = Resources.images[5].getHeight();
			for (int i = 0; i < yesNoItems.length; i++) {
				if (x > GameCanvas.width - Resources.images[7].getWidth() >> 1 && x < GameCanvas.width + Resources.images[7].getWidth() >> 1
						&& y > menuTop + ih + i * Resources.images[7].getHeight()
						&& y < menuTop + ih + (i + 1) * Resources.images[7].getHeight()) {
					menuIndex = i;
				}
			}
		}
	}

	/**
	 * Ends a gesture. In play a tap walks the player to the touched court point while it walks or
	 * stands, and a drag aims or lobs through handleDrag. In the pause menu the highlighted row is
	 * selected; in the confirmation the release acts like releasing KEY_NUM5.
	 */
	public final void pointerReleased(int x, int y) {
		if (state == 0) {
			if (!serving) {
				if (tapCandidate && (playerSprite.getAnimation() == 0 || playerSprite.getAnimation() == 2
						|| playerSprite.getAnimation() == 6 || playerSprite.getAnimation() == 1
						|| playerSprite.getAnimation() == 7 || playerSprite.getAnimation() == 8)) {
					if (matchWinner == NO_VALUE && enemySprite.getAnimation() != 9 && enemySprite.getAnimation() != 7) {
						// Screen to court coordinates, by removing the camera offset.
						initPlayerPosition(x - GameData.cameraX, y - GameData.cameraY);
						tapCandidate = false;
					}
				} else if (!tapCandidate) {
					handleDrag();
				}
			}
		} else if (state == 1) {
			onMenuSelect(menuIndex);
			menuIndex = NO_VALUE;
		} else if (state == 3) {
			keyReleased(Canvas.KEY_NUM5);
		}

		pointerX = NO_VALUE;
		pointerY = NO_VALUE;
	}

	// a horizontal swipe aims the shot, a vertical one asks for a lob
	private void handleDrag() {
		// Runs once per gesture, because the sums are set back to NO_VALUE at the end.
		if (dragDx != NO_VALUE || dragDy != NO_VALUE) {
			// Mostly horizontal, with ties counted as horizontal: a left swipe turns the aim by
			// +30 degrees and a right swipe by -30, or only 5 during the serve animations. Mostly
			// vertical requests a lob.
			if (Math.abs(dragDx) >= Math.abs(dragDy)) {
				if (dragDx < 0) {
					if (playerSprite.getAnimation() != 4 && playerSprite.getAnimation() != 9) {
						adjustAngle(30);
					} else {
						adjustAngle(5);
					}
					if (tutorialMode) {
						aimInput = true;
					}
				} else {
					if (playerSprite.getAnimation() != 4 && playerSprite.getAnimation() != 9) {
						adjustAngle(-30);
					} else {
						adjustAngle(-5);
					}
					if (tutorialMode) {
						aimInput = true;
					}
				}
			} else {
				lobPending = true;
				if (tutorialMode) {
					lobInput = true;
				}
			}
		}
		dragDx = NO_VALUE;
		dragDy = NO_VALUE;
	}

	/**
	 * Turns the player toward the point, sets its walking animation and starts moving there.
	 */
	private void initPlayerPosition(int x, int y) {
		playerSprite.stopMoving();
		playerSprite.setDirection(calculateAngle(y - playerSprite.getY(), x - playerSprite.getX()));
		updatePlayerFrame();
		playerSprite.moveTo(x, y);
	}

	// direction in degrees of the vector (dx, dy), -300 for a zero vector
	private static int calculateAngle(int dy, int dx) {
		int isSwapped = 0;
		int h = Math.abs(dy);
		int w = Math.abs(dx);
		// Swapping keeps the short side over the long one, so the index stays in 0..45 and the
		// table only needs 0 to 45 degrees; a swapped result is mirrored to 90 - angle.
		if (h > w) {
			int tmp = w;
			w = h;
			h = tmp;
			isSwapped = 1;
		} else if (w == 0) {
			return -300;
		}
		// Example: dy 10, dx 20 gives 10 * 45 / 20 = 22 and angleTable[22] = 26 degrees. The signs
		// then pick the quadrant: dy -10 gives 334, dx -20 gives 154, both negative give 206.
		int aind = h * 45 / w;
		int outFrame = angleTable[aind];
		if (isSwapped != 0) {
			outFrame = 90 - outFrame;
		}
		if (dx < 0 && dy < 0) {
			outFrame += 180;
		} else if (dy < 0) {
			outFrame = 90 - outFrame;
			outFrame += 270;
		} else if (dx < 0) {
			outFrame = 90 - outFrame;
			outFrame += 90;
		}
		// Only the dy < 0 branch can reach 360. Example: dy -1, dx 100 gives index 0 and angle 0,
		// then 90 - 0 + 270 = 360, which is folded to 0.
		if (outFrame == 360) {
			outFrame = 0;
		}
		return outFrame;
	}

	/**
	 * Screen y of the ball in the air: the ground point raised by the height. Hit rects are tested
	 * against this value.
	 */
	private int getBallBottomY() {
		return ballY - ballZ;
	}

	/**
	 * Strikes the ball if it is inside the sprite's forehand or backhand rect. The shot starts
	 * three quarters down the forehand rect at launchHeight, aimed by the side's stored
	 * angle, with forward speed from getStrokeSpeed(shotDrive). Used by both sprites; for side 1
	 * the aim gets a random spread that grows with difficulty and is clamped between the
	 * opponent's angle limits.
	 */
	private void hitByPlayer(Player sprite) {
		if (!sprite.getForehandArea().contains(ballX - sprite.getX(), getBallBottomY() - sprite.getY())
				&& !sprite.getBackhandArea().contains(ballX - sprite.getX(), getBallBottomY() - sprite.getY())) {
			return;
		}
		// A touch player's pending swipe is applied to the aim before the shot leaves.
		if (GameCanvas.touch && sprite.getSide() == 0) {
			handleDrag();
		}
		if (!faultPending) {
			resetBallMotion();
			bounceCount = 0;
			originY = sprite.getY() + sprite.getForehandArea().y + (sprite.getForehandArea().height >> 2) * 3;
			originX = ballX;
			ballY = originY;
			trajectoryIndex = 0;
			ballZ = launchHeight;
			// A lob doubles the vertical speed. lobPending is still set here because
			// getStrokeSpeed, called below, is what clears it.
			if (lobPending && sprite.getSide() == 0) {
				ballVy = hitSpeed << 1;
			} else {
				ballVy = hitSpeed;
			}
			if (sprite.getSide() == 1) {
				int delta = Util.randomSigned(10 + GameData.difficulty * 10);
				altAngle += delta;
				// The limits are 360 minus the opponent's corner angles, applied as lower and
				// upper bounds.
				if (altAngle < Math.abs(enemyLeftAngle - 360)) {
					altAngle = Math.abs(enemyLeftAngle - 360);
				}
				if (altAngle > Math.abs(enemyRightAngle - 360)) {
					altAngle = Math.abs(enemyRightAngle - 360);
				}
				ballAngle = altAngle;
			} else {
				ballAngle = playerAngle;
			}
			ballVzDelta = getStrokeSpeed(shotDrive, sprite);
			if (sprite.getSide() == 0) {
				playerTurn = false;
			} else {
				playerTurn = true;
			}
			GameCanvas.sound.play(Sounds.HIT, 1);
		}
	}

	/**
	 * Same stroke as hitByPlayer, but launched from three quarters down the backhand rect, and for
	 * side 1 with a wider random spread (10 plus 15 per difficulty level instead of 10 per level).
	 */
	private void hitByEnemy(Player sprite) {
		if (!sprite.getForehandArea().contains(ballX - sprite.getX(), getBallBottomY() - sprite.getY())
				&& !sprite.getBackhandArea().contains(ballX - sprite.getX(), getBallBottomY() - sprite.getY())) {
			return;
		}
		if (GameCanvas.touch && sprite.getSide() == 0) {
			handleDrag();
		}
		if (!faultPending) {
			resetBallMotion();
			bounceCount = 0;
			bounceCount = 0;
			originY = sprite.getY() + sprite.getBackhandArea().y + (sprite.getBackhandArea().height >> 2) * 3;
			originX = ballX;
			ballY = originY;
			trajectoryIndex = 0;
			ballZ = launchHeight;
			if (lobPending && sprite.getSide() == 0) {
				ballVy = hitSpeed << 1;
			} else {
				ballVy = hitSpeed;
			}
			if (sprite.getSide() == 1) {
				int delta = Util.randomSigned(10 + GameData.difficulty * 15);
				altAngle += delta;
				if (altAngle < Math.abs(enemyLeftAngle - 360)) {
					altAngle = Math.abs(enemyLeftAngle - 360);
				}
				if (altAngle > Math.abs(enemyRightAngle - 360)) {
					altAngle = Math.abs(enemyRightAngle - 360);
				}
				ballAngle = altAngle;
			} else {
				ballAngle = playerAngle;
			}
			ballVzDelta = getStrokeSpeed(shotDrive, sprite);
			if (sprite.getSide() == 0) {
				playerTurn = false;
			} else {
				playerTurn = true;
			}
			GameCanvas.sound.play(Sounds.HIT, 1);
		}
	}
}
