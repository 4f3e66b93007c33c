/*
 * Draws a loading screen: the background image centred, then an outlined bar whose fill grows with
 * each update. Create it with the number of images to load, call update once per loaded image, and
 * paint each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading bar: the background image centred, and a bar that fills as each image of the group
 * is loaded.
 */
public final class ProgressView
{
	private final int total;

	private final Image background;

	private int loaded;

	private ProgressView(int total, Image background)
	{
		this.total = total;
		this.background = background;
	}

	public static ProgressView create(int total, Image background)
	{
		return new ProgressView(total, background);
	}

	public final void update()
	{
		// Extra updates past total are ignored, so the fill never grows wider than the bar.
		if (loaded < total)
			loaded++;
	}

	public final void paint(Graphics g)
	{
		int w = ScreenUtil.getWidth();
		int h = ScreenUtil.getHeight();
		if (background != null)
			ScreenUtil.drawImage(g, background, (w - background.getWidth()) >> 1, (h - background.getHeight()) >> 1, 0);

		int barW = Util.percent(80, w);
		int barH = Util.percent(3, h);
		int x = (w - barW) >> 1;
		int y = Util.percent(85, h);
		g.setColor(0x404040);
		g.fillRect(x, y, barW, barH);
		g.setColor(0xFE802B);
		// A total of 0 skips the fill and avoids dividing by zero; with a 400-pixel bar, 3 of 8
		// loaded fills 400 * 3 / 8 = 150.
		if (total > 0)
			g.fillRect(x, y, barW * loaded / total, barH);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, barW, barH);
	}
}
