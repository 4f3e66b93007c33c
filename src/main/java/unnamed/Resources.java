/*
 * Keeps a lazily filled cache of sprite images indexed by their position in SpriteTable, with
 * width and height arrays that read -1 until an image loads. getImage, getWidth and getHeight
 * build the cache on first use and load the requested image on demand. tryLoad instead walks the
 * table one sprite per call through loadCursor, loading only sprites whose flags fit the given
 * mask. The language list is read from langs.lng whenever the cache is built, and loadLanguage
 * reads a text table and then discards that list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;

public final class Resources
{
	private static int[]            imgWidths;
	private static int[]            imgHeights;

	/**
	 * Index of the next sprite that tryLoad will examine; initCache and disposeCache reset it to
	 * 0.
	 */
	private static int              loadCursor;

	private static Image[]          cache;

	private static String[]         langNames;

	private static String[]         langStrings;

	private static String[]         text;

	private static Image loadImageRaw(String path)
	{
		try {
			return Image.createImage(SoundManager.resourcePath(path, true));
		} catch (Exception exception) {
			return null;
		}
	}

	private static int imageCount()
	{
		return SpriteTable.spriteNames.length;
	}

	public static void initCache()
	{
		resetLoadCount();

		// Without ScreenUtil.ready the cache stays null and callers that index it will fail.
		if (ScreenUtil.ready) {
			final int c;
			cache = new Image[c = imageCount()];
			imgWidths = new int[c];
			imgHeights = new int[c];

			for (int i = 0; i < c; ++i)
				imgWidths[i] = imgHeights[i] = -1;

			// Rereads the language list each time the cache is rebuilt.
			loadLangTable();
		}
	}

	public static void disposeCache()
	{
		resetLoadCount();

		if (cache != null) {
			for (int i = 0; i < cache.length; ++i)
				unloadImage(i, false);

			cache = null;
		}

		imgHeights = null;
		imgWidths = null;

		ScreenUtil.freeMemory();
	}

	public static void resetLoadCount()
	{
		loadCursor = 0;
	}

	private static int getLoadCount()
	{
		return loadCursor;
	}

	private static void incrementLoadCount()
	{
		loadCursor++;

	}

	private static boolean isLoaded(int i)
	{
		if (i == -1)
			return false;
		if (cache == null)
			return false;
		if (cache[i] == null)
			return false;
		return true;
	}

	private static boolean isCacheReady()
	{
		if (cache != null && imgWidths != null && imgHeights != null)
			return true;
		return false;
	}

	private static int getFlags(int i)
	{
		if (i != -1)
			return SpriteTable.spriteFlags[i];
		return -1;
	}

	private static String getPath(int imgIndex)
	{
		return "/" + SpriteTable.spriteNames[imgIndex] + ".png";
	}

	public static void loadImageAt(int i)
	{
		if (i != -1) {
			if (!isCacheReady())
				initCache();

			// On a failed load the slot stays null and the sizes stay -1, so getWidth and
			// getHeight then return -1 and the next request tries again.
			if (cache[i] == null)
				if ((cache[i] = loadImageRaw(getPath(i))) == null) {
				} else {
					imgWidths[i] = cache[i].getWidth();
					imgHeights[i] = cache[i].getHeight();
				}
		}
	}

	public static void unloadImage(int i, boolean flag)
	{
		if (i != -1)
			if (isCacheReady()) {
				// Only the image is dropped; its recorded width and height stay valid.
				cache[i] = null;
				if (flag)
					ScreenUtil.freeMemory();
			}
	}

	public static boolean tryLoad(int i, int j)
	{

		// Examines one sprite per call: with 100 sprites, 100 calls return false and the 101st
		// switches GameController to state j.
		if (getLoadCount() >= imageCount()) {
			GameController.setState(j);
			return true;
		} else {
			loadIfFlagged(i);
			return false;
		}
	}

	public static int countFlagged(int i)
	{
		int j = 0;

		// A sprite matches when every bit of its flags is also set in i: mask 6 matches flags 4
		// and 0 but not 1.
		for (int index = 0; index < SpriteTable.spriteFlags.length; index++)
			if ((i & getFlags(index)) == getFlags(index))
				j++;

		return j;
	}

	public static int[] flagIndices(int i)
	{
		int j;
		// Returns null unless more than one sprite matches, including when exactly one does.
		if ((j = countFlagged(i)) > 1) {
			int indices[] = new int[j];
			int pos = 0;

			for (int index = 0; index < SpriteTable.spriteFlags.length; index++)
				if ((i & getFlags(index)) == getFlags(index))
					indices[pos++] = index;

			return indices;
		}
		return null;
	}

	public static void unloadFlagged(int i)
	{
		for (int j = 0; j < imageCount(); j++)
			if ((i & getFlags(j)) == getFlags(j))
				unloadImage(j, false);

		ScreenUtil.freeMemory();
	}

	private static boolean loadIfFlagged(int i)
	{
		boolean flag = false;

		// The cursor advances whether or not the sprite matched; updateScreen runs before each
		// real load.
		if ((i & getFlags(getLoadCount())) == getFlags(getLoadCount())) {
			GameController.updateScreen();
			loadImageAt(getLoadCount());
			flag = true;
		}

		incrementLoadCount();
		return flag;
	}

	public static Image getImage(int i)
	{
		if (i != -1) {
			if (!isCacheReady())
				initCache();
			if (!isLoaded(i))
				loadImageAt(i);
			return cache[i];
		} else {
			return null;
		}
	}

	public static int getWidth(int i)
	{
		if (i != -1) {
			if (!isCacheReady())
				initCache();
			if (!isLoaded(i))
				loadImageAt(i);
			return imgWidths[i];
		} else {
			return 0;
		}
	}

	public static int getHeight(int i)
	{
		if (i != -1) {
			if (!isCacheReady())
				initCache();
			if (!isLoaded(i))
				loadImageAt(i);
			return imgHeights[i];
		} else {
			return 0;
		}
	}

	public static String getImagePath(int imgIndex)
	{
		if (imgIndex != -1) {

			if (!isCacheReady())
				initCache();

			return getPath(imgIndex);

		} else {
			return null;
		}
	}

	public static final int getCenteredX(int imageIndex)
	{
		return (ScreenUtil.getWidth() - getWidth(imageIndex)) >> 1;
	}

	public static final int getLangCount()
	{
		if (langNames != null) {
			return langNames.length;
		} else
			return 0;
	}

	public static final String[] getLangKeys()
	{
		return langNames;
	}

	private static void loadLangTable()
	{
		String s = SoundManager.resourcePath("/langs.lng", false);
		DataInputStream dis = new DataInputStream(SoundManager.openResource(s));

		try {
			// The format is a count, then all names, then all strings; a read error is swallowed
			// and leaves the remaining entries null.
			int i = dis.readInt();
			langNames = new String[i];
			langStrings = new String[i];

			for (int index = 0; index < i; index++)
				langNames[index] = dis.readUTF();

			for (int index = 0; index < i; index++)
				langStrings[index] = dis.readUTF();
		} catch (EOFException eofexception) {
		} catch (Exception exception) {
		} finally {
			try {
				dis.close();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Valid only after initCache and before loadLanguage, which nulls this table.
	 */
	public static final String getLangText(int langIndex)
	{
		return langStrings[langIndex];
	}

	private static void setString(int i, String s)
	{
		text[i] = s;
	}

	public static void loadLanguage(String lang)
	{
		String path = "/lang_" + lang + ".lng";
		String resourcePath = SoundManager.resourcePath(path, false);
		DataInputStream dis = new DataInputStream(SoundManager.openResource(resourcePath));

		try {
			int textCount = dis.readInt();
			text = new String[textCount];

			for (int i = 0; i < textCount; i++)
				setString(i, dis.readUTF());
		} catch (EOFException eofexception) {
		} catch (Exception exception) {
		} finally {
			try {
				dis.close();
			} catch (Exception exception) {
			}
		}

		// Once a language is loaded the language list is released, so getLangCount returns 0 and
		// getLangKeys returns null.
		clearLangTables();
	}

	private static void clearLangTables()
	{
		clearArray(langStrings);
		langStrings = null;
		clearArray(langNames);
		langNames = null;
	}

	private static void clearArray(String a[])
	{
		if (a != null) {
			for (int i = 0; i < a.length; i++)
				a[i] = null;

		}
		ScreenUtil.freeMemory();
	}

	/**
	 * Returns the empty string when no language is loaded or the index is out of range; an entry
	 * left unread by a short file comes back null.
	 */
	public static String getString(int textIndex)
	{
		String s = "";
		if (text != null && textIndex > -1 && textIndex < text.length)
			s = text[textIndex];

		return s;
	}

}
