// engine.Canvas2D: the 2-D renderer; draws images, sheet cells, fills, lines and text with GL10 on the 480x320 screen.
package engine;

import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Canvas2D {
    // Surface size (written by the renderer), the virtual screen and the drawing origin.
    public static int screenWidth = 480, screenHeight = 320, viewHeight = 320, width = 480;
    public static int virtualWidth = 480, virtualHeight = 320, baseWidth = 480, baseHeight = 320;
    /**
     * Added to every vertex by quad and drawLine, and to the scissor box in drawTextBox.
     */
    public static int originX, originY, originLayer;
    public static boolean clipping, initialized, visible, locked, drawing;
    public static int backgroundColor = 0xFF000000;
    // Touch scale (480 / surface width); under drawFlags 0x1000 also the draw scale of images.
    public static float scaleX = 1f, scaleY = 1f;
    public static Paint textPaint, bitmapPaint;
    public static int fontTexture;
    public static boolean textEffectsEnabled = true;
    // Line height of textPaint, from setupViewport; never 0.
    public static int fontHeight = 20;
    public static final int DEFAULT_FONT = 26;
    // Swipe period, a modulus: the screen width.
    public static int period = 480;
    // Layout rectangles handed on to InputState.
    public static int[] regionX, regionY, regionW, regionH;
    public static int[] touchX, touchY, touchWidth, touchHeight;
    public static int[] buttonX, buttonY, buttonW, buttonH;

    /**
     * Current GL; every drawing method below issues its commands on it, so it must be set before
     * any draw.
     */
    public GL10 gl;
    public FontRenderer font;
    public Rect textBounds;
    public ByteBuffer byteBuffer;
    // One quad: 4 corners of x, y and u, v; the renderer makes the direct buffers from their lengths.
    public float[] vertices = new float[8];
    public float[] texCoords = new float[8];
    /**
     * The active buffers are the ones quad, region and drawLine refill on every draw, so only one
     * quad's data is in them at a time.
     */
    public FloatBuffer vertexBuffer, texCoordBuffer, activeVertexBuffer, activeTexCoordBuffer;
    /**
     * Incremented by quad and drawLine; nothing here resets it.
     */
    public int drawCalls;
    /**
     * Bit flags of this canvas; only 0x1000 is tested here, in region.
     */
    public int drawFlags;
    public int[] rectX, rectY, rectW, rectH;
    public int statusMode;
    /**
     * Per-canvas drawing state, starting opaque and untinted, which stays in force until changed.
     */
    int alpha = 255;
    int tint;
    // Surface size from setupViewport, for glScissor.
    static int viewW = 480, viewH = 320;

    public static int rgb(int r, int g, int b) {
        // Packs 0xRRGGBB with no alpha byte; each part is masked to 8 bits, so rgb(300, 0, 0)
        // gives a red of 44.
        return (r & 255) << 16 | (g & 255) << 8 | b & 255;
    }

    public static int textWidth(String s) {
        // Width in textPaint's current font, truncated to whole pixels; textPaint must be set
        // first.
        return (int) textPaint.measureText(s);
    }

    // Maps the virtual screen (top-left origin) onto the whole w x h surface.
    public static void setupViewport(GL10 gl, int w, int h, int virtualW, int virtualH) {
        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are passed as virtualH then 0, which puts y = 0 at the top; the virtual
        // screen fills the whole surface whatever its aspect ratio, so on 960x640 each virtual
        // unit is 2 px.
        gl.glOrthof(0, virtualW, virtualH, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        viewW = w;
        viewH = h;
        width = w;
        if (textPaint != null) {
            Paint.FontMetricsInt m = textPaint.getFontMetricsInt();
            int lineHeight = m.descent - m.ascent;
            // Line height is descent minus ascent (ascent is negative); if that is not positive,
            // the text size, at least 1, is used instead, so glyph bitmaps never have zero height.
            fontHeight = lineHeight > 0 ? lineHeight : Math.max(1, (int) textPaint.getTextSize());
        }
    }

    public static void setRegions(int[] x, int[] y, int[] w, int[] h) {
        regionX = x;
        regionY = y;
        regionW = w;
        regionH = h;
    }

    public static void setTouchRects(int[] x, int[] y, int[] w, int[] h) {
        touchX = x;
        touchY = y;
        touchWidth = w;
        touchHeight = h;
    }

    public void setButtonRegions(int[] x, int[] y, int[] w, int[] h) {
        buttonX = x;
        buttonY = y;
        buttonW = w;
        buttonH = h;
    }

    public void setRects(int[] x, int[] y, int[] w, int[] h) {
        rectX = x;
        rectY = y;
        rectW = w;
        rectH = h;
    }

    public void setStatusMode(int mode) {
        statusMode = mode;
    }

    // Alpha 0..255 of the following draws.
    public void setAlpha(int a) {
        alpha = Math.max(0, Math.min(255, a));
    }

    // Darkens the following draws by a quarter per level; 0 = none.
    public void setTint(int level) {
        tint = level;
    }

    void color(int rgb) {
        // Scales the colour but not the alpha: shade is (1 - tint/4) / 255, so tint 1 draws at 75%
        // brightness, 3 at 25%, and 4 or more draws black.
        float shade = Math.max(0f, 1f - tint / 4f) / 255f;
        gl.glColor4f((rgb >> 16 & 255) * shade, (rgb >> 8 & 255) * shade, (rgb & 255) * shade, alpha / 255f);
    }

    // Puts one quad (x0,y0)-(x1,y1) into the vertex buffer and draws it.
    void quad(float x0, float y0, float x1, float y1, int mode) {
        float[] v = vertices;
        // Corners go top-left, top-right, bottom-left, bottom-right, the order GL_TRIANGLE_STRIP
        // needs to cover the rectangle with two triangles; the origin is added to each.
        v[0] = x0 + originX; v[1] = y0 + originY; v[2] = x1 + originX; v[3] = v[1];
        v[4] = v[0]; v[5] = y1 + originY; v[6] = v[2]; v[7] = v[5];
        activeVertexBuffer.clear();
        // position(0) rewinds after the put so GL reads the vertices from the start.
        activeVertexBuffer.put(v, 0, 8).position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, activeVertexBuffer);
        gl.glDrawArrays(mode, 0, 4);
        drawCalls++;
    }

    // Source rectangle (sx,sy,sw,sh) of b drawn w x h at (x,y) in colour rgb, mirrored if asked.
    void region(Bitmap b, float sx, float sy, float sw, float sh, float x, float y, float w, float h, boolean mirror, int rgb) {
        if (b == null) return;
        // Flag 0x1000 scales only the drawn size, not the position, so the image grows from its
        // top-left corner.
        if ((drawFlags & 0x1000) != 0) {
            w *= scaleX;
            h *= scaleY;
        }
        b.bind(gl);
        // Divides by the padded texture size, not the image size: in a 128-wide texture, sx 50
        // maps to u 0.39.
        float u0 = sx / b.texWidth, u1 = (sx + sw) / b.texWidth;
        float[] t = texCoords;
        // Mirroring swaps the left and right u values, flipping the region within the same screen
        // rectangle.
        t[0] = t[4] = mirror ? u1 : u0;
        t[2] = t[6] = mirror ? u0 : u1;
        t[1] = t[3] = sy / b.texHeight;
        t[5] = t[7] = (sy + sh) / b.texHeight;
        activeTexCoordBuffer.clear();
        activeTexCoordBuffer.put(t, 0, 8).position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, activeTexCoordBuffer);
        color(rgb);
        quad(x, y, x + w, y + h, GL10.GL_TRIANGLE_STRIP);
    }

    // Cell index of a sheet of w x h cells, row-major, drawn at (x,y) scaled by (scX,scY).
    void cell(Bitmap b, int index, int w, int h, int x, int y, float scX, float scY, int transform) {
        if (b == null) return;
        // Columns come from the image width, with at least 1 when a cell is wider than the image.
        // Example: 200 px sheet, 40 px cells, index 7 gives 5 columns, column 2 and row 1, so the
        // source starts at (80, h).
        int cols = Math.max(1, b.width / w);
        // White keeps the texture's own colours, apart from the current tint and alpha.
        region(b, index % cols * w, index / cols * h, w, h, x, y, w * scX, h * scY, transform == 1, 0xFFFFFF);
    }

    void drawGlyphs(Bitmap b, float x, float y, float w, float h, int rgb) {
        region(b, 0, 0, b.width, b.height, x, y, w, h, false, rgb);
    }

    public void drawImage(Bitmap b, int x, int y) {
        if (b != null) region(b, 0, 0, b.width, b.height, x, y, b.width, b.height, false, 0xFFFFFF);
    }

    public void drawRegion(Bitmap b, int sx, int sy, int w, int h, int x, int y) {
        drawRegion(b, sx, sy, w, h, x, y, 0);
    }

    // transform 1 mirrors the region horizontally in place.
    public void drawRegion(Bitmap b, int sx, int sy, int w, int h, int x, int y, int transform) {
        region(b, sx, sy, w, h, x, y, w, h, transform == 1, 0xFFFFFF);
    }

    public void drawTile(Bitmap b, int index, int w, int h, int x, int y, int transform) {
        cell(b, index, w, h, x, y, 1f, 1f, transform);
    }

    public void drawTile(Bitmap b, int index, int w, int h, int x, int y) {
        cell(b, index, w, h, x, y, 1f, 1f, 0);
    }

    // Cell scaled by (scX, scY) from its top-left corner.
    public void drawTileScaled(Bitmap b, int index, int w, int h, int x, int y, int scX, float scY) {
        cell(b, index, w, h, x, y, scX, scY, 0);
    }

    public void drawFrameScaled(Bitmap b, int index, int w, int h, int x, int y, float scX, float scY) {
        cell(b, index, w, h, x, y, scX, scY, 0);
    }

    public void drawImageScaled(Bitmap b, int x, int y, float scX, float scY) {
        if (b != null) region(b, 0, 0, b.width, b.height, x, y, b.width * scX, b.height * scY, false, 0xFFFFFF);
    }

    // Region (sx, 0, w, h) scaled about its centre, so it grows in place.
    public void drawScaled(Bitmap b, int sx, int w, int h, int x, int y, float scX, float scY) {
        float dw = w * scX, dh = h * scY;
        // The source y is always 0, so the region comes from the top edge of the image. Example: w
        // 40 at scX 1.5 is drawn 60 wide from x - 10.
        region(b, sx, 0, w, h, x + (w - dw) / 2, y + (h - dh) / 2, dw, dh, false, 0xFFFFFF);
    }

    // Solid rectangle with corners (left,top)-(right,bottom); when right <= left or bottom <= top, they are width and height.
    public void fillRect(int left, int top, int right, int bottom, int rgb) {
        // The test is on either axis, so both pairs become sizes even if only one is out of order:
        // (10, 20, 5, 8) fills 10..15 by 20..28, and (10, 20, 10, 30) fills 10..20 by 20..50.
        if (right <= left || bottom <= top) {
            right += left;
            bottom += top;
        }
        // Texturing is off only for this flat fill; every other draw expects GL_TEXTURE_2D to be
        // enabled.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        color(rgb);
        quad(left, top, right, bottom, GL10.GL_TRIANGLE_STRIP);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    public void drawLine(int x1, int y1, int x2, int y2, int rgb) {
        gl.glDisable(GL10.GL_TEXTURE_2D);
        color(rgb);
        float[] v = vertices;
        // The half-pixel offset puts the line on pixel centres; only the first four floats of
        // vertices are used.
        v[0] = x1 + originX + 0.5f; v[1] = y1 + originY + 0.5f; v[2] = x2 + originX + 0.5f; v[3] = y2 + originY + 0.5f;
        activeVertexBuffer.clear();
        activeVertexBuffer.put(v, 0, 4).position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, activeVertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        drawCalls++;
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    // Text with its top-left at (x,y) in rgb, outlined 1 px in outlineRgb.
    public void drawString(String s, int x, int y, int rgb, int outlineRgb) {
        Bitmap b = font.glyphs(s);
        // The white glyph texture is drawn eight times, shifted one pixel in each direction in
        // outlineRgb, then once on top in rgb: nine quads per string.
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++)
                if (dx != 0 || dy != 0) drawGlyphs(b, x + dx, y + dy, b.width, b.height, outlineRgb);
        drawGlyphs(b, x, y, b.width, b.height, rgb);
    }

    // Breaks text into lines of at most maxWidth px; '\n', %N and %Q break, other %codes are dropped.
    static ArrayList<String> wrap(String text, int maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        float w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The character after % is always consumed, and %C also consumes the next one; only %N
            // and %Q turn into a line break. A lone % at the very end is kept as text.
            if (c == '%' && i + 1 < text.length()) {
                char code = text.charAt(++i);
                if (code == 'C') i++;
                if (code != 'N' && code != 'Q') continue;
                c = '\n';
            }
            if (c == '\ufeff' || c == '\r') continue;
            float cw = c == '\n' ? 0 : textPaint.measureText(String.valueOf(c));
            // A line breaks before the character that would pass maxWidth, but a line is never
            // left empty, so a character wider than maxWidth gets a line of its own; widths are
            // measured one character at a time.
            if (c == '\n' || line.length() > 0 && w + cw > maxWidth) {
                lines.add(line.toString());
                line.setLength(0);
                w = 0;
                // The newline itself is not stored, and two newlines in a row produce an empty
                // line.
                if (c == '\n') continue;
            }
            line.append(c);
            w += cw;
        }
        // Text after the last break is kept; empty text gives no lines at all.
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    // Text wrapped to the box of width w and height h centred on cx from top, scrolled by scrollY
    // (lines start at top + scrollY) and clipped to the box. align 1 centres the lines, 0 left, 2 right.
    // Returns how many lines are not yet scrolled out above the box top (0 once all are gone).
    public int drawTextBox(String text, int lineHeight, int cx, int top, int w, int h, int scrollY, int rgb, int align) {
        ArrayList<String> lines = wrap(text, w);
        int left = cx - w / 2;
        gl.glEnable(GL10.GL_SCISSOR_TEST);
        // glScissor counts surface pixels from the bottom-left, so the box is scaled and y is
        // flipped. Example: on 960x640, top 100 and h 50 give scissor y 640 - 150 * 2 = 340.
        gl.glScissor((left + originX) * viewW / virtualWidth, viewH - (top + h + originY) * viewH / virtualHeight,
                w * viewW / virtualWidth, h * viewH / virtualHeight);
        int remaining = 0;
        for (int i = 0; i < lines.size(); i++) {
            int y = top + scrollY + i * lineHeight;
            // Lines entirely above the box are neither drawn nor counted; lines below it are
            // counted but not drawn, so the result reaches 0 only once the last line has scrolled
            // past the top.
            if (y + lineHeight <= top) continue;
            remaining++;
            if (y >= top + h) continue;
            Bitmap b = font.glyphs(lines.get(i));
            // Any align other than 1 or 2 is left-aligned.
            int x = align == 1 ? cx - b.width / 2 : align == 2 ? left + w - b.width : left;
            drawGlyphs(b, x, y, b.width, b.height, rgb);
        }
        gl.glDisable(GL10.GL_SCISSOR_TEST);
        return remaining;
    }

    // Text wrapped to maxWidth px from (x,y), lineHeight apart, at most maxLines lines, above areaH.
    public void drawWrappedText(String text, int lineHeight, int maxWidth, int maxLines, int areaH, int x, int y, int rgb, int outlineRgb) {
        ArrayList<String> lines = wrap(text, maxWidth);
        // Stops at maxLines or at the first line whose bottom would pass areaH.
        for (int i = 0; i < lines.size() && i < maxLines && y + lineHeight <= areaH; i++, y += lineHeight)
            drawString(lines.get(i), x, y, rgb, outlineRgb);
    }
}
