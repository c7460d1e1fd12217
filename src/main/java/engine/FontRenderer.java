// engine.FontRenderer: renders text with Canvas2D.textPaint into white glyph textures and draws them tinted.
package engine;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

public class FontRenderer {
    final Canvas2D canvas;
    /**
     * Keyed by the exact string; each entry holds a GL texture once it has been bound.
     */
    final HashMap<String, Bitmap> cache = new HashMap<>();
    // GL name of the texture last prepared.
    public int texture;
    // Metrics of the last prepared string: [0] line height (the size drawChar takes), [1] width.
    public final int[] metrics = new int[2];

    public FontRenderer(Canvas2D canvas) {
        this.canvas = canvas;
    }

    // The string in white, in the text font, one line fontHeight high; cached by string.
    Bitmap glyphs(String s) {
        Bitmap b = cache.get(s);
        if (b != null) return b;
        // At 512 entries the whole cache is dropped, each texture freed on the current GL, rather
        // than removing single entries.
        if (cache.size() >= 512) {
            for (Bitmap old : cache.values()) old.free(canvas.gl);
            cache.clear();
        }
        // Copies textPaint so that forcing white leaves the shared paint unchanged; the real
        // colour is applied later by glColor in Canvas2D.
        Paint paint = new Paint(Canvas2D.textPaint);
        paint.setColor(0xFFFFFFFF);
        int w = Math.max(1, (int) Math.ceil(paint.measureText(s)));
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(w, Canvas2D.fontHeight, android.graphics.Bitmap.Config.ARGB_8888);
        // Drawing the baseline at -ascent puts the top of the text at the bitmap's top; the width
        // is rounded up, with at least 1 px for an empty string.
        new Canvas(image).drawText(s, 0, -paint.ascent(), paint);
        cache.put(s, b = new Bitmap(image));
        return b;
    }

    public void prepare(String s) {
        Bitmap b = glyphs(s);
        // texture is 0 until these glyphs have been bound once, because Bitmap gets its GL name
        // only on upload.
        texture = b.texture;
        metrics[0] = b.height;
        metrics[1] = b.width;
    }

    // Draws c with its top-left at (x, y) in colour rgb (0xRRGGBB), size pixels high.
    public void drawChar(char c, float x, float y, int rgb, int size) {
        Bitmap b = glyphs("" + c);
        // Width follows height proportionally: a 10x20 glyph drawn at size 30 is 15 wide.
        canvas.drawGlyphs(b, x, y, (float) b.width * size / b.height, size, rgb);
    }
}
