package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Animation frame sets of the board, taken from Resources and cached once complete.
 */
public final class Assets {
	/** Per set: set id, first sprite id, frame count. */
	private static final int[] SETS = {
		18, 35, 6,	// explosion1..6: bomb and fire blasts
		19, 31, 4,	// normal_disappear: a matched gem vanishing
		20, 58, 7,	// meteor1..7: the meteor falling down a column
		21, 41, 6,	// el1..6: lightning sweep
		22, 53, 5,	// fup1..5: top and bottom fire border
		23, 48, 5,	// fleft1..5: side fire border
	};

	/**
	 * One slot per SETS entry (index i / 3); it stays null until every frame of the set has
	 * loaded.
	 */
	private static final Image[][] cache = new Image[SETS.length / 3][];

	/**
	 * An unknown set gives an empty array. A set is cached only when every frame loaded, so a
	 * call made before the images are in tries again next time.
	 */
	public static Image[] getImages(int set) {
		for (int i = 0; i < SETS.length; i += 3) {
			if (SETS[i] != set) {
				continue;
			}
			Image[] frames = cache[i / 3];
			if (frames == null) {
				frames = new Image[SETS[i + 2]];
				boolean complete = true;
				for (int j = 0; j < frames.length; j++) {
					frames[j] = Resources.getImage(SETS[i + 1] + j);
					// A single missing frame keeps the whole set out of the cache, so the next
					// call loads it again.
					complete = complete && frames[j] != null;
				}
				if (complete) {
					cache[i / 3] = frames;
				}
			}
			// A set that is not yet complete is still returned and may hold null frames; drawFrame
			// skips them.
			return frames;
		}
		return new Image[0];
	}
}
