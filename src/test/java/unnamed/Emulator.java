package unnamed;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import game.XMASSAGAJewels;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless 480x800 device, with its record store
 * in memory, and drives it through the canvas's own key and pointer handlers.
 */
final class Emulator
{
	static void start() throws Exception
	{
		Thread host = new Thread(new Runnable() {
			public void run()
			{
				// Uses the test's class loader, an in-memory record store, and a 480x800 resizable
				// device.
				org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
						"--resizableDevice", "480", "800", "game.XMASSAGAJewels" });
			}
		});
		// A daemon thread, so the JVM can exit when the tests end.
		host.setDaemon(true);
		host.start();
		waitFor(2, 20000);
	}

	/** Waits until the game is in the state; false when it does not get there in time. */
	static boolean waitFor(int state, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (GameController.getState() != state) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		// The extra 120 ms lets a few 40 ms frames lay out and paint the new state.
		Thread.sleep(120);
		return true;
	}

	private static Canvas canvas()
	{
		return (Canvas) XMASSAGAJewels.getDisplay().getCurrent();
	}

	private static void call(String name, int a, int b) throws Exception
	{
		// The handlers are protected on Canvas. invoke still dispatches to the game canvas's
		// overrides.
		Method m = Canvas.class.getDeclaredMethod(name, new Class[] { int.class, int.class });
		m.setAccessible(true);
		m.invoke(canvas(), new Object[] { new Integer(a), new Integer(b) });
	}

	static void tap(int x, int y) throws Exception
	{
		call("pointerPressed", x, y);
		call("pointerReleased", x, y);
		// 200 ms gives the loop several frames to dispatch the queued events.
		Thread.sleep(200);
	}

	static void drag(int x0, int y0, int x1, int y1) throws Exception
	{
		call("pointerPressed", x0, y0);
		Thread.sleep(60);
		// The midpoint goes well past the 2% slop. The 60 ms gaps put each event in its own frame.
		call("pointerDragged", (x0 + x1) / 2, (y0 + y1) / 2);
		Thread.sleep(60);
		call("pointerDragged", x1, y1);
		Thread.sleep(60);
		call("pointerReleased", x1, y1);
		Thread.sleep(200);
	}

	/**
	 * Taps the middle of the last button with the id in the screen's button list (the screen's
	 * own buttons come after the top bar's).
	 */
	static void tapButton(int id) throws Exception
	{
		java.util.Vector list = GameMenu.getList(1);
		// Searches from the end so the screen's button wins over a top bar button with the same
		// id.
		for (int i = list.size() - 1; i >= 0; i--) {
			Button b = (Button) list.elementAt(i);
			if (b.id == id) {
				tap(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
				return;
			}
		}
		throw new AssertionError("no button " + id + " in state " + GameController.getState());
	}

	/** Presses and releases the key of a Canvas game action (Canvas.UP, FIRE...). */
	static void key(int gameAction) throws Exception
	{
		Method m = Canvas.class.getDeclaredMethod("keyPressed", new Class[] { int.class });
		m.setAccessible(true);
		// getKeyCode maps the game action to this device's key code.
		int code = canvas().getKeyCode(gameAction);
		m.invoke(canvas(), new Object[] { new Integer(code) });
		Thread.sleep(100);
		m = Canvas.class.getDeclaredMethod("keyReleased", new Class[] { int.class });
		m.setAccessible(true);
		m.invoke(canvas(), new Object[] { new Integer(code) });
		Thread.sleep(150);
	}

	/**
	 * From the start as a first-time player: intro, English, title screen, the five help pages,
	 * whose last button starts a practice round, then back from the level select.
	 */
	static void toMainMenu() throws Exception
	{
		start();
		tap(240, 400);
		tap(240, 400);
		if (!waitFor(24, 20000))
			throw new AssertionError("no language list");
		tapButton(-1);
		waitFor(8, 5000);
		tap(240, 400);
		// Help states 17 to 20 each go on with button state + 10; state 21 is the last page.
		for (int page = 17; page <= 20; page++) {
			waitFor(page, 5000);
			tapButton(page + 10);
		}
		waitFor(21, 5000);
		tapButton(1);
		if (!waitFor(14, 10000))
			throw new AssertionError("no level select");
		tapButton(23);
		if (!waitFor(9, 5000))
			throw new AssertionError("no main menu");
	}
}
