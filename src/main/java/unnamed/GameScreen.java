/*
 * Runs several board effects from static state: a frame of tiled images around the 7-by-8 board
 * that animates and hides itself about ten seconds after show, a spreading mark over
 * GameData.states with a highlight animation, a row-and-column sweep started by startRound, and
 * particle emitters. reset computes the frame bounds, and stop clears the board and the marks;
 * advance is the per-tick step for the frame animation and the highlight, while paint,
 * paintHighlight, paintCells and renderEmitters draw. paintCells works only between startRound and
 * release, which checkDone calls once every sweep slot has been activated, and renderEmitters
 * needs init to have run first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	/**
	 * deadline is an absolute time in GameController.currentSeconds units; step indexes the frames
	 * of image set 18 for the highlight.
	 */
	private static int deadline, step;
	private static boolean visible, playing;

	/**
	 * frameIndex selects the image in sets 22 and 23; frameTick counts advance calls between frame
	 * changes.
	 */
	private static int frameIndex, frameTick;
	/**
	 * Pixel edges of the frame around the board, set only by computeBounds.
	 */
	private static int left, top, right, bottom;

	public static void reset() {
		setVisible(false);
		step = 0;
		deadline = 0;
		stop();
		// Bounds are computed only here, so the board position and Sprite size must be set before
		// reset, and a later change to either needs another reset.
		computeBounds();
	}

	public static final boolean isVisible() {
		return visible;
	}

	private static void setVisible(boolean value) {
		visible = value;
	}

	public static void stop() {
		GameData.clearBoard();
		clearMarks();
		setVisible(false);
		playing = false;
		step = 0;
	}

	public static void show() {
		// Sounds 17 and 18 start only when SoundManager reports a state at or beyond stateStopped.
		if (SoundManager.getState() >= SoundManager.stateStopped) {
			SoundManager.playSoundOrLoop(17, false);
			SoundManager.playSoundOrLoop(18, false);
		}
		frameTick = 0;
		frameIndex = 0;
		// The frame stays up for about ten seconds from now.
		deadline = GameController.currentSeconds() + 10;
		setVisible(true);
	}

	private static void computeBounds() {
		// Example with 20x20 sprites: the pad is 1, so left is boardX - 21, right boardX + 141,
		// top boardY - 21 and bottom boardY + 161.
		int leftPad = Util.percent(5, Sprite.getWidth());
		int topPad = Util.percent(5, Sprite.getHeight());

		left = GameData.getBoardX() - Sprite.getWidth() - leftPad;
		top = GameData.getBoardY() - Sprite.getHeight() - topPad;
		right = GameData.getBoardX() + Sprite.getWidth() * 7 + leftPad;
		bottom = GameData.getBoardY() + Sprite.getHeight() * 8 + topPad;
	}

	public static void paint(Graphics graphics) {
		if (!isVisible()) {
			return;
		}

		// Both sets are indexed by frameIndex, which wraps on the length of set 23, so set 22
		// needs at least as many images.
		Image[] sideImages = Assets.getImages(23);
		Image[] topImages = Assets.getImages(22);
		Image topImage = topImages[frameIndex];

		int topY = top;
		int leftStart = left;
		// The top edge starts 75% of a tile in from the left so it overlaps the side tile; the
		// do-while draws at least one tile even when the bounds are collapsed.
		int x = leftStart + Util.percent(75, topImage.getWidth());
		do {
			ScreenUtil.drawImage(graphics, topImage, x, topY, 0);
			x += topImage.getWidth();
		} while (x < right);

		int sideX = left;
		int startY = top;
		int sideY = startY + Util.percent(75, topImage.getHeight());
		Image sideImage = sideImages[frameIndex];
		do {
			ScreenUtil.drawImage(graphics, sideImage, sideX, sideY, 0);
			// Transform 3 is the MIDP Sprite TRANS_ROT180 value, so the right side is the left
			// tile turned half round and placed at right.
			graphics.drawRegion(sideImage, 0, 0, sideImage.getWidth(), sideImage.getHeight(), 3, right, sideY, 0);
			sideY += sideImage.getHeight();
		} while (sideY < bottom);

		int rowX = left + Util.percent(75, sideImage.getWidth());
		int bottomRowY = bottom;
		do {
			// Transform 6 is TRANS_ROT270, turning the side tile to run along the bottom edge.
			graphics.drawRegion(sideImage, 0, 0, sideImage.getWidth(), sideImage.getHeight(), 6, rowX, bottomRowY, 0);
			rowX += sideImage.getWidth();
		} while (rowX < right);

		// Corner ornament 47 is inset by 8% of its width; the right-hand X mirrors iconX against
		// the screen width, so the corners are placed symmetrically about the screen centre rather
		// than the frame.
		int inset = Util.percent(8, Resources.getWidth(47));
		int innerTop = top;
		int iconX = left + inset;
		ScreenUtil.drawSprite(graphics, 47, iconX, innerTop + Util.percent(15, sideImage.getHeight()), 0);
		ScreenUtil.drawIconAligned(graphics, 47, ScreenUtil.getWidth() - Resources.getWidth(47) - iconX,
				innerTop + Util.percent(15, sideImage.getHeight()), 5);
		ScreenUtil.drawIconAligned(graphics, 47, ScreenUtil.getWidth() - Resources.getWidth(47) - iconX, bottom - inset, 3);
		ScreenUtil.drawIconAligned(graphics, 47, iconX, bottom - inset, 6);
	}

	public static void checkTimeout() {
		// The comparison is strict, so the frame hides only once currentSeconds passes deadline.
		if (isVisible() && deadline < GameController.currentSeconds()) {
			stop();
		}
	}

	private static void clearMarks() {
		// cells is null before the board exists, which lets stop and reset run earlier.
		if (GameData.cells == null) {
			return;
		}
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 8; j++) {
				GameData.cells[i][j].active = false;
			}
		}
	}

	public static void advance() {
		// frameTick runs 0, 1, 2 and the frame changes on the third call, so the border animates
		// at a third of the tick rate and wraps after the last image of set 23.
		if (frameTick > 1) {
			frameTick = 0;
			Image[] images = Assets.getImages(23);
			frameIndex = frameIndex >= images.length - 1 ? 0 : frameIndex + 1;
		} else {
			frameTick++;
		}
		// The frame animation above runs even while hidden; only the highlight step needs the
		// screen visible and playing.
		if (!isVisible() || !playing) {
			return;
		}

		step++;
		// Past the last frame of set 18 the highlight ends and the active flags are cleared.
		if (step >= Assets.getImages(18).length) {
			playing = false;
			clearMarks();
		}
	}

	public static void resetStep() {
		step = 0;
	}

	public static void paintHighlight(Graphics graphics, Sprite sprite) {
		if (!isVisible() || !playing || !sprite.active) {
			return;
		}
		// step is the frame index in set 18; advance ends play before step reaches that set's
		// length.
		GameData.drawFrame(graphics, 18, sprite, step);
	}

	public static void markAdjacent(ItemInfo info) {
		if (!isVisible()) {
			return;
		}

		SoundManager.playSoundOrLoop(19, false);
		clearMarks();

		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 8; j++) {
				// Each -2 cell marks its up to eight neighbours inside the 7-by-8 grid.
				if (GameData.states[i][j] != -2) {
					continue;
				}

				if (i > 0) {
					if (GameData.states[i - 1][j] != -2) {
						// Neighbours get the temporary -3 rather than -2, so cells marked in this
						// pass do not spread again later in the same row-major scan; any other
						// value is overwritten.
						GameData.states[i - 1][j] = -3;
					}
					if (j > 0 && GameData.states[i - 1][j - 1] != -2) {
						GameData.states[i - 1][j - 1] = -3;
					}
					if (j < 7 && GameData.states[i - 1][j + 1] != -2) {
						GameData.states[i - 1][j + 1] = -3;
					}
				}
				if (i < 6) {
					if (GameData.states[i + 1][j] != -2) {
						GameData.states[i + 1][j] = -3;
					}
					if (j > 0 && GameData.states[i + 1][j - 1] != -2) {
						GameData.states[i + 1][j - 1] = -3;
					}
					if (j < 7 && GameData.states[i + 1][j + 1] != -2) {
						GameData.states[i + 1][j + 1] = -3;
					}
				}
				if (j > 0 && GameData.states[i][j - 1] != -2) {
					GameData.states[i][j - 1] = -3;
				}
				if (j < 7 && GameData.states[i][j + 1] != -2) {
					GameData.states[i][j + 1] = -3;
				}
			}
		}

		// Promotes this pass's marks: a single -2 at (3,4) grows into a 3-by-3 block of nine, one
		// at (0,0) into four.
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 8; j++) {
				if (GameData.states[i][j] == -3) {
					GameData.states[i][j] = -2;
				}
			}
		}

		// timer ends as the total -2 count after growth, for example nine for the single interior
		// cell above.
		info.timer = 0;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 8; j++) {
				if (GameData.states[i][j] == -2) {
					info.timer++;
				}
			}
		}
		// Setting playing lets advance step the highlight until set 18 runs out.
		playing = true;
	}

	/**
	 * Marks every free cell of row 7 and of one random column startCol as -1; timer counts
	 * the cells marked.
	 */
	public static ItemInfo startRound(Sprite sprite) {
		ItemInfo info = new ItemInfo();
		sprite.state = -1;

		for (int i = 0; i < 7; i++) {
			if (!GameData.cells[i][7].isOccupied()) {
				GameData.cells[i][7].state = -1;
				info.timer++;
			}
		}

		// randomInRange excludes its upper bound, so startCol is 0 to 6. The crossing cell
		// cells[startCol][7], if free, is counted in both loops, so a board with every cell free
		// gives timer 15 for 14 cells.
		startCol = Util.randomInRange(0, 7);
		for (int i = 0; i < 8; i++) {
			if (!GameData.cells[startCol][i].isOccupied()) {
				GameData.cells[startCol][i].state = -1;
				info.timer++;
			}
		}

		// Fresh arrays each round; only slot 0 of each line starts active and paintCells activates
		// the rest in turn.
		rowFrames = new int[7];
		rowActive = new boolean[7];
		colFrames = new int[8];
		colActive = new boolean[8];
		rowActive[0] = true;
		colActive[0] = true;
		GameData.setPhase(5);
		// running guards paintCells, so the arrays are allocated whenever it is true.
		setRunning(true);
		return info;
	}

	private static int[] rowFrames, colFrames;
	private static boolean[] rowActive, colActive;
	private static int startCol;
	private static boolean running;

	public static void release() {
		rowFrames = null;
		rowActive = null;
		colFrames = null;
		colActive = null;
		setRunning(false);
	}

	private static boolean isRunning() {
		return running;
	}

	private static void setRunning(boolean value) {
		running = value;
	}

	public static void checkDone() {
		// Nothing to check before startRound or after release.
		if (colActive == null || rowActive == null) {
			return;
		}

		boolean pending = false;
		// The round is released once every slot of both lines has been activated, which can be
		// before the later slots finish their animation.
		for (int i = 0; i < rowActive.length; i++) {
			if (!rowActive[i]) {
				pending = true;
			}
		}
		for (int i = 0; i < colActive.length; i++) {
			if (!colActive[i]) {
				pending = true;
			}
		}
		if (!pending) {
			release();
		}
	}

	public static void paintCells(Graphics graphics) {
		if (!isRunning()) {
			return;
		}

		Image[] images = Assets.getImages(21);
		for (int i = 0; i < 7; i++) {
			if (!rowActive[i]) {
				continue;
			}

			boolean draw = true;
			// Each paint advances an active slot one frame of set 21; at the last frame it stops
			// drawing but stays active.
			if (rowFrames[i] < images.length - 1) {
				rowFrames[i]++;
			} else {
				draw = false;
			}

			// Past frame 1 a slot activates the next one, making a travelling wave: with 5 images
			// slot 0 shows frames 1 to 4 and starts slot 1 on its second paint.
			if (rowFrames[i] > 1 && i + 1 < 7) {
				rowActive[i + 1] = true;
			}

			if (draw) {
				int x = GameData.cells[i][7].x;
				int y = GameData.cells[i][7].y;
				ScreenUtil.drawImage(graphics, images[rowFrames[i]], x, y, 0);
			}
		}

		// Column slots draw down column startCol at each cell's own x and y.
		int x = startCol;
		for (int i = 0; i < 7; i++) {
			if (!colActive[i]) {
				continue;
			}

			boolean draw = true;
			if (colFrames[i] < images.length - 1) {
				colFrames[i]++;
			} else {
				draw = false;
			}

			if (colFrames[i] > 1 && i + 1 < 8) {
				colActive[i + 1] = true;
			}

			if (draw) {
				int y = GameData.cells[x][i].x;
				int frameY = GameData.cells[x][i].y;
				ScreenUtil.drawImage(graphics, images[colFrames[i]], y, frameY, 0);
			}
		}
	}

	private static Image particleImage;
	public static int particleLimit, emitterCount, spawnWidth, spawnHeight, spawnDepth;
	public static int gravity, burstCount;
	private static ExplosionEffect[] emitters;

	/**
	 * Must run before renderEmitters; it allocates emitterCount emitters pulled down by gravity.
	 */
	public static void init(Image image) {
		particleImage = image;
		particleLimit = 20;
		emitterCount = 1;
		spawnWidth = 400;
		spawnHeight = 50;
		spawnDepth = 200;
		gravity = 100;
		burstCount = 3;

		// With the values above this builds a single emitter with gravity 100.
		emitters = new ExplosionEffect[emitterCount];
		for (int i = 0; i < emitterCount; i++) {
			emitters[i] = new ExplosionEffect(gravity);
		}
	}

	public static void renderEmitters(Graphics graphics) {
		// finished stays true only if every emitter is done.
		boolean finished = true;
		int offsetX = 0, offsetY = 0, offsetZ = 0;

		for (int i = 0; i < emitterCount; i++) {
			finished = finished && emitters[i].finished;
		}

		// When all are done, a new spawn point is picked with a chance of 20 in 40; X then falls
		// in 101..600, Y in 13..37, and Z is fixed at 251. Otherwise the offsets stay 0.
		if (finished && Util.randomInRange(0, particleLimit << 1) < particleLimit) {
			offsetX = Util.randomInRange(0, spawnWidth * 5 / 4) + spawnWidth / 4 + 1;
			offsetY = Util.randomInRange(0, spawnHeight * 2 / 4) + spawnHeight / 4 + 1;
			offsetZ = spawnDepth * 4 / 4 + spawnDepth / 4 + 1;
		}

		// Finished emitters restart at the offsets, zeros if no point was picked, and every
		// emitter is drawn burstCount times per call.
		for (int burst = 0; burst < burstCount; burst++) {
			for (int i = 0; i < emitterCount; i++) {
				if (emitters[i].finished) {
					emitters[i].start(offsetX, offsetY, offsetZ);
				}
				emitters[i].draw(graphics, particleImage);
			}
		}
	}
}
