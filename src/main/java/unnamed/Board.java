package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The timed match-three round on GameData's 7 x 8 grid, its rewards and the results screens that
 * follow. Cells are indexed column * 8 + row. GameData.phase holds the board phase; input is read
 * only in IDLE, and the clock runs in every phase but OVER.
 */
public final class Board {
	private static final int IDLE = 0, SWAP = 1, CLEAR = 3, FALL = 4, SWEEP = 5, BLAST = 6, OVER = 8;

	/** Plain gems blue, green, purple, red, yellow; potions 9 to 13 come in the same order. */
	private static final int[] GEMS = {1, 7, 14, 15, 16};
	private static final int[] DIAMOND_VALUES = {2, 3, 4, 8, 11};
	/** Booster types of GameProgress.rollBonusFor: bomb, diamond, meteor, lightning, potion. */
	private static final int[] BOOSTERS = {0, 3, 4, 5, 7};

	/** Records screen rows: the high scores and the star sprite of the top three. */
	public static int[] scores = GameData.scores;
	public static int[] rankIcons = {127, 128, 129, 0, 0};

	private static int type, level, score, mult = 1, chain, timeMs, lastBeep, coinsWon, xpWon;
	private static int bx, by, cw, ch, pad, pauseX, cursor, swapA, swapB, meteorCol = -1, lastDrop = -1;
	private static boolean valid, keysUsed;
	private static ItemInfo effect;
	/** Piece to place in a cell once its line is cleared: 2 bomb or 8 lightning. */
	private static final int[] spawn = new int[56];
	private static final int[] results = new int[4];
	private static int resultCount, resultIndex;

	/** The flag bits of the sprites the board draws: pieces and effects (0 to 64), fonts (65 to 67). */
	public static int getResourceGroup() {
		int group = 0;
		for (int i = 0; i <= 67; i++) {
			// Negative flags are ignored; OR-ing a negative int would set the sign bit and other
			// bits in the group.
			group |= Math.max(0, SpriteTable.spriteFlags[i]);
		}
		return group;
	}

	/** Records the round type chosen in the main menu: 1 practice, 2 play. */
	public static void start(int roundType) {
		type = roundType;
		resultCount = resultIndex = 0;
	}

	/** On every entry to state 5: a round in progress resumes, else a new one pays the reserve. */
	public static void init() {
		// A round in progress is resumed as it stands: the board, score and clock are not reset.
		if (GameData.running && GameData.cells != null) {
			return;
		}
		if (GameData.cells == null) {
			GameData.init();
		}
		cw = Sprite.getWidth();
		ch = Sprite.getHeight();
		bx = GameData.getBoardX();
		by = GameData.getBoardY();
		pad = Util.percent(3, ScreenUtil.getWidth());
		pauseX = ScreenUtil.getWidth() - Resources.getWidth(24) - pad;
		GameScreen.reset();
		GameScreen.release();
		fill();
		score = chain = lastBeep = 0;
		mult = 1;
		timeMs = GameProgress.getMaxTime() * 1000;
		meteorCol = lastDrop = -1;
		cursor = 0;
		keysUsed = false;
		if (GameProgress.isBonusActive()) {
			// The bonus is charged here and then cleared, so each bonus is paid for only once.
			GameProgress.setCounter(2, -GameProgress.getExtraCoins(), false);
			GameProgress.setCounter(3, -1, true);
			GameProgress.setBonus(false, 0, 0);
		}
		if (GameProgress.isJewelFlag(2)) {
			GameScreen.show();
			play(17);
		}
		GameData.running = true;
		GameData.setPhase(IDLE);
		GameData.setActive(false);
		// The 1.5 s hold starts now; update counts it down and activates the board when it ends.
		GameData.setPaused(true);
	}

	public static void release() {
		GameData.release();
		GameScreen.release();
		effect = null;
		resultCount = resultIndex = 0;
	}

