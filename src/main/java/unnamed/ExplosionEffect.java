/*
 * Animates a burst of particles that all use one image. start picks a random origin in the upper
 * part of the screen and a random offset for each particle. Each draw call then renders every
 * particle at its position for the current frame and advances the frame; once lifeFrames is
 * reached, finished turns true and drawing stops.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExplosionEffect {
    private int gravity;
    private int particleCount;
    public boolean finished = true;
    private int originX;
    private int originY;
    private int frame;
    private int lifeFrames;
    private int[] offsetsX;
    private int[] offsetsY;

    public ExplosionEffect(int gravity) {
        this.gravity = gravity;
    }

    public final void start(int spread, int count, int life) {
        this.particleCount = count;
        this.lifeFrames = life;
        this.offsetsX = new int[this.particleCount];
        this.offsetsY = new int[this.particleCount];
        this.originX = Util.randomInRange(0, ScreenUtil.getWidth() / 2) + ScreenUtil.getWidth() / 4;
        this.originY = Util.randomInRange(ScreenUtil.getHeight() >> 4, ScreenUtil.getHeight() >> 2);
        for (int i = 0; i < this.particleCount; i++) {
            this.offsetsX[i] = Util.randomInRange(0, spread) - spread / 2;
            // Vertical offsets lean upward on screen; with spread 80 each one is randomInRange(0,
            // 70) minus 10.
            this.offsetsY[i] = Util.randomInRange(0, spread * 7 / 8) - spread / 8;
        }
        this.frame = 0;
        this.finished = false;
    }

    // Particle positions use 10-bit fixed point; the second half of the life adds trailing copies.
    public final void draw(Graphics g, Image img) {
        if (!this.finished) {
            if (this.frame < this.lifeFrames) {
                for (int i = 0; i < this.particleCount; i++) {
                    // t is the frame count over 100 in 10-bit fixed point, so frame 50 gives t =
                    // 512 and an x offset of 40 moves 20 pixels.
                    int t = (this.frame << 10) / 100;
                    int xx = (this.offsetsX[i] * t) >> 10;
                    // The gravity*t*t/2^20 term pulls particles down over time; the on-screen y is
                    // originY minus yy, so a positive yy draws higher.
                    int yy = ((this.offsetsY[i] * t) >> 10) - ((((this.gravity * t) * t) >> 10) >> 10);
                    ScreenUtil.drawImage(g, img, this.originX + xx, this.originY - yy, 0);
                    if (this.frame >= this.lifeFrames / 2) {
                        for (int k = 0; k < 3; k++) {
                            // Trailing copies replay the motion at twice the time elapsed since
                            // mid-life, plus k; with life 40 and frame 30 the times are 20, 21 and
                            // 22, giving t = 204, 215 and 225.
                            t = (((this.frame - this.lifeFrames / 2) << 1) + k << 10) / 100;
                            xx = (this.offsetsX[i] * t) >> 10;
                            yy = ((this.offsetsY[i] * t) >> 10) - ((((this.gravity * t) * t) >> 10) >> 10);
                            ScreenUtil.drawImage(g, img, this.originX + xx, this.originY - yy, 0);
                        }
                    }
                }
                this.frame++;
            } else {
                this.finished = true;
            }
        }
    }
}
