package unnamed;

import game.XMASSAGAJewels;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas and its static helpers: the update and paint loop, screen size and class,
 * drawing, keys as action bits (1 up, 2 down, 4 left, 8 right, 16 fire), pointer events, and the
 * host's pause, resume and platform requests.
 */
public final class ScreenUtil
{
	public static boolean       ready;
	public static boolean       loaded;
	public static boolean       running;

	private static Screen       screen;
	private static boolean      paused, pausePending, started;
	private static boolean      keysEnabled = true;
	private static int          keys, keysHeld;
	private static int          soundLoaded = -1;

	/**
	 * Four ints per saved clip, x, y, width and height, for at most 8 nested saveClip calls. Each
	 * saveClip must be paired with a restoreClip.
	 */
	private static final int[]  clips       = new int[4 * 8];
	private static int          clipDepth;

	/**
	 * x, y and state per event, for up to 32 events between two frames. Events past that are
	 * dropped.
	 */
	private static final int[]  events      = new int[3 * 32];
	private static int          eventCount;

	private static final class Screen extends Canvas implements Runnable
	{
		protected void paint(Graphics g)
		{
			// Resetting the depth each paint keeps an unbalanced saveClip, say in a paint that
			// threw, from carrying into the next frame.
			clipDepth = 0;
			try {
				GameController.paint(g);
			} catch (Exception e) {
			}
		}

		protected void keyPressed(int keyCode)
		{
			// Counted even while keys are disabled, so the loop can turn keys back on only after
			// every press has been released.
			keysHeld++;
			if (!keysEnabled)
				return;
			switch (getGameAction(keyCode)) {
				case UP:
					// keys keeps only the last action, not a mask of the keys held.
					keys = 1;
					break;
				case DOWN:
					keys = 2;
					break;
				case LEFT:
					keys = 4;
					break;
				case RIGHT:
					keys = 8;
					break;
				case FIRE:
					keys = 16;
					break;
			}
		}

		protected void keyReleased(int keyCode)
		{
			if (keysHeld > 0)
				keysHeld--;
		}

		protected void pointerPressed(int x, int y)
		{
			queuePointer(x, y, Input.PRESSED);
		}

		protected void pointerDragged(int x, int y)
		{
			queuePointer(x, y, Input.DRAGGED);
		}

		protected void pointerReleased(int x, int y)
		{
			queuePointer(x, y, Input.RELEASED);
		}

		/**
		 * One frame every 40 ms: pointer events, then GameController.update with the time since
		 * the last frame, then the repaint. A paused loop only waits.
		 */
		public void run()
		{
			long last = System.currentTimeMillis();
			while (running) {
				long now = System.currentTimeMillis();
				if (!paused) {
					if (!keysEnabled && keysHeld == 0)
						keysEnabled = true;
					dispatchPointer();
					// last is moved on even while paused, so the first frame after a resume gets
					// one frame's delta, not the whole pause.
					GameController.update((int) (now - last));
					repaint();
					serviceRepaints();
				} else if (pausePending) {
					pausePending = false;
					GameController.pauseRound();
				}
				last = now;
				try {
					// Tops the frame up to 40 ms. It sleeps at least 5 ms even when the frame
					// overran, so other threads still get to run.
					Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
				} catch (InterruptedException e) {
				}
			}
			GameController.restartGame();
		}
	}

	/**
	 * Shows the canvas and starts the loop; ready and loaded go up before GameController is made,
	 * since its first state reads the image cache and runs the enter hook.
	 */
	public static void startGame()
	{
		screen = new Screen();
		screen.setFullScreenMode(true);
		XMASSAGAJewels.getDisplay().setCurrent(screen);
		ready = true;
		loaded = true;
		GameController.getInstance();
		// Set before the thread starts; otherwise run would see running false and end at once.
		running = true;
		new Thread(screen).start();
	}

	public static void resumeGame()
	{
		if (screen != null)
			XMASSAGAJewels.getDisplay().setCurrent(screen);
		setPaused(false);
	}

	/**
	 * Stops the loop; a running round is paused (state 6) by the loop before it stops.
	 */
	public static void pauseGame()
	{
		pausePending = true;
		setPaused(true);
	}

	public static void setPaused(boolean set)
	{
		paused = set;
	}

	public static boolean isStarted()
	{
		return started;
	}

	/**
	 * Runs on the first update: starts the sound thread.
	 */
	public static void start()
	{
		started = true;
		SoundManager.initSoundThread();
	}

	public static void refreshScreen()
	{
		if (screen != null)
			screen.repaint();
	}

	public static void freeMemory()
	{
		System.gc();
	}

