package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A row of Drawables laid left to right, each centred on the row's height.
 */
public final class TextBlock
{
	private final Vector parts = new Vector();

	public int width;

	public int height;

	public final void add(Drawable part)
	{
		parts.addElement(part);
		// The sizes are read when the part is added. A part that changes size later is not
		// re-measured.
		width += part.getWidth();
		if (part.getHeight() > height)
			height = part.getHeight();
	}

	/**
	 * Gives the x that centres the row on the screen.
	 */
	public final int getCenteredX()
	{
		// Negative when the row is wider than the screen.
		return (ScreenUtil.getWidth() - width) >> 1;
	}

	public final void draw(Graphics g, int x, int y)
	{
		for (int i = 0; i < parts.size(); i++) {
			Drawable part = (Drawable) parts.elementAt(i);
			// For example, a row height of 40 and a part of 20 puts the part 10 px down.
			part.draw(g, x, y + ((height - part.getHeight()) >> 1));
			x += part.getWidth();
		}
	}

	/**
	 * Adds every non-null part in order, so a shared array may be only partly filled.
	 */
	public static void attach(TextBlock block, Drawable[] parts)
	{
		for (int i = 0; i < parts.length; i++)
			if (parts[i] != null)
				block.add(parts[i]);
	}

	/**
	 * Nulls the shared array so it can be refilled and passed to attach again.
	 */
	public static void release(Drawable[] parts)
	{
		for (int i = 0; i < parts.length; i++)
			parts[i] = null;
	}
}