	public static void update(int delta) {
		if (!GameData.running || GameData.cells == null) {
			return;
		}
		boolean tapped = Input.isTapped();
		if (Input.isPressed()) {
			GameData.dragged = false;
		}
		GameScreen.advance();
		GameScreen.checkDone();
		// During the hold the clock is stopped and keys are dropped, so presses made during
		// "ready, go" do not queue up.
		if (GameData.hold > 0) {
			GameData.hold -= delta;
			ScreenUtil.clearKeys();
			GameData.setActive(GameData.hold <= 0);
			return;
		}
		GameData.phaseMs += delta;
		if (GameData.phase != OVER) {
			// The pause hit area is the top-right corner, widened by pad to the left and 2 * pad
			// below the icon.
			if (tapped && Input.getPressX() >= pauseX - pad && Input.getPressY() <= Resources.getHeight(24) + 2 * pad) {
				GameController.pauseRound();
				return;
			}
			tickClock(delta);
		}
		// Sprites are off their cells only while swapping or falling.
		boolean home = settle((cw + ch) * delta / 180 + 1);
		switch (GameData.phase) {
			case IDLE:
				boolean fire = GameScreen.isVisible();
				GameScreen.checkTimeout();
				if (fire && !GameScreen.isVisible()) {
					play(18);
				}
				if (GameData.active) {
					handleInput(tapped);
				}
				break;
			case SWAP:
				if (home && valid) {
					chain = 1;
					markMatches();
					activate(swapA);
					activate(swapB);
					beginClear();
				} else if (home) {
					// The gems swap back; falling into place finds no line and ends idle.
					exchange(swapA, swapB);
					crossSprites();
					GameData.setPhase(FALL);
				}
				break;
			case FALL:
				// Each fall that makes new lines is one more cascade step, which raises the score
				// of that step.
				if (home && markMatches() > 0) {
					chain++;
					beginClear();
				} else if (home) {
					chain = 0;
					GameData.setPhase(IDLE);
					// A board left with no possible move is dealt again.
					if (!hasMove()) {
						fill();
					}
				}
				break;
			case OVER:
				if (GameData.phaseMs >= 2000) {
					finishRound();
				}
				break;
			default:
				// CLEAR shows four disappear frames, BLAST six explosion frames, SWEEP the lightning.
				int length = GameData.phase == CLEAR ? 240 : GameData.phase == BLAST ? 360 : effect.getDuration() * 90;
				if (GameData.phaseMs >= length) {
					afterClear();
				}
		}
	}

	/** Counts down, beeping in the last five seconds; at zero the round ends once the board is idle. */
	private static void tickClock(int delta) {
		timeMs = Math.max(0, timeMs - delta);
		// Rounds up, for example 4001 ms shows as 5; lastBeep keeps it to one beep for each second
		// shown.
		int seconds = (timeMs + 999) / 1000;
		if (seconds > 0 && seconds <= 5 && seconds != lastBeep) {
			lastBeep = seconds;
			play(27);
		}
		// The round ends only when the board is idle, so a cascade still running finishes and
		// scores first.
		if (timeMs == 0 && GameData.phase == IDLE) {
			play(20);
			GameData.setPhase(OVER);
		}
	}

