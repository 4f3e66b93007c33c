package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level select, the booster shop, a round played by drag with its pause, and the results once
 * the time runs out. The tests run in name order on one game.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class RoundTest
{
	@BeforeClass
	public static void toMainMenu() throws Exception
	{
		Emulator.toMainMenu();
	}

	private static void tap(Button b) throws Exception
	{
		Emulator.tap(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
	}

	private static Button item(int list, int index)
	{
		return (Button) GameMenu.getList(list).elementAt(index);
	}

	@Test
	public void a_levelSelectShowsTwentyLevelsWithOnlyTheFirstOpen() throws Exception
	{
		Emulator.tapButton(0);
		assertTrue(Emulator.waitFor(14, 5000));
		Vector list = GameMenu.getList(1);
		Button first = null;
		int levels = 0, open = 0;
		for (int i = 0; i < list.size(); i++) {
			Button b = (Button) list.elementAt(i);
			// Level buttons carry id -1; the first one found is level 0.
			if (b.id == -1) {
				first = first == null ? b : first;
				levels++;
				open += b.enabled ? 1 : 0;
			}
		}
		assertEquals(20, levels);
		assertEquals(1, open);
		tap(first);
		assertTrue(Emulator.waitFor(15, 3000));
		assertEquals(0, Board.getCurrentLevel());
	}

	@Test
	public void b_shopBuysIntoAFreeSlotAndRefundsOnRemoval() throws Exception
	{
		// List 5: left arrow, then the shop icons and their info buttons, then the right arrow.
		tap(item(5, 1));
		assertEquals(75 - 15, GameProgress.getCounter(2));
		assertEquals(2, item(4, 0).getImageId(0));
		assertEquals(-1, item(5, 1).getImageId(0));
		// Tapping the filled slot refunds the 15 coins and empties it.
		tap(item(4, 0));
		assertEquals(75, GameProgress.getCounter(2));
		assertEquals(-1, item(4, 0).getImageId(0));

		// The second item needs player level 5: its info button shows what it is instead.
		assertTrue(!item(5, 3).enabled);
		tap(item(5, 4));
		assertTrue(LoadingScreen.isRunning());
		Thread.sleep(1500);
		Emulator.key(javax.microedition.lcdui.Canvas.FIRE);
		Thread.sleep(1500);

		// Button 21 turns the shop to the item with image 104; button 20 turns it back.
		Emulator.tapButton(21);
		assertEquals(104, item(5, 1).getImageId(0));
		Emulator.tapButton(20);
		assertEquals(2, item(5, 1).getImageId(0));

		tap(item(5, 1));
		// Bought again for the round; flag 0 marks it.
		assertTrue(GameProgress.isJewelFlag(0));
	}

	/** A move that makes a line: {from column, from row, to column, to row}, or null. */
	private static int[] findMove()
	{
		int[][] s = GameData.states;
		for (int c = 0; c < 7; c++)
			for (int r = 0; r < 8; r++)
				for (int d = 0; d < 2; d++) {
					// d = 0 pairs the cell below, (c, r + 1); d = 1 pairs the cell to the right,
					// (c + 1, r). The swap is undone before the check returns.
					int c2 = c + d, r2 = r + 1 - d;
					if (c2 > 6 || r2 > 7)
						continue;
					int t = s[c][r];
					s[c][r] = s[c2][r2];
					s[c2][r2] = t;
					boolean line = lineAt(s, c, r) || lineAt(s, c2, r2);
					s[c2][r2] = s[c][r];
					s[c][r] = t;
					if (line)
						return new int[] { c, r, c2, r2 };
				}
		return null;
	}

	private static boolean lineAt(int[][] s, int c, int r)
	{
		int colour = Board.colourOf(s[c][r]), h = 1, v = 1;
		for (int i = c - 1; i >= 0 && Board.colourOf(s[i][r]) == colour; i--)
			h++;
		for (int i = c + 1; i < 7 && Board.colourOf(s[i][r]) == colour; i++)
			h++;
		for (int j = r - 1; j >= 0 && Board.colourOf(s[c][j]) == colour; j--)
			v++;
		for (int j = r + 1; j < 8 && Board.colourOf(s[c][j]) == colour; j++)
			v++;
		// A negative colour never makes a line.
		return colour >= 0 && (h >= 3 || v >= 3);
	}

	@Test
	public void c_aRoundPaysItsReserveScoresASwapAndPauses() throws Exception
	{
		Emulator.tapButton(19);
		assertTrue(Emulator.waitFor(5, 15000));
		Thread.sleep(2000);
		// The play reserve (10 coins, one life) and the bomb were paid for.
		assertEquals(75 - 15 - 10, GameProgress.getCounter(2));
		// One of the 4 lives was spent.
		assertEquals(3, GameProgress.getCounter(3));

		int[] m = findMove();
		Sprite from = GameData.cells[m[0]][m[1]], to = GameData.cells[m[2]][m[3]];
		// +26 aims at the middle of a 52-pixel cell.
		Emulator.drag(from.x + 26, from.y + 26, to.x + 26, to.y + 26);
		Thread.sleep(1500);
		assertTrue(Board.getScore() > 0);

		// The pause icon opens the pause dialog; its first button goes on with the round.
		Emulator.tap(ScreenUtil.getWidth() - 30, 30);
		assertTrue(Emulator.waitFor(6, 2000));
		Thread.sleep(1200);
		Button resume = item(3, 0);
		tap(resume);
		assertTrue(Emulator.waitFor(5, 3000));
	}

	@Test
	public void d_timeUpShowsTheResultsAndKeepsTheBestScore() throws Exception
	{
		int score = Board.getScore();
		// Allows up to 75 s for the round's time to run out.
		assertTrue(Emulator.waitFor(10, 75000));
		int coins = GameProgress.getCounter(2);
		// Button 12 steps on through the result states to 13; every tap must change the state.
		while (GameController.getState() != 13) {
			int state = GameController.getState();
			Emulator.tapButton(12);
			Thread.sleep(300);
			assertTrue(GameController.getState() != state);
		}
		assertTrue(Board.getScore() >= score);
		assertEquals(Board.getScore(), GameProgress.levelRecords[0]);
		assertEquals(Board.getScore(), GameData.scores[0]);
		// One coin per 500 points, rounded down; for example, 1250 points gives 2 coins.
		assertEquals(75 - 15 - 10 + Board.getScore() / 500, coins);
		// The booster's flag is cleared once the round is over.
		assertTrue(!GameProgress.isJewelFlag(0));
		Emulator.tapButton(14);
		assertTrue(Emulator.waitFor(9, 3000));
	}
}
