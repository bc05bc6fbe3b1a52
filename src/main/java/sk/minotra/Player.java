package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.core.Rect;
import sk.minotra.text.StringTable;

/**
 * A player on the court. Its position is its feet; it walks toward a destination or along a
 * direction, and plays the animations of its .anu file. That file is a string table: "image" the
 * strip of frames, "frame" their width and height, and for each animation number its frames of
 * the strip, then "&gt; N" for the animation that follows the last frame (N itself to loop); an
 * animation without it holds its last frame, and one the file lacks holds frame 0.
 */
public final class Player {

	/**
	 * No direction or no destination.
	 */
	public static final int NONE = -9999;

	private Sprite sprite;
	private int[][] frames = new int[16][];
	private int[] next = new int[16];
	private int firstAnimation;
	private int side;
	private int animation;
	private int frame;
	private int direction;
	/**
	 * Position in hundredths of a pixel; speed is in the same unit per frame.
	 */
	private int posX;
	private int posY;
	private int speed;
	private int destX;
	private int destY;

	private Rect courtArea;
	private Rect forehandArea;
	private Rect backhandArea;
	private Rect forehandReach;
	private Rect backhandReach;

	public Player(String animationFile, int firstAnimation, int side) {
		this.firstAnimation = firstAnimation;
		this.side = side;
		speed = TennisGame.walkSpeed;
		StringTable file = new StringTable(App.midlet, animationFile);
		int[] size = numbers(file.get("frame"));
		Image strip = Resources.read(file.get("image"));
		sprite = new Sprite(strip, size[0], size[1]);
		for (int i = 0; i < frames.length; i++) {
			String spec = file.get(String.valueOf(i));
			next[i] = NONE;
			if (spec == null) {
				frames[i] = new int[]{0};
			} else {
				int split = spec.indexOf('>');
				if (split >= 0) {
					next[i] = Integer.parseInt(spec.substring(split + 1).trim());
					spec = spec.substring(0, split);
				}
				frames[i] = numbers(spec);
			}
		}
		reset();
	}

	private static int[] numbers(String text) {
		text = text.trim() + " ";
		int count = 0;
		int[] values = new int[text.length()];
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ' ') {
				if (i > start) {
					values[count++] = Integer.parseInt(text.substring(start, i));
				}
				start = i + 1;
			}
		}
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	/**
	 * Back to the first animation, standing still, where it is.
	 */
	public void reset() {
		animation = firstAnimation;
		frame = 0;
		direction = NONE;
		destX = NONE;
		destY = NONE;
	}

	/**
	 * Places the feet in the middle of a screen width wide, at y.
	 */
	public void setStartPosition(int width, int y) {
		posX = (width >> 1) * 100;
		posY = y * 100;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setCourtArea(int x, int y, int width, int height) {
		courtArea = new Rect(x, y, width, height);
	}

	public void setForehandArea(int x, int y, int width, int height) {
		forehandArea = new Rect(x, y, width, height);
	}

	public void setBackhandArea(int x, int y, int width, int height) {
		backhandArea = new Rect(x, y, width, height);
	}

	public void setForehandReach(int x, int y, int width, int height) {
		forehandReach = new Rect(x, y, width, height);
	}

	public void setBackhandReach(int x, int y, int width, int height) {
		backhandReach = new Rect(x, y, width, height);
	}

	/**
	 * The player's half of the court, on the screen.
	 */
	public Rect getCourtArea() {
		return courtArea;
	}

	/**
	 * The hit and reach rects are relative to the feet.
	 */
	public Rect getForehandArea() {
		return forehandArea;
	}

	public Rect getBackhandArea() {
		return backhandArea;
	}

	public Rect getForehandReach() {
		return forehandReach;
	}

	public Rect getBackhandReach() {
		return backhandReach;
	}

	public int getSide() {
		return side;
	}

	public int getX() {
		return posX / 100;
	}

	public int getY() {
		return posY / 100;
	}

	public int getAnimation() {
		return animation;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
		frame = 0;
	}

	public int getFrame() {
		return frame;
	}

	/**
	 * Frame -1 starts the animation again at the next animate.
	 */
	public void setFrame(int frame) {
		this.frame = frame;
	}

	/**
	 * Degrees, 0 right and 90 down, or NONE while standing.
	 */
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Sets where move walks to; NONE, NONE clears it.
	 */
	public void moveTo(int x, int y) {
		destX = x;
		destY = y;
	}

	public void stopMoving() {
		direction = NONE;
		destX = NONE;
		destY = NONE;
	}

	/**
	 * One step toward the destination, or along the direction when there is none. On arrival the
	 * direction becomes NONE. The feet stay above TennisGame.maxPlayerY.
	 */
	public void move() {
		if (destX != NONE) {
			long dx = destX * 100L - posX;
			long dy = destY * 100L - posY;
			long distance = (long) Math.sqrt((double) (dx * dx + dy * dy));
			if (distance <= speed) {
				posX = destX * 100;
				posY = destY * 100;
				stopMoving();
			} else {
				posX += (int) (dx * speed / distance);
				posY += (int) (dy * speed / distance);
			}
		} else if (direction != NONE) {
			posX += GameData.offsetX(direction, speed);
			posY += GameData.offsetY(direction, speed);
		}
		if (posY > TennisGame.maxPlayerY * 100) {
			posY = TennisGame.maxPlayerY * 100;
		}
	}

	/**
	 * The next frame; after the last one the animation loops, holds or goes on to the next.
	 */
	public void animate() {
		frame++;
		if (frame >= frames[animation].length) {
			if (next[animation] == NONE) {
				frame = frames[animation].length - 1;
			} else {
				animation = next[animation];
				frame = 0;
			}
		}
	}

	/**
	 * Draws the frame standing on the feet, moved by the camera.
	 */
	public void paint(Graphics g) {
		sprite.setFrame(frames[animation][Math.max(frame, 0)]);
		sprite.setPosition(getX() - (sprite.getWidth() >> 1) + GameData.cameraX, getY() - sprite.getHeight() + GameData.cameraY);
		sprite.paint(g);
	}
}
