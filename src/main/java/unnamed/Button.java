package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu button: an image and/or a label (text or TextBlock rows) at a position, selectable by
 * keys and pressed by the pointer. fire goes to the owner's onEvent when one is set, else to
 * GameController.onAction with the id.
 */
public final class Button
{
	/**
	 * Only the most recently pressed button is reset by clearEvents.
	 */
	private static Button   lastPressed;

	public int              id          = -1;
	public boolean          enabled     = true;
	public boolean          visible     = true;
	public boolean          selected;
	public boolean          pressed;
	/** drawn, but takes no pointer press */
	public boolean          locked;
	/** drawn with the focus frame whether selected or not */
	public boolean          highlighted;
	/** the normal image is -1: nothing to show or pick */
	public boolean          inactive;
	/** extra touch area around the button, added to margin */
	public int              touchPadding;
	public int              margin;
	public BitmapFont       font;
	public Button           previous, next, left, right, linked;
	public ActionListener   owner;

	private int             x, y;
	private int[]           images      = new int[3];
	private String          text;
	private TextBlock[]     rows;
	private int             overlay     = -1;
	private int             overlayAnchor;
	private int             textAnchorX = -1, textAnchorY = -1;
	private int             col, row, param;
	private boolean         down;
	private final int[]     rect        = new int[4];

	public Button(int x, int y, int img, int selectedImg, int pressedImg)
	{
		setImageIds(img, selectedImg, pressedImg);
		setPosition(x, y);
	}

	public Button(int x, int y, int img, int selectedImg, int pressedImg, int id)
	{
		this.id = id;
		setImageIds(img, selectedImg, pressedImg);
		setPosition(x, y);
	}

	public Button(int x, int y, int img, int selectedImg, int pressedImg, int id, BitmapFont font, int textIndex)
	{
		this(x, y, img, selectedImg, pressedImg, id, font, Resources.getString(textIndex));
	}

	public Button(int x, int y, int img, int selectedImg, int pressedImg, int id, BitmapFont font, String text)
	{
		this.id = id;
		this.font = font;
		this.text = text;
		setImageIds(img, selectedImg, pressedImg);
		setPosition(x, y);
	}

	public Button(TextBlock[] rows, int x, int y, int img, int selectedImg, int pressedImg, int id)
	{
		this.id = id;
		this.rows = rows;
		setImageIds(img, selectedImg, pressedImg);
		setPosition(x, y);
	}

	/**
	 * x -2 centres the button on the screen.
	 */
	public final void setPosition(int x, int y)
	{
		// Centring uses getWidth, so the images and text must be set first; every constructor does
		// so before calling setPosition.
		this.x = x == -2 ? (ScreenUtil.getWidth() - getWidth()) >> 1 : x;
		this.y = y;
	}

	public final void shift(int dx, int dy)
	{
		x += dx;
		y += dy;
	}

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final int getWidth()
	{
		if (images[0] != -1)
			return Resources.getWidth(images[0]);
		// The first row's width and height stand for every row; an empty rows array would fail
		// here.
		if (rows != null)
			return rows[0].width;
		return text != null && font != null ? font.stringWidth(text) : 0;
	}

	public final int getHeight()
	{
		if (images[0] != -1)
			return Resources.getHeight(images[0]);
		if (rows != null)
			return rows.length * rows[0].height;
		return font != null ? font.getHeight() : 0;
	}

	public final void setImageIds(int img, int selectedImg, int pressedImg)
	{
		images[0] = img;
		images[1] = selectedImg;
		images[2] = pressedImg;
		inactive = img == -1;
	}

	public final int getImageId(int i)
	{
		return images[i];
	}

	public final void setEnabled(boolean set)
	{
		enabled = set;
	}

	public final void setSelected(boolean set)
	{
		selected = set;
	}

	public final void setPressed(boolean set)
	{
		pressed = set;
		if (set)
			lastPressed = this;
	}

	/**
	 * Text alignment inside the button: Graphics.LEFT/RIGHT and TOP/BOTTOM, -1 centres.
	 */
	public final void setTextAnchor(int anchorX, int anchorY)
	{
		textAnchorX = anchorX;
		textAnchorY = anchorY;
	}

	/**
	 * An icon drawn centred over the button, such as the lock of a locked level.
	 */
	public final void setOverlay(int icon, int anchor)
	{
		overlay = icon;
		overlayAnchor = anchor;
	}

	/**
	 * The values handed to the owner's onEvent: row as the second argument, col as the third and
	 * param as the fourth.
	 */
	public final void setGrid(int col, int row, int param)
	{
		this.col = col;
		this.row = row;
		this.param = param;
	}

	public final void fire()
	{
		SoundManager.playSoundOrLoop(5, false);
		if (owner != null)
			owner.onEvent(this, row, col, param, true);
		else
			GameController.onAction(this, id);
	}

	/**
	 * A press is a pointer that goes down and comes up again on the button (Input.PRESSED then
	 * Input.RELEASED); pressed is set on that release only.
	 */
	public final void pointerEvent(int px, int py, int state)
	{
		Util.setRect(rect, x, y, getWidth(), getHeight());
		// A locked button is never inside, so it never records a press.
		boolean inside = !locked && Util.rectContainsMargin(rect, margin + touchPadding, px, py);
		switch (state) {
			case Input.PRESSED:
				down = inside;
				break;
			case Input.RELEASED:
				// Pressed only if the pointer went down and came up on this button; a press that
				// slides off or onto it does nothing.
				setPressed(down && inside);
				down = false;
				break;
		}
	}

	public final void paint(Graphics g)
	{
		if (!visible)
			return;
		int w = getWidth();
		int h = getHeight();
		int img = images[0];
		if (selected && images[1] != -1)
			img = images[1];
		// The pressed image takes precedence over the selected one.
		if (pressed && images[2] != -1)
			img = images[2];
		if (img != -1)
			ScreenUtil.drawSprite(g, img, x, y, 0);

		if (rows != null) {
			int rowY = y + ((h - rows.length * rows[0].height) >> 1);
			for (int i = 0; i < rows.length; i++) {
				rows[i].draw(g, x + ((w - rows[i].width) >> 1), rowY);
				rowY += rows[i].height;
			}
		} else if (text != null && font != null) {
			int tw = font.stringWidth(text);
			int tx = textAnchorX == Graphics.LEFT ? x : textAnchorX == Graphics.RIGHT ? x + w - tw : x + ((w - tw) >> 1);
			int ty = textAnchorY == Graphics.TOP ? y : textAnchorY == Graphics.BOTTOM ? y + h - font.getHeight()
					: y + ((h - font.getHeight()) >> 1);
			font.drawString(g, text, tx, ty);
		}

		if (overlay != -1)
			ScreenUtil.drawSprite(g, overlay, x + ((w - Resources.getWidth(overlay)) >> 1),
					y + ((h - Resources.getHeight(overlay)) >> 1), overlayAnchor);

		if (selected || highlighted) {
			g.setColor(0xFFFF00);
			// Two nested rectangles draw a 2-pixel frame just outside the button.
			g.drawRect(x - 2, y - 2, w + 3, h + 3);
			g.drawRect(x - 1, y - 1, w + 1, h + 1);
		}
	}

	/**
	 * Ends the press of the frame: called once a frame after painting.
	 */
	public static void clearEvents()
	{
		if (lastPressed != null) {
			// pressed stays true for exactly one frame, so a press acts once.
			lastPressed.pressed = false;
			lastPressed = null;
		}
	}
}