	/**
	 * Filled on the canvas's event thread and drained on the loop thread, so both sides share one
	 * lock.
	 */
	private static synchronized void queuePointer(int x, int y, int state)
	{
		if (eventCount < events.length / 3) {
			events[eventCount * 3] = x;
			events[eventCount * 3 + 1] = y;
			events[eventCount * 3 + 2] = state;
			eventCount++;
		}
	}

	private static synchronized void dispatchPointer()
	{
		for (int i = 0; i < eventCount; i++) {
			// Input sees each event before GameMenu does, in queue order.
			Input.pointer(events[i * 3], events[i * 3 + 1], events[i * 3 + 2]);
			GameMenu.sendPointer(events[i * 3], events[i * 3 + 1], events[i * 3 + 2]);
		}
		eventCount = 0;
	}

	public static int getWidth()
	{
		// Before the canvas exists, the first size in Dimensions stands in.
		return screen != null ? screen.getWidth() : Dimensions.screenWidths[0];
	}

	public static int getHeight()
	{
		return screen != null ? screen.getHeight() : Dimensions.screenHeights[0];
	}

	/** 0 portrait, 1 landscape */
	public static int getOrientation()
	{
		return isLandscape() ? 1 : 0;
	}

	public static boolean isLandscape()
	{
		return getWidth() > getHeight();
	}

	/** Nearly square or wider: no room for dividers. */
	public static boolean isFullScreen()
	{
		// True when h/w < 6/5. For example, 480x480 gives 2400 < 2880, true; 480x800 gives 4000 <
		// 2880, false.
		return getHeight() * 5 < getWidth() * 6;
	}

	public static boolean isCompact()
	{
		return getWidth() < 320;
	}

	public static boolean isNarrowScreen()
	{
		return getWidth() < 240;
	}

	public static boolean isSmallScreen()
	{
		return getHeight() < 400;
	}

	/** Taller than 5:3, the ratio of the 480x800 layout. */
	public static boolean isTallScreen()
	{
		// At exactly 5:3, as in 480x800, 2400 > 2400 is false, so that layout is not tall.
		return getHeight() * 3 > getWidth() * 5;
	}

	public static boolean isLargeScreen()
	{
		return getHeight() > Dimensions.screenHeights[0];
	}

	public static boolean isLargeText()
	{
		return getWidth() > Dimensions.screenWidths[0];
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor)
	{
		if (img != null && g != null)
			g.drawImage(img, x, y, anchor);
	}

	public static void drawSprite(Graphics g, int id, int x, int y, int anchor)
	{
		drawImage(g, Resources.getImage(id), x, y, anchor);
	}

	/**
	 * Draws a sprite turned by a Sprite transform (3 rotates 180, 5 90, 6 270 degrees).
	 */
	public static void drawIconAligned(Graphics g, int id, int x, int y, int transform)
	{
		Image img = Resources.getImage(id);
		if (img != null)
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
	}

	public static void saveClip(Graphics g)
	{
		// The depth is shared by all callers; saves and restores must nest.
		int i = clipDepth++ * 4;
		clips[i] = g.getClipX();
		clips[i + 1] = g.getClipY();
		clips[i + 2] = g.getClipWidth();
		clips[i + 3] = g.getClipHeight();
	}

	public static void restoreClip(Graphics g)
	{
		int i = --clipDepth * 4;
		g.setClip(clips[i], clips[i + 1], clips[i + 2], clips[i + 3]);
	}

	/**
	 * The action of the last key pressed, kept until clearKeys.
	 */
	public static int getKeyStates()
	{
		return keys;
	}

	public static int getGameAction(int keyStates)
	{
		// Keeps only the five action bits, 1 to 16.
		return keyStates & 31;
	}

	public static void clearKeys()
	{
		keys = 0;
	}

	/**
	 * Disabled keys are dropped; they come back once no key is held.
	 */
	public static void setKeysEnabled(boolean set)
	{
		keysEnabled = set;
		// Disabling also drops an action not yet read.
		if (!set)
			keys = 0;
	}

	public static void loadSound(int i)
	{
		// An index outside soundNames stores -1, so playSound plays nothing until a valid load.
		soundLoaded = i >= 0 && i < SoundIds.soundNames.length ? i : -1;
	}

	public static void playSound(int i)
	{
		// Only the sound last loaded plays; any other index is ignored.
		if (i == soundLoaded)
			SoundManager.playSoundOrLoop(i, false);
	}

	public static void platformRequest(String url) throws ConnectionNotFoundException
	{
		XMASSAGAJewels.getInstance().platformRequest(url);
	}

	/**
	 * The link n of the application descriptor (URL-n), or null.
	 */
	public static String getUrl(int n)
	{
		return XMASSAGAJewels.getInstance().getAppProperty("URL-" + n);
	}

	public static void openUrl(String url)
	{
		// A null url is ignored and request errors are swallowed.
		try {
			if (url != null)
				platformRequest(url);
		} catch (Exception e) {
		}
	}
}
