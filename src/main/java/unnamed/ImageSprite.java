/*
 * Wraps one resource image as a Drawable, caching its width and height at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite implements Drawable {
	private Image image;
	private int width, height;

	public ImageSprite(int id) {
		this.image = Resources.getImage(id);
		updateSize();
	}

	private void updateSize() {
		// A null image leaves both sizes at 0.
		if (image != null) {
			width = image.getWidth();
			height = image.getHeight();
		}
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final void draw(Graphics graphics, int x, int y) {
		ScreenUtil.drawImage(graphics, image, x, y, 0);
	}
}
