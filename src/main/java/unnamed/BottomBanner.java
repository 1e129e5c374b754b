/*
 * Keeps one static banner's stage and visibility; the banner can be active only while the stage is
 * positive, and its position is recomputed each time it switches on.
 */
package unnamed;

import midano.system.Graphics;

public final class BottomBanner {
	private static boolean active;
	private static int stage;
	private static int[] offsets = new int[4];

	public static void hide() {
		setActive(false);
	}

	public static void show(int newStage) {
		if (newStage <= 0) {
			stage = 0;
			setActive(false);
		} else {
			stage = newStage;
			setActive(true);
		}

	}

	public static void setActive(boolean wanted) {
		// Turning on with a stage of zero or less leaves the banner off.
		boolean newActive = wanted && stage > 0;
		if (newActive != active) {
			if (newActive) {
				// centre horizontally, place just above the bottom edge
				int x = Graphics.getScreenWidth() - offsets[2] >> 1;
				// The gap above the bottom edge is 1/128 of the screen height, so a 640-pixel-high
				// screen gives y = 640 - offsets[3] - 5.
				int y = Graphics.getScreenHeight() - offsets[3] - (Graphics.getScreenHeight() >> 7);
				active = true;
				offsets[0] = x;
				offsets[1] = y;
			}

			active = newActive;
		}
	}

	public static void reset() {
		show(-1);
	}
}
