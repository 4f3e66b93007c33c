package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The round's rules on a bare grid, without a display or images. Cells are indexed
 * column * 8 + row.
 */
public class BoardRulesTest
{
	/**
	 * Gem ids of the five kinds the tests use.
	 */
	private static final int BLUE = 1, GREEN = 7, PURPLE = 14, RED = 15, YELLOW = 16;
	private static final int[] GEMS = { BLUE, GREEN, PURPLE, RED, YELLOW };

	/** Colour (column + 2 * row) mod 5 leaves no line of three anywhere. */
	@Before
	public void stripedBoard()
	{
		// A fixed seed makes the refills the same on every run.
		Util.setSeed(42);
		GameData.init();
		for (int c = 0; c < 7; c++)
			for (int r = 0; r < 8; r++)
				GameData.states[c][r] = GEMS[(c + 2 * r) % 5];
	}

	private static int[][] copyStates()
	{
		int[][] copy = new int[7][];
		for (int c = 0; c < 7; c++)
			copy[c] = (int[]) GameData.states[c].clone();
		return copy;
	}

	/** Clears marked cells and cascades until the board is still, as the round does. */
	private static void settle()
	{
		// Inner loop: clear until clearStep reports nothing more. Outer loop: rescan, since
		// refills can make new lines.
		do {
			while (Board.clearStep()) {
			}
		} while (Board.markMatches() > 0);
	}

	private static void assertFullAndUnmarked()
	{
		for (int c = 0; c < 7; c++)
			for (int r = 0; r < 8; r++) {
				assertTrue("empty cell " + c + "," + r, GameData.states[c][r] > 0);
				assertEquals(0, GameData.cells[c][r].state);
			}
	}

	@Test
	public void swapThatMakesALineClearsItAndRefills()
	{
		// Yellow at (0,0), (1,0) and (2,1): moving (2,1) up completes three in the top row.
		GameData.states[0][0] = YELLOW;
		GameData.states[1][0] = YELLOW;
		GameData.states[2][1] = YELLOW;
		assertEquals(0, Board.markMatches());
		int before = Board.getScore();

		// 2 * 8 + 1 is cell (2,1) and 2 * 8 is cell (2,0).
		assertTrue(Board.swap(2 * 8 + 1, 2 * 8));
		assertEquals(YELLOW, GameData.states[2][0]);
		assertEquals(3, Board.markMatches());
		settle();

		assertFullAndUnmarked();
		assertEquals(0, Board.markMatches());
		assertTrue(Board.getScore() - before >= Board.score(3, 1, 1));
	}

	@Test
	public void lineOfFourLeavesABombInItsMiddle()
	{
		// Red at (0,0), (1,0) and (2,1); (3,0) is red already, so the swap makes four.
		GameData.states[0][0] = RED;
		GameData.states[1][0] = RED;
		GameData.states[2][1] = RED;
		assertEquals(RED, GameData.states[3][0]);
		assertEquals(0, Board.markMatches());

		assertTrue(Board.swap(2 * 8 + 1, 2 * 8));
		assertEquals(4, Board.markMatches());
		// The line runs from (0,0) to (3,0); the bomb, id 2, lands at (1,0).
		assertFalse(Board.clearStep());
		assertEquals(2, GameData.states[1][0]);
		settle();
		assertFullAndUnmarked();
	}

	@Test
	public void swapWithoutALineIsUndone()
	{
		int[][] before = copyStates();
		// Cell 0 is (0,0) and cell 8 is (1,0): they are neighbours, but swapping them makes no
		// line.
		assertFalse(Board.swap(0, 8));
		for (int c = 0; c < 7; c++)
			assertArrayEquals(before[c], GameData.states[c]);
		// Cells that are not neighbours never swap.
		assertFalse(Board.swap(0, 2 * 8));
		// Cell 9 is (1,1), a diagonal of (0,0).
		assertFalse(Board.swap(0, 9));
		for (int c = 0; c < 7; c++)
			assertArrayEquals(before[c], GameData.states[c]);
	}

	@Test
	public void scoreGrowsWithLineLengthCascadeAndMultiplier()
	{
		assertEquals(150, Board.score(3, 1, 1));
		assertEquals(300, Board.score(4, 1, 1));
		assertEquals(500, Board.score(5, 1, 1));
		// The base score is multiplied by both the cascade and the multiplier.
		assertEquals(150 * 2 * 3, Board.score(3, 2, 3));
		// Per gem, 300 / 4 = 75 beats 150 / 3 = 50.
		assertTrue(Board.score(4, 1, 1) / 4 > Board.score(3, 1, 1) / 3);
	}

	@Test
	public void starsFollowTheLevelTableThresholds()
	{
		int[] t = LevelTable.bonuses;
		assertEquals(0, Board.starsFor(0));
		assertEquals(0, Board.starsFor(t[0] - 1));
		assertEquals(1, Board.starsFor(t[0]));
		assertEquals(1, Board.starsFor(t[1] - 1));
		assertEquals(2, Board.starsFor(t[1]));
		assertEquals(3, Board.starsFor(t[2]));
		assertEquals(3, Board.starsFor(t[2] * 10));
	}

	@Test
	public void experienceLevelsUpAndCarriesTheRestOver()
	{
		GameData.setPlayerLevel(1);
		assertEquals(100, Board.getGoal());
		// Goal 100 at level 1: 80 + 50 = 130 reaches level 2 with 30 left over.
		assertEquals(30, Board.addXp(80, 50));
		assertEquals(2, GameData.getPlayerLevel());
		assertEquals(150, Board.getGoal());

		// 30 + 320 = 350: 150 to reach level 3, 200 more to reach level 4, nothing left.
		assertEquals(0, Board.addXp(30, 320));
		assertEquals(4, GameData.getPlayerLevel());
		assertEquals(40, Board.addXp(0, 40));
		assertEquals(4, GameData.getPlayerLevel());
		// GameData is static and shared by the tests, so the level is put back.
		GameData.setPlayerLevel(1);
	}
}
