package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help pages, the main menu and its dialogs, lives and coins screens.
 * The tests run in name order on one game.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	@BeforeClass
	public static void toMainMenu() throws Exception
	{
		Emulator.toMainMenu();
	}

	private static int scrollOffset() throws Exception
	{
		return menuField("scrollOffset");
	}

	/**
	 * Reads a private static int of GameMenu.
	 */
	private static int menuField(String name) throws Exception
	{
		Field f = GameMenu.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** A help page whose measuring pass failed keeps scrollPage at -1 and draws no content. */
	private static void assertPageOpened(int state) throws Exception
	{
		// The page index is state - 17 capped at 3, so states 20 and 21 share page 3.
		assertEquals("page of state " + state, Math.min(state - 17, 3), menuField("scrollPage"));
		assertTrue(menuField("contentHeight") > 0);
	}

	/** Leftmost column of the "i" icon (sprite 97) in the line of page 18 drawn at column x. */
	private static int iconColumn(int x) throws Exception
	{
		Image page = Image.createImage(600, 1600);
		Method draw = GameMenu.class.getDeclaredMethod("drawOptions",
				new Class[] { Graphics.class, int.class, int.class, int.class });
		draw.setAccessible(true);
		draw.invoke(null, new Object[] { page.getGraphics(), new Integer(x), new Integer(0), new Integer(400) });
		int[] icon = new int[1];
		// The icon's top-left pixel is the marker colour. The first page pixel of that colour,
		// scanning row by row, counts as the icon's left column.
		Resources.getImage(97).getRGB(icon, 0, 1, 0, 0, 1, 1);
		int[] row = new int[600];
		for (int y = 0; y < 1600; y++) {
			page.getRGB(row, 0, 600, 0, y, 600, 1);
			for (int i = 0; i < 600; i++)
				if (row[i] == icon[0])
					return i;
		}
		return -1;
	}

	@Test
	public void a_helpPagesScrollByKeysAndDragAndPageOn() throws Exception
	{
		Emulator.tapButton(4);
		assertTrue(Emulator.waitFor(17, 3000));
		assertPageOpened(17);
		Emulator.key(Canvas.DOWN);
		// DOWN scrolls the content up, giving a negative offset; UP brings it back to 0.
		assertTrue(scrollOffset() < 0);
		Emulator.key(Canvas.UP);
		assertEquals(0, scrollOffset());
		// A 200 px upward drag scrolls the page as DOWN does.
		Emulator.drag(240, 600, 240, 400);
		assertTrue(scrollOffset() < 0);
		for (int page = 17; page <= 20; page++) {
			Emulator.tapButton(page + 10);
			assertTrue(Emulator.waitFor(page + 1, 3000));
			assertPageOpened(page + 1);
			assertEquals(0, scrollOffset());
			if (page + 1 == 18) {
				// The icon line is centred in the page's column wherever that column starts.
				ScreenUtil.setPaused(true);
				// Pausing keeps the loop from drawing while drawOptions is called here. The 100 ms
				// lets a frame in progress finish.
				Thread.sleep(100);
				// Moving the column 40 px right must move the icon exactly 40 px.
				assertEquals(iconColumn(0) + 40, iconColumn(40));
				ScreenUtil.setPaused(false);
			}
		}
		// Opened from the menu, the last page leads back to it.
		Emulator.tapButton(14);
		assertTrue(Emulator.waitFor(9, 3000));
	}

	@Test
	public void b_playReservesCoinsAndALifeAndOpensLevelSelect() throws Exception
	{
		Emulator.tapButton(0);
		assertTrue(Emulator.waitFor(14, 5000));
		// Play holds back 10 coins and one life before the level select opens.
		assertTrue(GameProgress.isBonusActive());
		assertEquals(10, GameProgress.getExtraCoins());
		assertEquals(1, GameProgress.getExtraPenalty());
		// Back gives the reserve back.
		Emulator.tapButton(23);
		assertTrue(Emulator.waitFor(9, 3000));
		assertFalse(GameProgress.isBonusActive());
		// The coin count is back to its starting 75.
		assertEquals(75, GameProgress.getCounter(2));
	}

	@Test
	public void c_coinDialogAndRecordsScreen() throws Exception
	{
		Emulator.tapButton(32);
		assertTrue(LoadingScreen.isRunning());
		Thread.sleep(1500);
		// FIRE closes the dialog opened by button 32. The sleeps let it open and close.
		Emulator.key(Canvas.FIRE);
		Thread.sleep(1500);
		assertFalse(LoadingScreen.isRunning());
		Emulator.tapButton(6);
		assertTrue(Emulator.waitFor(22, 3000));
		Emulator.tapButton(14);
		assertTrue(Emulator.waitFor(9, 3000));
	}

	@Test
	public void d_noLivesScreenRefillsWithCoinsAndTimerRuns() throws Exception
	{
		// Empties the lives so Play leads to the no-lives screen, state 11.
		GameProgress.setCounterIfLoaded(3, 0, true);
		Emulator.tapButton(1);
		assertTrue(Emulator.waitFor(11, 3000));
		Emulator.tapButton(16);
		assertTrue(Emulator.waitFor(9, 3000));
		assertEquals(4, GameProgress.getCounter(3));
		// Refilling to 4 lives costs 20 coins: 75 - 20 = 55.
		assertEquals(75 - 20, GameProgress.getCounter(2));

		// With a life missing the refill timer counts down from 10:00.
		GameProgress.setCounterIfLoaded(3, 3, true);
		Thread.sleep(2500);
		// After 2.5 s the timer reads 9:5x, for example 9:57.
		assertTrue(GameProgress.getTimeText(), GameProgress.getTimeText().startsWith("9:5"));
		// The + beside the hearts opens the buy-lives screen, which refills for 5 coins a life.
		Emulator.tapButton(33);
		assertTrue(Emulator.waitFor(25, 3000));
		Emulator.tapButton(3);
		assertTrue(Emulator.waitFor(9, 3000));
		assertEquals(4, GameProgress.getCounter(3));
		// One missing life costs 5 coins: 55 - 5 = 50.
		assertEquals(55 - 5, GameProgress.getCounter(2));
	}

	@Test
	public void e_notEnoughCoinsLeadsToTheCoinShopWhoseButtonsDoNothing() throws Exception
	{
		// 5 coins is less than the 10 Play holds back, so Play leads to state 12.
		GameProgress.setCounterIfLoaded(2, 5, true);
		Emulator.tapButton(0);
		assertTrue("state " + GameController.getState(), Emulator.waitFor(12, 3000));
		Emulator.tapButton(2);
		assertTrue(Emulator.waitFor(26, 3000));
		Emulator.tapButton(34);
		Thread.sleep(300);
		assertEquals(26, GameController.getState());
		// The coin count is unchanged by the shop button.
		assertEquals(5, GameProgress.getCounter(2));
	}
}
