/*
 * Tests run in name order on one shared game, each starting from where the last left it, after a
 * single trip to the main menu. Tests a to c write counters with setCounterIfLoaded, end with a
 * true flag, then call resetGame and check the restored values. Tests d and e tap buttons and wait
 * for states.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game.XMASSAGAJewels;

/**
 * Progress in the record store and the lives timer, sounds, and the MIDlet's pause and
 * resume. The tests run in name order on one game.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class SessionTest
{
	@BeforeClass
	public static void toMainMenu() throws Exception
	{
		Emulator.toMainMenu();
	}

	@Test
	public void a_progressComesBackFromTheRecordStore() throws Exception
	{
		GameProgress.setCounterIfLoaded(2, 42, true);
		// The 42 written with true is what resetGame brings back, and the later 0 written with
		// false is not.
		GameProgress.setCounterIfLoaded(2, 0, false);
		GameProgress.resetGame();
		assertEquals(42, GameProgress.getCounter(2));
		assertEquals(4, GameProgress.getCounter(3));
		assertEquals(1, GameController.getValue(0));
		assertTrue(GameProgress.unlocked[0]);
	}

	@Test
	public void b_livesComeBackForTheMinutesTheGameWasAway() throws Exception
	{
		// Saved with one life and a full 10 minutes to go, 25 minutes ago.
		GameProgress.setCounterIfLoaded(3, 1, false);
		GameProgress.setCounterIfLoaded(11, 10, false);
		// Stamps the save 25 minutes in the past, so resetGame sees that long a gap and the
		// asserts expect lives back at 4.
		GameProgress.setCounterIfLoaded(8, GameController.minutes() - 25, false);
		GameProgress.setCounterIfLoaded(9, GameController.seconds(), false);
		GameProgress.setCounterIfLoaded(13, 1, true);
		GameProgress.resetGame();
		// Gives the game time to apply the restore before the counters are read.
		Thread.sleep(300);
		assertEquals(4, GameProgress.getCounter(3));
		assertEquals(0, GameProgress.getCounter(13));
	}

	@Test
	public void c_aLifeComesBackWhenTheTimerReachesZero() throws Exception
	{
		// Saved with one life missing and 0:05 to go, 2 seconds ago.
		GameProgress.setCounterIfLoaded(3, 3, false);
		GameProgress.setCounterIfLoaded(11, 0, false);
		GameProgress.setCounterIfLoaded(12, 5, false);
		GameProgress.setCounterIfLoaded(8, GameController.minutes(), false);
		// A 5-second timer stamped 2 seconds ago has about 3 left, so lives are still 3 now and 4
		// after the 5-second sleep.
		GameProgress.setCounterIfLoaded(9, GameController.seconds() - 2, false);
		GameProgress.setCounterIfLoaded(13, 1, true);
		GameProgress.resetGame();
		Thread.sleep(300);
		assertEquals(3, GameProgress.getCounter(3));
		Thread.sleep(5000);
		assertEquals(4, GameProgress.getCounter(3));
	}

	@Test
	public void d_buttonsAndSpentLivesPlayTheirSounds() throws Exception
	{
		Emulator.tapButton(6);
		assertTrue(Emulator.waitFor(22, 3000));
		assertEquals(5, Mixer.getLastSound());
		Emulator.tapButton(14);
		assertTrue(Emulator.waitFor(9, 3000));
		Emulator.tapButton(1);
		assertTrue(Emulator.waitFor(14, 5000));
		assertEquals(4, Mixer.getLastSound());
		Emulator.tapButton(23);
		assertTrue(Emulator.waitFor(9, 3000));
	}

	@Test
	public void e_pauseStopsTheLoopAndResumeGoesOn() throws Exception
	{
		XMASSAGAJewels.getInstance().pauseApp();
		Emulator.tapButton(6);
		Thread.sleep(500);
		// While paused the tap changes nothing, so the state stays at 9, where test d left it.
		assertEquals(9, GameController.getState());
		XMASSAGAJewels.getInstance().startApp();
		// After startApp the game reaches the state that button led to in test d.
		assertTrue(Emulator.waitFor(22, 3000));
	}
}
