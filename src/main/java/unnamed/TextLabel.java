/*
 * Drawable that draws one string in a BitmapFont, taken either as a literal or from the Resources
 * text table, and caches its size, measured once at construction; the one-argument constructor
 * uses font 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel
	implements Drawable
{
	private BitmapFont      font;

	private String          text;

	private int             width;

	private int             height;

	public TextLabel(String s)
	{
		this(s, BitmapFont.getFont(2));
	}

	public TextLabel(String s, BitmapFont font)
	{
		this.font = font;
		text = s;
		measure();
	}

	public TextLabel(int textIndex, BitmapFont font)
	{
		this.font = font;
		text = Resources.getString(textIndex);
		measure();
	}

	public TextLabel(int textIndex, int fontIndex)
	{
		font = BitmapFont.getFont(fontIndex);
		text = Resources.getString(textIndex);
		measure();
	}

	public TextLabel(String s, int fontIndex)
	{
		font = BitmapFont.getFont(fontIndex);
		text = s;
		measure();
	}

	/**
	 * With a null text or font, the size is left at 0 by 0.
	 */
	private void measure()
	{
		if (text != null && font != null) {
			width = font.stringWidth(text);
			height = font.getHeight();
		}
	}

	public final int getHeight()
	{
		return height;
	}

	public final int getWidth()
	{
		return width;
	}

	public final void draw(Graphics g, int x, int y)
	{
		font.drawString(g, text, x, y);
	}
}
