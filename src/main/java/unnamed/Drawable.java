package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A part of a TextBlock row: an image or a text label.
 */
public interface Drawable
{
	/**
	 * Width and height in pixels of the part.
	 */
	int getWidth();

	int getHeight();

	void draw(Graphics g, int x, int y);
}
