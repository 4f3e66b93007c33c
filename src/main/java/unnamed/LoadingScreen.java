/*
 * Runs one static modal panel at a time. show prepares a stack of darkening full-screen overlays,
 * builds the content and starts a SpringMotion that drops the panel from above the screen. tick,
 * called each frame, moves the phase from START (fade and motion) through SCROLL_IN to FLASH,
 * where keys and pointer reach the button. flash then moves to SCROLL_OUT, which replays the fade
 * backwards and ends in finish and clear. An action number passed to flash waits a few ticks and
 * is then run by tick, even after the panel has closed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends GameMenu
{
	public static final int        IMG_BAR_FG         = 89;
	public static final int        IMG_BAR_BG         = 90;

	private static final int       STATE_NONE         = 0;
	private static final int       STATE_START        = 1;
	private static final int       STATE_SCROLL_IN    = 2;
	private static final int       STATE_FLASH        = 3;
	private static final int       STATE_SCROLL_OUT   = 4;

	private static final int       PADDING            = 4;
	private static final int       FLASH_COUNT        = 2;

	/**
	 * Kept apart from phase: paint and tick do nothing while this is false, and only entering
	 * STATE_START sets it.
	 */
	private static boolean         running            = false;

	private static SpringMotion    bounce;
	private static int             offsetY;
	private static int             baseY;

	private static int             highlight;

	private static int             backdrop;
	private static String          label;
	private static Vector          message;
	private static BitmapFont      msgFont;

	private static Button          actionButton;
	private static Button          menuButton;
	/**
	 * Fade overlays built by prepare; they survive clear and are released only by reset.
	 */
	private static Image[]         fadeFrames;
	private static int             fadeIndex;
	private static int             fadeStep;
	/**
	 * -1 when no action is queued; actionDelay counts the ticks before tick runs it.
	 */
	private static int             pendingAction;
	private static int             actionDelay;
	/**
	 * Stops prepare from rebuilding the overlays until reset clears it.
	 */
	private static boolean         preparing          = false;

	private static int             phase              = STATE_NONE;

	public static void setState(int i)
	{
		phase = i;

		switch (getState()) {
			case STATE_START:
				running = true;
				break;
		}
	}

	public static final boolean isRunning()
	{
		return getState() != STATE_NONE;
	}

	public static final boolean isActive()
	{
		return getState() == STATE_FLASH;
	}

	/**
	 * Works only from FLASH: starts sliding out and queues act to run after FLASH_COUNT * 2 + 1 =
	 * 5 ticks.
	 */
	public static void flash(int act)
	{
		if (isActive() && getState() != STATE_START) {
			setState(STATE_SCROLL_OUT);
			pendingAction = act;
			actionDelay = FLASH_COUNT * 2 + 1;
		}
	}

	public static void clear()
	{
		// Leaves menuButton and the fade overlays in place, so a later show without a callback
		// reselects the same menuButton in finish.
		bounce = null;
		message = null;
		actionButton = null;
		Resources.unloadImage(IMG_BAR_FG, false);
		Resources.unloadImage(IMG_BAR_BG, false);
		GameMenu.resetLists(-2);
		running = false;
		setState(STATE_NONE);
		ScreenUtil.freeMemory();
	}

	public static int getState()
	{
		return phase;
	}

	public static void paint(Graphics g)
	{
		if (running) {
			switch (getState()) {
				case STATE_START:
				case STATE_SCROLL_IN:
				case STATE_FLASH:
				case STATE_SCROLL_OUT:
					// Overlay opacity follows fadeIndex, which tick raises during START and lowers
					// during SCROLL_OUT.
					if (fadeFrames != null && fadeFrames[fadeIndex] != null)
						ScreenUtil.drawImage(g, fadeFrames[fadeIndex], 0, 0, 0);
					break;
			}

			if (bounce != null) {
				int fillTop;

				int bgWidth = Resources.getWidth(IMG_BAR_BG);
				int bgX = (ScreenUtil.getWidth() - bgWidth) >> 1;
				int bgY = offsetY;

				ScreenUtil.drawImage(g, Resources.getImage(IMG_BAR_BG), bgX, bgY, 0);

				int fgWidth = Resources.getWidth(IMG_BAR_FG);
				int fgX = (ScreenUtil.getWidth() - fgWidth) >> 1;
				// Places the foreground image so its bottom edge overlaps the top of the
				// background by 10% of the background height.
				int fgY = bgY - Resources.getHeight(IMG_BAR_FG) + Util.percent(10, Resources.getHeight(IMG_BAR_BG));

				ScreenUtil.drawImage(g, Resources.getImage(IMG_BAR_FG), fgX, fgY, 0);

				int centerY = offsetY + (Resources.getHeight(73) >> 1);
				GameMenu.drawTitle(g, centerY, label);

				switch (backdrop) {
					default:
						break;

					case 0: {
						fillTop = offsetY + Util.percent(23, Resources.getHeight(IMG_BAR_BG));
						int contentY = fillTop;

						if (highlight != -1) {
							int imgWidth = Resources.getWidth(highlight);
							int imgHeight = Resources.getHeight(highlight);
							int imgX = (ScreenUtil.getWidth() - imgWidth) >> 1;

							ScreenUtil.drawSprite(g, highlight, imgX, contentY, 0);

							// With a sprite shown, the text starts a quarter line below it.
							contentY += imgHeight + (msgFont.getHeight() >> 2);
						} else {
							int maxHeight = Resources.getHeight(IMG_BAR_BG) >> 1;
							int msgHeight = msgFont.getHeight();
							// Without a sprite, the message block is centered in half the
							// background height; with height 400 and three 20-pixel lines, the
							// text starts (200 - 60) / 2 = 70 pixels below the 23% mark.
							contentY += (maxHeight - message.size() * msgHeight) >> 1;
						}

						int lineY = contentY;

						if (message != null) {
							for (int i = 0; i < message.size(); ++i) {
								String text = (String)message.elementAt(i);
								int lineWidth = msgFont.stringWidth(text);
								int lineX = (ScreenUtil.getWidth() - lineWidth) >> 1;

								msgFont.drawString(g, text, lineX, lineY);
								lineY += msgFont.getHeight();
							}
						}

						if (actionButton != null) {
							int btnY = offsetY + Util.percent(70, Resources.getHeight(IMG_BAR_BG));
							actionButton.setPosition(-2, btnY);
							actionButton.paint(g);
						}
						break;
					}

					case 1: {
						int btnWidth = Resources.getWidth(77);
						int btnHeight = Resources.getHeight(77);
						fillTop = Resources.getHeight(IMG_BAR_BG);
						int listY = offsetY + Util.percent(20, Resources.getHeight(IMG_BAR_BG));

						// Backdrop 1 draws GameMenu list 3, which show fills, 20% of the way down
						// the panel.
						SelectionUtil.paintAll(
							g,
							GameMenu.getList(3),
							PADDING >> 1,
							-2,
							listY,
							btnWidth,
							btnHeight,
							0,
							0
						);
						return;
					}
				}
			}

			return;
		}
	}

	public static void reset()
	{
		pendingAction = -1;
		actionDelay = 0;
		preparing = false;

		if (fadeFrames != null) {
			for (int i = 0; i < fadeFrames.length; ++i)
				fadeFrames[i] = null;

			fadeFrames = null;
			ScreenUtil.freeMemory();
		}
	}

	/**
	 * Builds frames / 25 overlays whose alpha grows 0, 25, 50 and so on; show passes 186, giving
	 * seven frames up to alpha 150. In the stopped sound state only two frames are made and alpha
	 * rises by frames / 2, giving 0 and 93.
	 */
	public static void prepare(int frames)
	{
		if (!preparing) {
			int[] rgb = new int[ScreenUtil.getWidth() * ScreenUtil.getHeight()];
			fadeStep = 0;
			fadeIndex = 0;

			final int PREP_SPEED = 25;

			int frameCount = frames / PREP_SPEED;

			if (SoundManager.getState() >= SoundManager.stateStopped)
				frameCount = FLASH_COUNT;

			fadeFrames = new Image[frameCount];

			// Pre-render black overlays of increasing opacity
			for (int i = 0; i < frameCount; ++i) {
				for (int px = 0; px < rgb.length; ++px)
					rgb[px] = fadeStep << 24;

				fadeFrames[i] = Image.createRGBImage(rgb, ScreenUtil.getWidth(), ScreenUtil.getHeight(), true);

				int stepDelta;

				if (SoundManager.getState() >= SoundManager.stateStopped)
					stepDelta = frames / frameCount;
				else
					stepDelta = PREP_SPEED;

				fadeStep += stepDelta;
			}

			preparing = true;
		}
	}

	public static void tick()
	{
		// The queued action waits out actionDelay, then runs once with keys disabled; an unmatched
		// number is simply dropped.
		if (actionDelay > 0) {
			--actionDelay;
		} else if (pendingAction != -1) {
			ScreenUtil.setKeysEnabled(false);

			switch (pendingAction) {
				case 8:
					GameController.setState(5);
					GameData.setActive(false);
					GameData.setPaused(true);
					break;

				case 9:
					GameData.reset();
					GameController.setState(5);
					break;

				case 10:
					GameProgress.resetBoard();
					GameController.restartGame();
					break;

				case 11:
					GameProgress.resetBoard();
					GameData.release();
					GameController.setState(9);
					break;
			}

			pendingAction = -1;
		}

		if (running) {
			switch (getState()) {
				case STATE_START:
					++fadeIndex;
					// The index is raised before the check, so seven frames reach SCROLL_IN after
					// six ticks and two frames after one.
					if (fadeIndex >= fadeFrames.length - 1)
						setState(STATE_SCROLL_IN);
					break;

				case STATE_SCROLL_OUT:
					--fadeIndex;
					// finish sets the phase to NONE and nulls bounce, so the motion switch below
					// then does nothing.
					if (fadeIndex <= 0)
						finish();
					break;
			}

			switch (getState()) {
				case STATE_START:
				case STATE_SCROLL_IN:
					// Two motion steps per tick on the way in and three on the way out, so the
					// exit is faster.
					offsetY = bounce.nextValue();
					offsetY = bounce.nextValue();

					if (bounce.isAtEnd()) {
						setState(STATE_FLASH);
						bounce.setReverse(false);
					}
					break;

				case STATE_SCROLL_OUT:
					offsetY = bounce.nextValue();
					offsetY = bounce.nextValue();
					offsetY = bounce.nextValue();

					// The exit ends at whichever comes first: the fade reaching frame 0 or the
					// motion reaching its end.
					if (bounce.isAtEnd())
						finish();
					break;
			}

			switch (backdrop) {
				case 0:
					if (isActive()) {
						int key;
						if (ScreenUtil.getGameAction(key = ScreenUtil.getKeyStates()) == 16) {
							if (actionButton != null) {
								actionButton.setSelected(true);
								actionButton.fire();
							}
							// Clearing the keys stops a held key from firing the button again on
							// the next tick.
							ScreenUtil.clearKeys();
						}
					}
					break;
			}
		}
	}

	public static void enter(int act, int px, int py)
	{
		// Pointer input reaches the backdrop 0 button only while in FLASH.
		if (isActive()) {
			switch (backdrop) {
				case 0:
					if (running && getState() != STATE_SCROLL_OUT) {
						if (actionButton != null && actionButton.enabled) {
							actionButton.pointerEvent(px, py, act);

							if (actionButton.pressed)
								actionButton.fire();
						}
					}
					break;

				case 1:
					break;
			}
		}
	}

	private static void finish()
	{
		setState(STATE_NONE);
		running = false;
		clear();

		if (menuButton != null)
			menuButton.setSelected(true);
	}

	/**
	 * The callback button is deselected while the panel is open and reselected by finish.
	 */
	public static void showWithCallback(int kind, int bg, String msg, String lbl, Button callback)
	{
		if (callback != null) {
			menuButton = callback;
			callback.setSelected(false);
		}

		show(kind, bg, msg, lbl);
	}

	public static void show(int kind, int bg, String msg, String lbl)
	{
		prepare(186);

		backdrop = kind;
		label = lbl;

		Image fg = Resources.getImage(IMG_BAR_FG);
		Image bgImg = Resources.getImage(IMG_BAR_BG);
		int imgWidth = Resources.getWidth(IMG_BAR_BG);

		// The panel starts one full screen height above the top of the screen.
		offsetY = -ScreenUtil.getHeight();

		switch (backdrop) {
			case 0: {
				message = new Vector();

				highlight = bg;

				msgFont = BitmapFont.getFont(2);
				// Message lines are wrapped to 80% of the background width.
				Util.wrapText(message, msgFont, msg, Util.percent(80, imgWidth));

				BitmapFont normalFont = BitmapFont.getFont(0);
				actionButton = new Button(0, 0, 77, -1, -1, 15, normalFont, 16);
				actionButton.highlighted = true;
				break;
			}

			case 1: {
				GameMenu.resetLists(3);

				BitmapFont smallFont = BitmapFont.getFont(0);
				GameMenu.dispatchAction(
					new Button(0, 0, 77, -1, -1, 8, smallFont, 16),
					3
				);
				GameMenu.dispatchAction(
					new Button(0, 0, 77, -1, -1, 11, smallFont, 10),
					3
				);
				SelectionUtil.selectItem(GameMenu.getList(3), 0);
				break;
			}
		}

		bounce = new SpringMotion();
		int imgHeight = Resources.getHeight(IMG_BAR_BG);
		// Vertical center for the background: a screen of 800 and an image of 400 give 200.
		baseY = (ScreenUtil.getHeight() - imgHeight) >> 1;
		bounce.prepare(baseY, imgHeight << 2);

		fadeIndex = 0;

		setState(STATE_START);
	}
}
