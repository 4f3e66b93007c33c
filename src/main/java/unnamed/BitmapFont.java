/*
 * Renders text from a glyph-strip image described by a binary descriptor made of rows of glyphs,
 * each with a character code and a pixel advance. initFonts fills a static table once, and a slot
 * stays null when its image or descriptor fails to load, so getFont can return null. drawString,
 * stringWidth and partialWidth all find glyphs through the same row-by-row search, and a character
 * missing from the font counts as width 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	private Image               img;
	private int                 rowHeight;
	private static BitmapFont[] fonts;
	private int                 rows;
	private int                 lineB;
	/**
	 * Parallel per-row tables: glyphChars[r][j] sits in the image at an x offset equal to the sum
	 * of the advances before j in row r.
	 */
	private char                glyphChars[][];
	private int                 glyphAdvances[][];
	private int                 glyphCounts[];
	/**
	 * Largest raw advance in the descriptor, without the fontWidth deduction that charWidth
	 * applies.
	 */
	public int                  maxCharWidth;
	private int                 fontLeft;
	private int                 fontUpper;
	private int                 fontWidth;

	/**
	 * Reads seven header ints, discarding the first, then for each row a glyph count followed by
	 * (char, int advance) pairs; any read error returns false.
	 */
	private boolean load(int imgIndex, String dscFilePath)
	{
		img = Resources.getImage(imgIndex);

		if (img == null)
			return false;
		String path = SoundManager.resourcePath(dscFilePath, true);
		InputStream is = SoundManager.openResource(path);
		DataInputStream dis = new DataInputStream(is);

		try {
			dis.readInt();
			rows = dis.readInt();
			fontLeft = dis.readInt();
			lineB = dis.readInt();
			fontUpper = dis.readInt();
			fontWidth = dis.readInt();
			rowHeight = dis.readInt();
			glyphChars = new char[rows][];
			glyphAdvances = new int[rows][];
			glyphCounts = new int[rows];

			for (int i = 0; i < rows; i++) {
				glyphCounts[i] = dis.readInt();
				glyphChars[i] = new char[glyphCounts[i]];
				glyphAdvances[i] = new int[glyphCounts[i]];

				for (int j = 0; j < glyphCounts[i]; j++) {
					glyphChars[i][j] = dis.readChar();
					glyphAdvances[i][j] = dis.readInt();

					if (maxCharWidth < glyphAdvances[i][j])
						maxCharWidth = glyphAdvances[i][j];
				}
			}

			dis.close();
		} catch (Exception exception) {
			ScreenUtil.freeMemory();
			return false;
		}

		ScreenUtil.freeMemory();
		return true;
	}

	private static void loadFont(int i, int j)
	{
		String imgPath;
		if ((imgPath = Resources.getImagePath(j)) != null) {
			// Swaps the .png suffix for .dsc, so a path ending font.png becomes font.dsc.
			String path = imgPath.substring(0, imgPath.length() - ".png".length()) + ".dsc";
			// In this sound state, or when the plain .dsc resource is absent, the path is passed
			// through removeChar and given the /rff_ prefix.
			if (SoundManager.getState() >= SoundManager.stateStopped) {
				path = SoundManager.removeChar(path, '/');
				path = "/rff_" + path;
			} else {
				if (!Util.resourceExists(SoundManager.resourcePath(path, true))) {
					path = SoundManager.removeChar(path, '/');
					path = "/rff_" + path;
				}
			}
			fonts[i] = new BitmapFont();
			if (!fonts[i].load(j, path))
				fonts[i] = null;
		}
	}

	public static BitmapFont getFont(int i)
	{
		return fonts[i];
	}

	public static void initFonts()
	{
		if (fonts == null) {
			fonts = new BitmapFont[4];
			loadFont(0, 65);
			loadFont(1, 66);
			loadFont(2, 67);
		}
	}

	public final void drawString(Graphics g, String s, int x, int y)
	{
		int subX = 0;
		int subY = 0;

		for (int i = 0, len = s.length(); i < len; i++) {
			char c = s.charAt(i);
			boolean foundChar = false;

			for (int r = 0; r < rows; r++) {
				subX = 0;
				subY = r * rowHeight;
				// A glyph in row r lies r * rowHeight plus lineB - fontLeft + 1 pixels down the
				// image.
				subY += lineB - fontLeft + 1;

				for (int j = 0; j < glyphCounts[r]; j++) {
					if (glyphChars[r][j] != c) {
						// Advances of the earlier glyphs add up to this glyph's x offset; with
						// advances 5 and 7 before it, subX is 12.
						subX += glyphAdvances[r][j];
					} else {
						ScreenUtil.saveClip(g);
						// Clipping to one glyph cell and drawing the whole image shifted by
						// (-subX, -subY) shows only that glyph at x; saving and restoring the clip
						// keeps the caller's clip intact.
						g.clipRect(x, y + fontUpper, glyphAdvances[r][j] - fontWidth, rowHeight - fontUpper);

						ScreenUtil.drawImage(g, img, x - subX, y - subY, 0);
						ScreenUtil.restoreClip(g);
						foundChar = true;
						break;

					}
				}

				if (foundChar)
					break;
			}

			x += charWidth(c) - fontLeft;
		}
	}

	public final int stringWidth(String s)
	{
		int j = 0;
		for (int i = 0, len = s.length(); i < len; i++)
			j += charWidth(s.charAt(i)) - fontLeft;
		return j;
	}

	public final int getHeight()
	{
		return rowHeight - fontUpper;
	}

	private int charWidth(char c)
	{
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < glyphCounts[i]; j++) {
				if (glyphChars[i][j] == c) {
					return glyphAdvances[i][j] - fontWidth;
				}
			}
		}

		return 0;
	}

	public final int getCenteredX(String s)
	{
		return (ScreenUtil.getWidth() - stringWidth(s)) >> 1;
	}

	/**
	 * Unlike stringWidth, this does not subtract fontLeft; endPos is clamped to the string length,
	 * but startPos must be non-negative.
	 */
	public final int partialWidth(String s, int startPos, int len)
	{
		int result = 0;
		int maxLen = s.length();
		int endPos = startPos + len;

		if (endPos > maxLen)
			endPos = maxLen;
		for (int i = startPos; i < endPos; i++)
			result += charWidth(s.charAt(i));

		return result;
	}
}
