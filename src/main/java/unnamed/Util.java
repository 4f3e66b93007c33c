/*
 * Static helpers for the game: random integers, reading a resource as text, colour gradients,
 * tests on rectangles stored as int[4], a fixed-point multiply, one-record storage in MIDP record
 * stores, Bresenham line points, a descending sort, and word wrap and line drawing for a bitmap
 * font. Three pieces of static state are shared: one Random, one open RecordStore and the write
 * cursor count used for line points. openRecord leaves its store open until closeStore is called,
 * and resetCounter should run before linePoints writes points.
 */
package unnamed;

import game.XMASSAGAJewels;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class Util {
	private static Random random = new Random();

	public static long timeSeed() {
		// Squares the millisecond clock to get a seed; the long product may wrap, which setSeed
		// accepts as any other value.
		return System.currentTimeMillis() * System.currentTimeMillis();
	}

	public static void setSeed(long seed) {
		random.setSeed(seed);
	}

	public static int randomInRange(int min, int max) {
		int value;
		if (random == null) {
			random = new Random();
		}
		if (max == min) {
			return min;
		}
		// Adds the magnitude of nextInt modulo (max - min) to min, so randomInRange(0, 7) gives 0
		// to 6 and max is not produced; equal bounds return early, avoiding a modulo by zero.
		return min + ((value = random.nextInt()) < 0 ? -value : value) % (max - min);
	}

	public static boolean resourceExists(String name) {
		// Existence is tested by opening the stream and closing it at once.
		InputStream in = SoundManager.openResource(name);
		if (in != null) {
			try {
				in.close();
			} catch (IOException ex) {
			}
			return true;
		}
		return false;
	}

	public static String readText(String name) {
		String path = SoundManager.resourcePath(name, false);
		String text = "";
		// Reads byte by byte until EOFException, the normal end, which returns the text so far;
		// each byte becomes one char with no charset decoding, and any other error, including one
		// from close, gives null.
		DataInputStream stream = new DataInputStream(SoundManager.openResource(path));
		try {
			while (true) {
				text = new StringBuffer().append(text).append((char) stream.readByte()).toString();
			}
		} catch (EOFException eof) {
			return text;
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				stream.close();
			} catch (Exception ex) {
				return null;
			}
		}
	}

	public static int[] gradientColors(int count, int startRgb, int endRgb) {
		int[] colors = new int[count];
		int startR = (startRgb & 0xFF0000) >> 16;
		int startG = (startRgb & 0xFF00) >> 8;
		int startB = startRgb & 0xFF;
		int endR = (endRgb & 0xFF0000) >> 16;
		int endG = (endRgb & 0xFF00) >> 8;
		int endB = endRgb & 0xFF;
		// Steps by i/count, so the end colour itself is never reached: for count 4 with red going
		// from 0 to 255 the reds are 0, 63, 127 and 191.
		for (int i = 0; i < count; i++) {
			colors[i] = rgb(
					startR + (endR - startR) * i / count,
					startG + (endG - startG) * i / count,
					startB + (endB - startB) * i / count
			);
		}
		return colors;
	}

	/**
	 * Scratch channel values for the current column in drawGradientRect.
	 */
	private static int red, green, blue;

	public static void drawGradientRect(Graphics graphics, int x, int y, int width, int height, int startColor, int endColor, int scalePercent, int direction) {
		int endX, startX, startRgb;
		// Scale is capped at 100 percent; width must be non-zero since every channel value is
		// divided by it.
		if (scalePercent > 100) {
			scalePercent = 100;
		}
		int startR = (startColor & 0xFF0000) >> 16;
		int startG = (startColor & 0xFF00) >> 8;
		int startB = startColor & 0xFF;
		int endR = (endColor & 0xFF0000) >> 16;
		int endG = (endColor & 0xFF00) >> 8;
		int endB = endColor & 0xFF;
		// Bits 8 and 4 draw one-pixel vertical stripes: bit 8 fills rightwards from x with step
		// rising from 0, bit 4 fills the span ending at x with step falling from width, so the
		// start colour sits at x in both cases.
		if ((direction & 4) != 0 || (direction & 8) != 0) {
			if ((direction & 8) != 0) {
				endX = x + width * scalePercent / 100;
				startX = x;
				startRgb = 0;
			} else {
				endX = x;
				startX = x - width * scalePercent / 100;
				startRgb = width;
			}
			int step = startRgb;
			for (int i = startX; i < endX; i++) {
				red = startR + (endR - startR) * step / width;
				green = startG + (endG - startG) * step / width;
				blue = startB + (endB - startB) * step / width;
				if ((direction & 8) != 0) {
					step++;
				} else {
					step--;
				}
				if (red < 0) {
					// XOR with itself turns a negative channel into 0.
					red ^= red;
				}
				if (green < 0) {
					green ^= green;
				}
				if (blue < 0) {
					blue ^= blue;
				}
				graphics.setColor(red, green, blue);
				graphics.fillRect(i, y, 1, height);
			}
		} else if ((direction & 16) != 0 || (direction & 32) != 0) {
			// Bits 16 and 32 draw stripes across the whole width with the height scaled: bit 32
			// hangs down from y, bit 16 rises to end at y; bits 4 or 8 take priority when also
			// set.
			for (int i = 0; i < width; i++) {
				graphics.setColor(
						startR + (endR - startR) * i / width,
						startG + (endG - startG) * i / width,
						startB + (endB - startB) * i / width
				);
				if ((direction & 32) != 0) {
					graphics.fillRect(x + i, y, 1, height * scalePercent / 100);
				} else {
					graphics.fillRect(x + i, y - height * scalePercent / 100, 1, height * scalePercent / 100);
				}
			}
		}
	}

	/**
	 * Components are not masked, so each must already be in 0 to 255.
	 */
	public static final int rgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	/**
	 * The result truncates, for example percent(75, 30) is 22.
	 */
	public static int percent(int percent, int value) {
		return percent * value / 100;
	}

	/**
	 * Rectangles are int[4] laid out as x0, y0, x1, y1, the layout every rect helper here reads.
	 */
	public static final void setRect(int[] rect, int x, int y, int width, int height) {
		rect[0] = x;
		rect[2] = x + width;
		rect[1] = y;
		rect[3] = y + height;
	}

	/**
	 * Edges are inclusive, so a point on x1 or y1 counts as inside.
	 */
	public static final boolean rectContains(int[] rect, int x, int y) {
		if (x < rect[0]) {
			return false;
		}
		if (x > rect[2]) {
			return false;
		}
		if (y < rect[1]) {
			return false;
		}
		if (y > rect[3]) {
			return false;
		}
		return true;
	}

	public static final boolean rectContainsMargin(int[] rect, int margin, int x, int y) {
		if (x < rect[0] - margin) {
			return false;
		}
		if (x > rect[2] + margin) {
			return false;
		}
		if (y < rect[1] - margin) {
			return false;
		}
		if (y > rect[3] + margin) {
			return false;
		}
		return true;
	}

	/**
	 * Reads a rectangle stored at offset inside a larger array, for example offset 4 for the
	 * second of several packed rectangles.
	 */
	public static final boolean rectContainsAt(int[] rect, int offset, int x, int y) {
		if (x >= rect[offset + 0]
				&& x <= rect[offset + 2]
				&& y >= rect[offset + 1]
				&& y <= rect[offset + 3]) {
			return true;
		}
		return false;
	}

	public static final int rectWidth(int[] rect) {
		return rect[2] - rect[0];
	}

	public static final int rectHeight(int[] rect) {
		return rect[3] - rect[1];
	}

	/**
	 * Fixed-point product with 10 fraction bits, 1024 meaning 1.0: mulShift(2048, 1536) is 3072,
	 * that is 2.0 times 1.5; the long multiply avoids overflow before the shift.
	 */
	public static final int mulShift(int a, int b) {
		return (int) (((long) a * b) >> 10);
	}

	/**
	 * Shared by saveRecord, openRecord and closeStore, so this class tracks only one open store at
	 * a time.
	 */
	private static RecordStore recordStore;

	public static void saveRecord(String name, ByteArrayOutputStream stream) {
		recordStore = null;
		try {
			// The store name is the app name followed by name, created if missing.
			recordStore = RecordStore.openRecordStore(new StringBuffer().append(XMASSAGAJewels.getAppName()).append(name).toString(), true);
			// The record with the highest issued ID is deleted before the new one is added, so a
			// store written only here holds a single record.
			if (recordStore.getNumRecords() > 0) {
				recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
			}
			byte[] data = stream.toByteArray();
			recordStore.addRecord(data, 0, data.length);
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception ex) {
		} finally {
			closeStore();
		}
	}

	public static DataInputStream openRecord(String name) {
		try {
			recordStore = RecordStore.openRecordStore(new StringBuffer().append(XMASSAGAJewels.getAppName()).append(name).toString(), true);
			DataInputStream inputStream = null;
			// An empty store is closed and null returned.
			if (recordStore == null || recordStore.getNumRecords() <= 0) {
				recordStore.closeRecordStore();
				recordStore = null;
				return null;
			}
			// Reads the record with the highest issued ID, the one saveRecord adds; the store then
			// stays open until closeStore.
			byte[] data = recordStore.getRecord(recordStore.getNextRecordID() - 1);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			return inputStream = new DataInputStream(byteStream);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void closeStore() {
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
			recordStore = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Next free index in the point arrays, advanced by addPoint across calls.
	 */
	private static int count = 0;

	public final static void resetCounter() {
		count = 0;
	}

	private static void addPoint(int[] xs, int[] ys, int x, int y) {
		xs[count] = x;
		ys[count] = y;
		count++;
	}

	/**
	 * Bresenham walk from (x0, y0) to (x1, y1) including both ends. With countOnly it returns the
	 * number of points; otherwise it writes them from count onward and returns 0, so a counting
	 * call can size the arrays first.
	 */
	public static int linePoints(boolean countOnly, int[] xs, int[] ys, int x0, int y0, int x1, int y1) {
		int x = x0;
		int y = y0;
		int total = 0;
		int stepX, max, min;
		if (x0 < x1) {
			stepX = 1;
			max = x1;
			min = x0;
		} else {
			stepX = -1;
			max = x0;
			min = x1;
		}
		int dx = max - min;
		int stepY, dy;
		if (y0 < y1) {
			stepY = 1;
			max = y1;
			min = y0;
		} else {
			stepY = -1;
			max = y0;
			min = y1;
		}
		dy = max - min;
		if (!countOnly) {
			addPoint(xs, ys, x, y);
		} else {
			total++;
		}

		// Example (0,0) to (3,1): dx 3, dy 1, A -4, B 2, v -1; the steps give (1,0), (2,1), (3,1),
		// so a counting call returns 4.
		if (dx > dy) {
			int A = 2 * (dy - dx);
			int B = 2 * dy;
			int v = B - dx;
			while (x != x1) {
				if (v >= 0) {
					x += stepX;
					y += stepY;
					v += A;
				} else {
					x += stepX;
					v += B;
				}
				if (!countOnly) {
					addPoint(xs, ys, x, y);
				} else {
					total++;
				}
			}
		} else {
			// Steep lines swap roles, stepping y every time and x only when v is non-negative.
			int A = 2 * (dx - dy);
			int B = 2 * dx;
			int v = B - dy;
			while (y != y1) {
				if (v >= 0) {
					x += stepX;
					y += stepY;
					v += A;
				} else {
					y += stepY;
					v += B;
				}
				if (!countOnly) {
					addPoint(xs, ys, x, y);
				} else {
					total++;
				}
			}
		}
		return total;
	}

	/**
	 * Bubble sort, largest first; each pass settles the smallest remaining value at the end, so
	 * the inner range shrinks by one.
	 */
	public static void sortDescending(int[] values) {
		int last = values.length - 1;
		for (int pass = 0; pass < values.length - 1; pass++) {
			for (int j = 0; j < last; j++) {
				if (values[j] < values[j + 1]) {
					int tmp = values[j];
					values[j] = values[j + 1];
					values[j + 1] = tmp;
				}
			}
			last--;
		}
	}

	public static int wrapText(Vector vector, BitmapFont font, String text, int maxWidth) {
		int gap;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\\' && text.charAt(i + 1) == 'n') {
				buffer.append("\n");
				i++;
			} else {
				buffer.append(text.charAt(i));
			}
		}
		text = buffer.toString();
		// Each returned index ends one line's substring and starts the next; -1 ends the loop.
		for (int start = 0; start >= 0 && (gap = findLineBreak(start, text, font, maxWidth)) >= 0; start = gap) {
			String line;
			int lineLength;
			if ((lineLength = (line = text.substring(start, gap)).length()) > 0) {
				vector.addElement(line.replace('\u0093', ' '));
			}
		}
		return vector.size();
	}

	/**
	 * Returns one past the last break that fits in maxWidth, so the break character closes the
	 * current line.
	 */
	private static int findLineBreak(int start, String text, BitmapFont fontIDs, int maxWidth) {
		char next, current;
		int pos = start;
		int length = text.length();
		if (start >= length) {
			return -1;
		}
		int lineStart = start;
		while (true) {
			if (pos < length) {
				if ((current = text.charAt(pos)) > ' ' || current == '\u0093') {
					pos++;
					continue;
				}
				if (pos < length - 1) {
					// A break followed by !, ? or : is stepped over so the mark stays with the
					// word before it.
					if ((next = text.charAt(pos + 1)) == '!' || next == '?' || next == ':') {
						pos += 2;
						continue;
					}
					if (pos > 0) {
						text.charAt(pos - 1);
					}
				}
			}
			// Width from the line start to the current break.
			int width = fontIDs.partialWidth(text, lineStart, pos - lineStart);
			// no break found yet and the first word is already too wide: cut it
			if (start == lineStart && width > maxWidth) {
				// Shortens the word a character at a time until it fits, stepping one further back
				// over a period, comma or 。 so the cut falls before it.
				while (true) {
					pos--;
					if (fontIDs.partialWidth(text, lineStart, pos - lineStart) < maxWidth) {
						break;
					}
					if (pos < 0) {
						return -1;
					}
					if (text.charAt(pos) == '.'
							|| text.charAt(pos) == ','
							|| text.charAt(pos) == '。') {
						pos--;
					}
				}
				start = pos;
				break;
			}
			// Remembers the last break that still fits.
			if (width <= maxWidth) {
				start = pos;
			}
			// Stops at the first overflow, the end of the text or a newline, so a newline always
			// ends a line.
			if (width > maxWidth || pos >= length || text.charAt(pos) == '\n') {
				break;
			}
			pos++;
		}
		if (start < length) {
			start++;
		}
		return start;
	}

	/**
	 * Draws each line centred by the font and returns the Y below the last one; with null graphics
	 * it only measures the total height.
	 */
	public static int drawLines(Graphics graphics, Vector vector, BitmapFont fontIDs, int y) {
		if (vector != null && fontIDs != null) {
			for (int j = 0; j < vector.size(); j++) {
				String line = (String) vector.elementAt(j);
				if (graphics != null) {
					fontIDs.drawString(graphics, line, fontIDs.getCenteredX(line), y);
				}
				y += fontIDs.getHeight();
			}
		}
		return y;
	}

	public static int drawCenteredLines(Graphics graphics, Vector vector, BitmapFont fontIDs, int y, int offsetX, int width) {
		if (vector != null && fontIDs != null) {
			for (int j = 0; j < vector.size(); j++) {
				String line = (String) vector.elementAt(j);
				// Shift binds looser than minus, so this is offsetX + (width - textWidth) / 2:
				// width 100 and text width 40 give offsetX + 30.
				int lineX = offsetX + (width - fontIDs.stringWidth(line) >> 1);
				if (graphics != null) {
					fontIDs.drawString(graphics, line, lineX, y);
				}
				y += fontIDs.getHeight();
			}
		}
		return y;
	}
}
