package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The intro pages and loading bar, the language list, the title screen, and the first run's
 * help pages.
 */
public class StartTest
{
	@Test
	public void startShowsIntroThenLanguagesThenTitleThenHelpOnFirstRun() throws Exception
	{
		Emulator.start();
		assertEquals(2, GameController.getState());
		// A tap ends each intro page early; then the menu images load (state 7).
		Emulator.tap(240, 400);
		Emulator.tap(240, 400);
		assertTrue(Emulator.waitFor(7, 2000));
		// Loading the menu images may take up to 20 seconds before the language list, state 24,
		// shows.
		assertTrue(Emulator.waitFor(24, 20000));
		assertEquals(1, Resources.getLangCount());
		assertTrue(Resources.getImage(83) != null);

		// With one language listed, choosing it leads to the title screen, state 8, in English.
		Emulator.tapButton(-1);
		assertTrue(Emulator.waitFor(8, 3000));
		assertEquals("en", GameMenu.getLanguage());
		assertEquals("Tap to start", Resources.getString(9));

		// On the first run, a tap on the title opens the help pages, state 17.
		Emulator.tap(240, 400);
		assertTrue(Emulator.waitFor(17, 3000));
		// The first run is over once the help shows: the flag is kept.
		assertEquals(1, GameController.getValue(0));
	}
}