	/** Keys: arrows move, fire selects, an arrow then swaps. Pointer: tap-tap, or drag half a cell. */
	private static void handleInput(boolean tapped) {
		int action = ScreenUtil.getGameAction(ScreenUtil.getKeyStates());
		int px = Input.getPressX(), py = Input.getPressY(), at = cellAt(px, py), sel = GameData.sel;
		if (action != 0) {
			ScreenUtil.clearKeys();
			keysUsed = true;
			int next = neighbour(cursor, action);
			// Action 16 toggles the selection at the cursor; pressing it again on a selected cell
			// deselects it.
			if (action == 16) {
				GameData.sel = sel < 0 ? cursor : -1;
			} else if (next >= 0) {
				GameData.sel = -1;
				if (sel >= 0) {
					// An arrow pressed with a selection tries a swap; the cursor moves whether or
					// not the swap is valid.
					attempt(cursor, next);
				}
				cursor = next;
			}
		} else if (tapped && at >= 0) {
			keysUsed = false;
			cursor = at;
			boolean pair = sel >= 0 && adjacent(sel, at);
			// Tapping the selected cell deselects it, tapping a neighbour swaps with it, and
			// tapping any other cell selects that cell.
			GameData.sel = pair || sel == at ? -1 : at;
			if (pair) {
				attempt(sel, at);
			}
		} else if (Input.getDragState() == 2 && !GameData.dragged && at >= 0) {
			int dx = Input.getDragX() - px, dy = Input.getDragY() - py;
			// The drag must go past half a cell. dragged allows one swap per press and is cleared
			// on the next press.
			if (Math.abs(dx) > cw >> 1 || Math.abs(dy) > ch >> 1) {
				GameData.dragged = true;
				GameData.sel = -1;
				// At the board edge neighbour gives -1, and attempt then ignores the move.
				attempt(at, neighbour(at, Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 8 : 4) : (dy > 0 ? 2 : 1)));
			}
		}
	}

	/** Starts the swap animation; a swap that makes no line is shown and then swapped back. */
	private static void attempt(int a, int b) {
		if (b < 0) {
			return;
		}
		swapA = a;
		swapB = b;
		valid = swap(a, b);
		if (!valid) {
			// swap left the board as it was; exchanging here shows the pair swapped while they
			// slide, and update swaps them back.
			exchange(a, b);
		}
		crossSprites();
		GameData.setPhase(SWAP);
	}

	/** Puts each swapped gem at the other cell, so both slide home. */
	private static void crossSprites() {
		cell(swapA).x = bx + (swapB >> 3) * cw;
		cell(swapA).y = by + (swapB & 7) * ch;
		cell(swapB).x = bx + (swapA >> 3) * cw;
		cell(swapB).y = by + (swapA & 7) * ch;
	}

	/** Swaps two neighbours if that makes a line or moves a colourless piece; else changes nothing. */
	static boolean swap(int a, int b) {
		if (a < 0 || b < 0 || a > 55 || b > 55 || !adjacent(a, b)) {
			return false;
		}
		exchange(a, b);
		// Moving a colourless piece counts as valid even when it makes no line.
		if (lineAt(a) || lineAt(b) || special(a) || special(b)) {
			return true;
		}
		exchange(a, b);
		return false;
	}

	/** Moves every sprite up to step pixels toward its cell; true when all are there. */
	private static boolean settle(int step) {
		boolean done = true;
		for (int i = 0; i < 56; i++) {
			Sprite s = cell(i);
			int x = bx + (i >> 3) * cw, y = by + (i & 7) * ch;
			s.x = s.x < x ? Math.min(s.x + step, x) : Math.max(s.x - step, x);
			s.y = s.y < y ? Math.min(s.y + step, y) : Math.max(s.y - step, y);
			done = done && s.x == x && s.y == y;
		}
		return done;
	}

	/** Starts the clear; in fire mode matched gems burn instead, the blast spreading a ring. */
	private static void beginClear() {
		// The sound rises with the cascade: chain 1 plays 7, and from chain 10 on it stays at 16.
		play(6 + Math.min(chain, 10));
		if (!GameScreen.isVisible()) {
			GameData.setPhase(CLEAR);
			return;
		}
		for (int i = 0; i < 56; i++) {
			if (cell(i).state == 1) {
				cell(i).state = 0;
				// In fire mode matched cells turn into blast cells (-2) instead of playing the
				// disappear animation.
				GameData.states[i >> 3][i & 7] = -2;
			}
		}
		blast();
	}

	/** Starts the explosion of the -2 cells; in fire mode GameScreen first grows them a ring. */
	private static void blast() {
		effect = new ItemInfo();
		effect.kind = 0;
		GameScreen.resetStep();
		GameScreen.markAdjacent(effect);
		for (int i = 0; i < 56; i++) {
			cell(i).active = GameData.states[i >> 3][i & 7] == -2;
		}
		GameData.setPhase(BLAST);
	}

	/** Ends a clear animation: the next wave of marks set off by special pieces plays, or gems fall. */
	private static void afterClear() {
		// Setting the phase again restarts phaseMs, so the next wave's animation starts from its
		// first frame.
		GameData.setPhase(CLEAR);
		meteorCol = -1;
		if (!clearStep()) {
			dropBooster();
			GameData.setPhase(FALL);
		}
	}

	/**
	 * Removes and scores the marked cells, sets off their pieces and places those earned by long
	 * lines. True if the pieces marked more cells; else the gems fall and the board refills.
	 */
	static boolean clearStep() {
		int gems = removeMarked();
		// Fire mode doubles the points of the step; a step that removed no gem scores nothing.
		score += gems == 0 ? 0 : score(gems, chain, mult) * (GameScreen.isVisible() ? 2 : 1);
		boolean more = false;
		for (int i = 0; i < 56; i++) {
			// An earned piece is placed only where its cell was emptied. The earned-piece array is
			// cleared on every step, even when nothing is placed.
			if (spawn[i] != 0 && GameData.states[i >> 3][i & 7] == 0) {
				GameData.states[i >> 3][i & 7] = spawn[i];
			}
			spawn[i] = 0;
			more = more || marked(i);
		}
		if (!more) {
			collapse();
		}
		return more;
	}

	/** Points for one step: 50 a gem, 75 for four, 100 from five, times cascade step and multiplier. */
	static int score(int gems, int combo, int multiplier) {
		// gems 3 gives 50 each, 4 gives 75, 5 or more gives 100. For example, 4 gems at chain 2
		// with multiplier 3 score 4 * 75 * 2 * 3 = 1800.
		int each = 50 + 25 * Math.min(2, Math.max(0, gems - 3));
		return gems * each * Math.max(1, combo) * Math.max(1, multiplier);
	}

	private static boolean marked(int i) {
		return cell(i).state != 0 || GameData.states[i >> 3][i & 7] < 0;
	}

	/** Empties the marked cells, sets off their pieces and returns how many held a gem. */
	private static int removeMarked() {
		// Marks are read before any piece goes off. Cells that the pieces mark during this pass
		// are left for the next wave.
		boolean[] hit = new boolean[56];
		for (int i = 0; i < 56; i++) {
			hit[i] = marked(i);
		}
		int gems = 0;
		for (int i = 0; i < 56; i++) {
			int id = GameData.states[i >> 3][i & 7];
			if (hit[i]) {
				GameData.states[i >> 3][i & 7] = 0;
				cell(i).state = 0;
				cell(i).active = false;
				// A blast cell (-2) counts as a gem as well.
				gems += id != 0 ? 1 : 0;
				trigger(id, i >> 3, i & 7);
			}
		}
		return gems;
	}

	/** Sets off a cleared piece. Pieces in a blast (-2) are lost; pieces other effects mark go off too. */
	private static void trigger(int id, int c, int r) {
		if (id == 2) {
			for (int i = Math.max(0, c - 1); i <= Math.min(6, c + 1); i++) {
				for (int j = Math.max(0, r - 1); j <= Math.min(7, r + 1); j++) {
					// The bomb's own cell has already been emptied. Other filled cells in the 3 x
					// 3 area, clipped to the board, become blast cells.
					GameData.states[i][j] = GameData.states[i][j] != 0 ? -2 : 0;
				}
			}
			play(21);
			blast();
		} else if (id == 8) {
			effect = GameScreen.startRound(GameData.cells[c][r]);
			effect.kind = 5;
			play(24);
		} else if (id == 23) {
			meteorCol = c;
			markWhere(c, -1);
			play(26);
		} else if (id >= 9 && id <= 13) {
			markWhere(-1, id - 9);
			play(22);
		} else if (id >= 18 && id <= 22) {
			// The multiplier is replaced, not multiplied: a later diamond sets its own value.
			mult = DIAMOND_VALUES[id - 18];
			play(23);
		} else if (id == 4) {
			// The clock piece adds 5 s with no upper limit.
			timeMs += 5000;
		}
	}

	/** Marks the gems of one column (col >= 0) or of one colour (colour >= 0). */
	private static void markWhere(int col, int colour) {
		for (int i = 0; i < 56; i++) {
			int id = GameData.states[i >> 3][i & 7];
			// id > 0 skips empty cells and blast cells.
			if (id > 0 && (col < 0 || i >> 3 == col) && (colour < 0 || colourOf(id) == colour)) {
				cell(i).state = 1;
			}
		}
	}

	/** Marks the lines of 3+ and returns the cells marked; 4 leave a bomb in the middle, 5+ lightning. */
	static int markMatches() {
		int count = 0;
		for (int dir = 0; dir < 2; dir++) {
			// dir 0 walks the 8 rows, each 7 cells long; dir 1 walks the 7 columns, each 8 cells
			// long.
			int lines = dir == 0 ? 8 : 7, length = dir == 0 ? 7 : 8;
			for (int a = 0; a < lines; a++) {
				int start = 0;
				for (int b = 1; b <= length; b++) {
					int colour = colourOf(gemAt(index(dir, a, start)));
					// When b reaches length, the last run is forced to close.
					if (b < length && colour >= 0 && colourOf(gemAt(index(dir, a, b))) == colour) {
						continue;
					}
					for (int k = start; colour >= 0 && b - start >= 3 && k < b; k++) {
						// Only newly marked cells are counted, so a cell shared by a row and a
						// column line counts once.
						count += cell(index(dir, a, k)).state == 1 ? 0 : 1;
						cell(index(dir, a, k)).state = 1;
					}
					if (colour >= 0 && b - start >= 4) {
						// For a run of 4 starting at 0, mid is (0 + 3) / 2 = 1. The max keeps
						// lightning (8) over a bomb (2) on the same cell.
						int mid = index(dir, a, (start + b - 1) / 2);
						spawn[mid] = Math.max(spawn[mid], b - start >= 5 ? 8 : 2);
					}
					start = b;
				}
			}
		}
		return count;
	}

	/** Cell index of position k on row a (dir 0) or column a (dir 1). */
	private static int index(int dir, int a, int k) {
		return dir == 0 ? k * 8 + a : a * 8 + k;
	}

	/** Lets the gems fall into the empty cells and drops new random gems in from the top. */
	private static void collapse() {
		int drops = 0;
		for (int c = 0; c < 7; c++) {
			// w is the lowest free row in the column; gems are written to it from the bottom up.
			int w = 7;
			for (int r = 7; r >= 0; r--) {
				int id = GameData.states[c][r];
				if (id != 0) {
					GameData.states[c][r] = 0;
					GameData.states[c][w] = id;
					// The sprite keeps its old y, so settle animates the gem falling from row r to
					// row w.
					GameData.cells[c][w--].y = by + r * ch;
				}
			}
			for (int r = w; r >= 0; r--) {
				GameData.states[c][r] = GEMS[Util.randomInRange(0, 5)];
				// New gems are stacked above the board. With w = 2, rows 2, 1 and 0 start 1, 2 and
				// 3 cells above the top.
				GameData.cells[c][r].y = by + (r - w - 1) * ch;
				// A uniform pick among all the new gems, for dropBooster.
				if (Util.randomInRange(0, ++drops) == 0) {
					lastDrop = c * 8 + r;
				}
			}
		}
	}

	/** Per booster type, one refill in 20 may bring its piece if rollBonusFor agrees; 1 in 100 a clock. */
	private static void dropBooster() {
		// Slots 0 to 4 are one booster type each, 1 in 20 each. pick chooses the colour of a
		// diamond or potion, and slot 5 with pick 0 gives a clock (1 in 100).
		int slot = Util.randomInRange(0, 20), pick = Util.randomInRange(0, 5);
		int[] pieces = {2, 18 + pick, 23, 8, 9 + pick};
		int id = slot < 5 && GameProgress.rollBonusFor(BOOSTERS[slot]) ? pieces[slot] : slot == 5 && pick == 0 ? 4 : 0;
		if (id != 0 && lastDrop >= 0) {
			GameData.states[lastDrop >> 3][lastDrop & 7] = id;
		}
		lastDrop = -1;
	}

	/** Fills the board with plain gems: no ready-made line of three, but at least one move. */
	static void fill() {
		for (int i = 0; i < 56; i++) {
			GameData.states[i >> 3][i & 7] = 0;
			cell(i).x = bx + (i >> 3) * cw;
			cell(i).y = by + (i & 7) * ch;
			cell(i).state = 0;
			cell(i).active = false;
		}
		for (int i = 0; i < 56; i++) {
			do {
				GameData.states[i >> 3][i & 7] = GEMS[Util.randomInRange(0, 5)];
			} while (lineAt(i));
		}
		if (!hasMove()) {
			// Deals again until the board has at least one move.
			fill();
		}
	}

	private static boolean hasMove() {
		for (int i = 0; i < 56; i++) {
			// For each cell only two partners are tried: j = i + 1 (the cell below) and j = i + 8
			// (the cell to the right). swap rejects pairs that are off the board or not adjacent.
			for (int j = i + 1; j <= i + 8; j += 7) {
				if (swap(i, j)) {
					// A successful swap leaves the board swapped, so it is swapped back before
					// returning.
					exchange(i, j);
					return true;
				}
			}
		}
		return false;
	}

	private static boolean lineAt(int i) {
		int c = i >> 3, r = i & 7, colour = colourOf(gemAt(i));
		// run does not count the cell itself, so 2 more cells in one axis make a line of 3.
		return colour >= 0 && (run(c, r, 1, 0, colour) + run(c, r, -1, 0, colour) >= 2
				|| run(c, r, 0, 1, colour) + run(c, r, 0, -1, colour) >= 2);
	}

	/** How many cells of the colour follow (c, r) in direction (dc, dr). */
	private static int run(int c, int r, int dc, int dr, int colour) {
		int n = 0;
		for (c += dc, r += dr; c >= 0 && c < 7 && r >= 0 && r < 8 && colourOf(GameData.states[c][r]) == colour; c += dc, r += dr) {
			n++;
		}
		return n;
	}

	/** Colour 0 to 4 of a plain gem or potion; -1 for empty cells and colourless pieces. */
	static int colourOf(int id) {
		for (int k = 0; k < 5; k++) {
			// Potion 9 + k has the same colour as GEMS[k].
			if (GEMS[k] == id || id == 9 + k) {
				return k;
			}
		}
		return -1;
	}

	private static boolean special(int i) {
		return gemAt(i) > 0 && colourOf(gemAt(i)) < 0;
	}

	private static void activate(int i) {
		// A colourless piece moved by the swap is marked so that it goes off in the clear.
		cell(i).state = special(i) ? 1 : cell(i).state;
	}

	private static void exchange(int a, int b) {
		int id = gemAt(a);
		GameData.states[a >> 3][a & 7] = gemAt(b);
		GameData.states[b >> 3][b & 7] = id;
	}

	private static boolean adjacent(int a, int b) {
		int dc = (a >> 3) - (b >> 3), dr = (a & 7) - (b & 7);
		return dc * dc + dr * dr == 1;
	}

	/** The neighbour of cell i in a key direction (1 up, 2 down, 4 left, 8 right), or -1. */
	private static int neighbour(int i, int dir) {
		int c = (i >> 3) + (dir == 8 ? 1 : dir == 4 ? -1 : 0), r = (i & 7) + (dir == 2 ? 1 : dir == 1 ? -1 : 0);
		boolean arrow = dir == 1 || dir == 2 || dir == 4 || dir == 8;
		return arrow && c >= 0 && c < 7 && r >= 0 && r < 8 ? c * 8 + r : -1;
	}

	private static int gemAt(int i) {
		return GameData.states[i >> 3][i & 7];
	}

	private static Sprite cell(int i) {
		return GameData.cells[i >> 3][i & 7];
	}

	private static int cellAt(int x, int y) {
		boolean inside = x >= bx && y >= by && x < bx + 7 * cw && y < by + 8 * ch;
		// With bx = 10 and cw = 30, x = 75 falls in column 2.
		return inside ? (x - bx) / cw * 8 + (y - by) / ch : -1;
	}

	/**
	 * Rewards: coins (practice score / 1000, at least 1; play score / 500), XP (score / 100), the
	 * best score, the next level with its LevelTable reward at one star, and the high scores.
	 */
	private static void finishRound() {
		release();
		// For a score of 2500, practice pays 2 coins and play pays 5; a practice score of 300
		// still pays 1.
		coinsWon = type == 1 ? Math.max(1, score / 1000) : score / 500;
		xpWon = score / 100;
		if (score > GameData.scores[0]) {
			// At most four results are recorded (10, 16, 23, 13), which matches the size of
			// results.
			results[resultCount++] = 10;
		}
		if (score > GameData.scores[GameData.scores.length - 1]) {
			// The new score replaces the lowest entry, and sorting puts it in its place.
			GameData.scores[GameData.scores.length - 1] = score;
			Util.sortDescending(GameData.scores);
		}
		GameProgress.levelRecords[level] = Math.max(score, GameProgress.levelRecords[level]);
		// The reward is paid only when the next level is still locked, so replaying a level does
		// not pay it again.
		boolean unlock = starsFor(score) >= 1 && level + 1 < GameProgress.unlocked.length && !GameProgress.unlocked[level + 1];
		if (unlock) {
			GameProgress.unlocked[level + 1] = true;
			coinsWon += LevelTable.entries[level][1];
			xpWon += LevelTable.entries[level][2];
			GameProgress.setCounterIfLoaded(5, Math.max(level + 2, GameProgress.getCounter(5)), false);
		}
		GameProgress.setCounter(2, coinsWon, false);
		// Counter 4 holds progress as a percent of the goal. For example, goal 150 and counter 40
		// give 60 points, which are stored back as a percent of the goal after the XP is added.
		int before = GameData.getPlayerLevel(), old = GameProgress.getCounter(4) * getGoal() / 100;
		int points = addXp(old, xpWon);
		GameProgress.setCounterIfLoaded(4, points * 100 / getGoal(), false);
		// After a level up the bar animates from 0.
		GameMenu.setProgress(GameData.getPlayerLevel() > before ? 0 : old);
		GameMenu.setProgressMax(points);
		if (GameData.getPlayerLevel() > before) {
			results[resultCount++] = 16;
		}
		if (unlock) {
			results[resultCount++] = 23;
		}
		results[resultCount++] = 13;
		// The boosters bought for this round are used up.
		GameProgress.resetBoard();
		GameProgress.tryAdvanceLevel();
		GameProgress.saveProgress();
		showNextResult();
	}

	/** Adds XP to points (progress in the player level); each getGoal() reached is a level up. */
	static int addXp(int points, int earned) {
		points += earned;
		// At level 1, 90 points plus 70 earned gives 160: level 2 with 60 points toward the new
		// goal of 150.
		while (points >= getGoal()) {
			points -= getGoal();
			GameData.setPlayerLevel(GameData.getPlayerLevel() + 1);
		}
		return points;
	}

	/** Each results screen but the last fires action 12 for the next one; the last (13) gets 14. */
	private static void showNextResult() {
		int next = results[resultIndex++];
		GameMenu.setPending(next == 13 ? 14 : 12);
		GameController.setState(next);
	}

	public static void handleAction(int id) {
		if (id == 12 && resultIndex < resultCount) {
			showNextResult();
		}
	}

	public static void paint(Graphics g) {
		GameController.paintBackground(g);
		if (GameData.cells == null) {
			return;
		}
		int phase = GameData.phase, step = GameData.phaseMs / 60;
		for (int i = 0; i < 56; i++) {
			// Parsed as ((i >> 3) + i) & 1, which equals (column + row) & 1: a checkerboard.
			g.setColor(((i >> 3) + i & 1) == 0 ? 0x1c2a4a : 0x26385f);
			g.fillRect(bx + (i >> 3) * cw, by + (i & 7) * ch, cw, ch);
		}
		// New gems wait above the board, so the gems are clipped to it.
		g.setClip(bx, by, 7 * cw, 8 * ch);
		for (int i = 0; i < 56; i++) {
			if (gemAt(i) == -2 && GameScreen.isVisible()) {
				GameScreen.paintHighlight(g, cell(i));
			} else if (gemAt(i) == -2 || (cell(i).state == 1 && phase == CLEAR)) {
				GameData.drawFrame(g, gemAt(i) == -2 ? 18 : 19, cell(i), step);
			} else if (gemAt(i) > 0) {
				ScreenUtil.drawSprite(g, gemAt(i), cell(i).x, cell(i).y, 0);
			}
		}
		if (meteorCol >= 0 && phase == CLEAR) {
			// The meteor moves down one row every 30 ms and stays on row 7 from 210 ms on.
			GameData.drawFrame(g, 20, GameData.cells[meteorCol][Math.min(7, GameData.phaseMs / 30)], step);
		}
		g.setClip(0, 0, ScreenUtil.getWidth(), ScreenUtil.getHeight());
		GameScreen.paintCells(g);
		GameScreen.paint(g);
		// The selection blinks; the key cursor alone stays on.
		int at = GameData.sel >= 0 ? GameData.sel : keysUsed ? cursor : -1;
		// A selection blinks, shown for 250 ms and hidden for 250 ms.
		if (phase == IDLE && at >= 0 && (GameData.sel < 0 || (GameData.phaseMs / 250 & 1) == 0)) {
			ScreenUtil.drawSprite(g, 17, cell(at).x + ((cw - Resources.getWidth(17)) >> 1),
					cell(at).y + ((ch - Resources.getHeight(17)) >> 1), 0);
		}

		BitmapFont font = BitmapFont.getFont(0);
		font.drawString(g, "" + score, pad, pad);
		if (mult > 1) {
			BitmapFont.getFont(2).drawString(g, "x" + mult, pad, pad + font.getHeight());
		}
		String time = "" + (timeMs + 999) / 1000;
		int timeX = (ScreenUtil.getWidth() - Resources.getWidth(30) - pad - font.stringWidth(time)) >> 1;
		ScreenUtil.drawSprite(g, 30, timeX, pad, 0);
		font.drawString(g, time, timeX + Resources.getWidth(30) + pad, pad);
		ScreenUtil.drawSprite(g, 24, pauseX, pad, 0);
	}

	/** The player level drawn on the XP bar. */
	public static int getPlayerLevel() {
		return GameData.getPlayerLevel();
	}

	/** XP points the current player level needs: 100, and 50 more for each level. */
	public static int getGoal() {
		// For example, level 3 needs 200 points.
		return 100 + 50 * (GameData.getPlayerLevel() - 1);
	}

	/** Selects the level (0-based) the next round counts for. */
	public static void setLevel(int value) {
		level = Math.max(0, Math.min(value, LevelTable.entries.length - 1));
	}

	public static int getCurrentLevel() {
		return level;
	}

	/** The level's best score as a percent of its three-star score, at most 100. */
	public static int recordPercent(int levelIndex) {
		int[] records = GameProgress.levelRecords;
		boolean known = records != null && levelIndex >= 0 && levelIndex < records.length;
		// A record of 1500 with a three-star score of 3000 gives 50.
		return known ? Math.min(100, records[levelIndex] * 100 / LevelTable.bonuses[LevelTable.bonuses.length - 1]) : 0;
	}

	/** Stars 0 to 3: how many LevelTable.bonuses thresholds the record reaches. */
	public static int starsFor(int record) {
		int stars = 0;
		while (stars < LevelTable.bonuses.length && record >= LevelTable.bonuses[stars]) {
			stars++;
		}
		return stars;
	}

	public static int getScore() {
		return score;
	}

	/** The type of the current or last round: 1 practice, 2 play. */
	public static int getRoundType() {
		return type;
	}

	/** Coins earned in the last round. */
	public static int getCoinsWon() {
		return coinsWon;
	}

	/** XP earned in the last round. */
	public static int getXpWon() {
		return xpWon;
	}

	/** Height of a records screen row: the tallest star sprite or the font. */
	public static int getRowHeight() {
		int height = BitmapFont.getFont(0).getHeight();
		for (int id = 127; id <= 129; id++) {
			height = Math.max(height, Resources.getHeight(id));
		}
		return height;
	}

	private static void play(int sound) {
		SoundManager.playSoundOrLoop(sound, false);
	}
}
