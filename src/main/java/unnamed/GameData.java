package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board grid shared by Board and GameScreen's effects, the round's phase and input flags, and
 * the saved high-score table and player level.
 */
public final class GameData {
	/** Cells [column 0..6][row 0..7]; null while there is no board. */
	public static Sprite[][] cells;

	/** Gem sprite id per cell, [column][row]: 0 empty, -2 a gem caught in a blast. */
	public static int[][] states;

	/** High-score table, largest first; part of the saved record. */
	public static final int[] scores = new int[5];

	/** Board phase, its age in ms, the ready-go hold left in ms, the selected cell or -1. */
	static int phase, phaseMs, hold, sel = -1;

	/** A round is in progress; the board takes input; this press already swapped. */
	static boolean running, active, dragged;

	private static int playerLevel = 1;

	public static void init() {
		cells = new Sprite[7][8];
		states = new int[7][8];
		for (int i = 0; i < 56; i++) {
			// Cell index i maps to column i >> 3 and row i & 7.
			cells[i >> 3][i & 7] = new Sprite();
		}
		setActive(false);
	}

	/** A fresh record: empty high-score table, player level 1, no round in progress. */
	public static void reset() {
		for (int i = 0; i < scores.length; i++) {
			scores[i] = 0;
		}
		playerLevel = 1;
		running = false;
		setPaused(false);
		setPhase(0);
	}

	/** Ends the round and drops the board. */
	public static void release() {
		running = false;
		setPaused(false);
		setPhase(0);
		setActive(false);
		cells = null;
		states = null;
	}

	/** Drops every effect mark; blast cells become empty. */
	public static void clearBoard() {
		for (int i = 0; cells != null && i < 56; i++) {
			// Negative marks such as -2 become 0 (empty); gem ids are kept.
			states[i >> 3][i & 7] = Math.max(0, states[i >> 3][i & 7]);
			cells[i >> 3][i & 7].state = 0;
			cells[i >> 3][i & 7].active = false;
		}
	}

	/** Sets the board phase and restarts its clock; GameScreen.startRound locks the board with 5 (SWEEP). */
	public static void setPhase(int value) {
		phase = value;
		phaseMs = 0;
	}

	/** An inactive board ignores input; deactivating drops the selection and drag. */
	public static void setActive(boolean value) {
		active = value;
		if (!value) {
			sel = -1;
			dragged = false;
		}
	}

	/** Pausing starts the 1.5 s "ready, go" hold, which stops the round clock. */
	public static void setPaused(boolean value) {
		// Board.update counts hold down, and the board is activated when it runs out.
		hold = value ? 1500 : 0;
		if (value) {
			SoundManager.playSoundOrLoop(25, false);
		}
	}

	public static int getBoardX() {
		return (ScreenUtil.getWidth() - 7 * Sprite.getWidth()) >> 1;
	}

	/** Half a cell below centre, leaving room for the HUD and the fire border above. */
	public static int getBoardY() {
		// With a screen height of 320 and cells 30 high, the board spans 55 to 295, 15 px below
		// centre.
		return (ScreenUtil.getHeight() - 7 * Sprite.getHeight()) >> 1;
	}

	public static int getPlayerLevel() {
		return playerLevel;
	}

	public static void setPlayerLevel(int level) {
		// A level below 1 is stored as 1.
		playerLevel = Math.max(1, level);
	}

	/** The best score ever, which GameProgress.tryAdvanceLevel compares with its limits. */
	public static int getBestScore() {
		return scores[0];
	}

	/** Draws frame step (the last one past the end) of an Assets set centred on the sprite's cell. */
	public static void drawFrame(Graphics g, int set, Sprite sprite, int step) {
		Image[] frames = Assets.getImages(set);
		// step is clamped into the set, and an empty set draws nothing.
		Image image = frames.length == 0 ? null : frames[Math.max(0, Math.min(step, frames.length - 1))];
		if (image != null) {
			ScreenUtil.drawImage(g, image, sprite.x + ((Sprite.getWidth() - image.getWidth()) >> 1),
					sprite.y + ((Sprite.getHeight() - image.getHeight()) >> 1), 0);
		}
	}
}
