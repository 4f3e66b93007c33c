package unnamed;

/**
 * Pointer state. ScreenUtil feeds it the pointer events on the loop thread; tick makes the events
 * since the last tick readable for one tick.
 */
public final class Input
{
	public static final int PRESSED  = 0;
	public static final int DRAGGED  = 1;
	public static final int RELEASED = 2;

	private static int      pressX, pressY, dragX, dragY;

	/** 0 up, 1 down, 2 moved past the tap slop while down */
	private static int      dragState;

	private static boolean  pressEvent, dragEvent, tapEvent;
	private static boolean  pressed, dragging, tapped;

	public static void init()
	{
		resetPointer();
		resetGesture();
	}

	/**
	 * Called once per queued event, in arrival order, on the loop thread. Every event moves the
	 * drag point. A press that moves past the slop becomes a drag and gives no tap on release.
	 */
	public static void pointer(int x, int y, int state)
	{
		dragX = x;
		dragY = y;
		switch (state) {
			case PRESSED:
				pressX = x;
				pressY = y;
				dragState = 1;
				pressEvent = true;
				break;
			case DRAGGED:
				// A move of more than 2% of the width turns the press into a drag.
				int slop = Util.percent(2, ScreenUtil.getWidth());
				// The dragState == 1 test makes dragEvent fire once per press, at the first move
				// past the slop, and never after a release.
				if (dragState == 1 && (Math.abs(x - pressX) > slop || Math.abs(y - pressY) > slop)) {
					dragState = 2;
					dragEvent = true;
				}
				break;
			case RELEASED:
				if (dragState == 1)
					tapEvent = true;
				dragState = 0;
				break;
		}
	}

	/**
	 * Events latched since the last tick become readable for exactly this tick. An event that
	 * arrives after this runs is seen on the next tick.
	 */
	public static void tick()
	{
		pressed = pressEvent;
		dragging = dragEvent;
		tapped = tapEvent;
		pressEvent = dragEvent = tapEvent = false;
	}

	/** The pointer went down since the last tick. */
	public static boolean isPressed()
	{
		return pressed;
	}

	/** The pointer started a drag since the last tick. */
	public static boolean isDragging()
	{
		return dragging;
	}

	/** The pointer went up since the last tick without having dragged. */
	public static boolean isTapped()
	{
		return tapped;
	}

	public static int getDragState()
	{
		return dragState;
	}

	public static int getPressX()
	{
		return pressX;
	}

	public static int getPressY()
	{
		return pressY;
	}

	public static int getDragX()
	{
		return dragX;
	}

	public static int getDragY()
	{
		return dragY;
	}

	/**
	 * Clears press and tap, both the pending and the readable copies. dragState is left alone, so
	 * a drag that is under way goes on.
	 */
	public static void resetPointer()
	{
		pressed = tapped = false;
		pressEvent = tapEvent = false;
	}

	public static void resetGesture()
	{
		dragState = 0;
		dragging = dragEvent = false;
	}
}
