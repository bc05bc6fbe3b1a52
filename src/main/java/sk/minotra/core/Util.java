package sk.minotra.core;

import java.util.Random;

public final class Util {

	private static Random random = new Random();

	/**
	 * A whole number from 0 to n - 1.
	 */
	public static int random(int n) {
		return Math.abs(random.nextInt() % n);
	}

	/**
	 * A whole number from -n to n.
	 */
	public static int randomSigned(int n) {
		return random((n << 1) + 1) - n;
	}

	/**
	 * value out of max, as the same share of range.
	 */
	public static int scale(int value, int max, int range) {
		return value * range / max;
	}
}
