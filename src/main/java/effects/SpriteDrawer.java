// Draws an image that pulses after a press: scaled by base + phase * step about its centre.
package effects;

import engine.Bitmap;
import engine.Canvas2D;

public final class SpriteDrawer {

    public static void drawPulse(int phase, float step, float base, Canvas2D c, Bitmap img, int x, int y) {
        if (img == null) return;
        float s = base + phase * step;
        int w = img.getWidth(), h = img.getHeight();
        // Centring offset: a 40 px wide image at scale 1.5 is drawn 60 wide starting at x - 10, so
        // its centre stays put; a null image draws nothing.
        c.drawImageScaled(img, x + (int) (w - w * s) / 2, y + (int) (h - h * s) / 2, s, s);
    }
}
