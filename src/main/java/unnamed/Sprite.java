package unnamed;

/**
 * One cell of the board; its gem is GameData.states at the same position. The sprite holds where
 * the gem is drawn and the effect marks on the cell.
 */
public final class Sprite {
	public int x, y;

	/** Effect mark: 0 none, 1 clearing, -1 hit by the lightning sweep. */
	public int state;

	/** An explosion frame is drawn over the cell. */
	public boolean active;

	/** Claimed by an effect, so another one leaves it alone. */
	public boolean isOccupied() {
		// Any mark counts, the sweep's -1 as well as clearing.
		return state != 0;
	}

	/** The cell size is the blue gem's; 52 stands in until the image has loaded. */
	public static int getWidth() {
		int width = Resources.getWidth(1);
		// Keeps layout sizes non-zero before the image has loaded.
		return width > 0 ? width : 52;
	}

	public static int getHeight() {
		int height = Resources.getHeight(1);
		return height > 0 ? height : 52;
	}
}
