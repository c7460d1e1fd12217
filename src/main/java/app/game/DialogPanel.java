/*
 * Draws a static multi-line message inside a frame of 24-pixel tiles. setMessage stores the lines
 * and sizes the box from the widest line and the font height. draw, called each frame, paints the
 * corners, edges, interior, an optional marker and the text, each chosen by bits in flags. With
 * bit 2 set, draw counts hideTimer down and then calls clear, after which it returns at once until
 * a new message is set. renderer and spriteBank must be assigned before draw runs.
 */
package app.game;

import engine.Bitmap;
import engine.Canvas2D;

public final class DialogPanel {
    public Canvas2D renderer;
    public SpriteCache spriteBank;
    public int flags = 0;
    public int padX = 0;
    public int padY = 0;
    public int x = 0;
    public int y = 0;
    public int textColor = 0;
    public int shadowColor = 0;
    public int columns = 0;
    public int rows = 0;
    public int boxWidth = 0;
    public int boxHeight = 0;
    public int lineCount = 0;
    public int hideTimer = 0;
    public String[] lines = null;
    public String[] lineBuffer = new String[4];

    public final void clear() {
        if (lines == null) return;
        for (int i = 0; i < lines.length; i++) {
            // lines is the very array passed to setMessage, not a copy, so this also empties the
            // caller's array.
            lines[i] = null;
        }
        lines = null;
        lineCount = 0;
        lineBuffer[0] = null;
        lineBuffer[1] = null;
        lineBuffer[2] = null;
        lineBuffer[3] = null;
    }


    /**
     * Sets the text and the box around it: columns fit the widest line plus the two frame
     * columns, rows the lines plus the two frame rows, 24 px each.
     */
    public final void setMessage(String[] text, int padX, int padY, int x, int y, int textColor, int shadowColor, int flags, int hideTimer) {
        lines = text;
        lineCount = text.length;
        int widest = 0;
        for (int i = 0; i < lineCount; i++) {
            widest = Math.max(widest, Canvas2D.textWidth(text[i]));
        }
        // A widest line of 100 px gives 100 / 24 = 4, so 6 columns and a 144 px box. Three lines
        // at a 20 px font give 60 / 24 = 2, so 4 rows and 96 px.
        columns = widest / 24 + 2;
        rows = lineCount * Canvas2D.fontHeight / 24 + 2;
        boxWidth = columns * 24;
        boxHeight = rows * 24;
        this.padX = padX;
        this.padY = padY;
        this.x = x;
        this.y = y;
        this.textColor = textColor;
        this.shadowColor = shadowColor;
        this.flags = flags;
        this.hideTimer = hideTimer;
    }

    // Drawing

    public final void draw() {
        if (lineCount <= 0) return;
        if (lines == null) return;
        int x1 = x;
        int y1 = y;
        int columns = this.columns;
        int rows = this.rows;
        Bitmap currentTileSprite;

        // Bit 3 picks sprite 87 and a solid interior fill. Bit 7 overrides the sprite with image
        // 0, and together with bit 3 it makes that fill colour 0 instead of white.
        if ((flags & (1 << 3)) != 0) {
            currentTileSprite = spriteBank.getImage(87);
        } else {
            currentTileSprite = spriteBank.getImage(18);
        }
        if ((flags & (1 << 7)) != 0) {
            currentTileSprite = spriteBank.getImage(0);
        }

        Bitmap cornerSprite = spriteBank.getImage(86);

        final int x2 = x1 + 24 * (columns - 1);
        final int y2 = y1 + 24 * (rows - 1);
        final int tileSize = 24;

        // Tile indices in the frame sprite follow where they are drawn: 0 and 2 are the top
        // corners, 5 and 7 the bottom corners, 1 and 6 the top and bottom edges, 3 and 4 the
        // sides, and 43 the interior.
        renderer.drawTileScaled(currentTileSprite, 0, tileSize, tileSize, x1, y1, 1, 1.1f);
        renderer.drawTileScaled(currentTileSprite, 2, tileSize, tileSize, x2, y1, 1, 1.1f);

        renderer.drawTileScaled(currentTileSprite, 5, tileSize, tileSize, x1, y2, 1, 1.1f);
        renderer.drawTileScaled(currentTileSprite, 7, tileSize, tileSize, x2, y2, 1, 1.1f);

        int innerX = x1 + tileSize;
        int xp = innerX;
        for (int i = 1; i < columns - 1; i++) {
            renderer.drawTileScaled(currentTileSprite, 1, tileSize, tileSize, xp, y1, 1, 1.1f);
            renderer.drawTileScaled(currentTileSprite, 6, tileSize, tileSize, xp, y2, 1, 1.1f);
            xp += tileSize;
        }

        // marker below the box: left, centered or right
        if ((flags & (1 << 6)) != 0) {
            renderer.drawTileScaled(cornerSprite, 24, 24, 24, innerX + padX, y2 + padY + 10, 1, 1.1f);
        } else if ((flags & (1 << 4)) != 0) {
            int w = columns;
            if (w >= 2) w -= 2;
            // Bit 4 centers the marker over the inner columns: 6 columns leave 4, so the marker
            // sits 48 px right of x1 plus padX.
            renderer.drawTileScaled(cornerSprite, 24, 24, 24, w / 2 * 24 + x1 + padX, y2 + padY + 10, 1, 1.1f);
        } else if ((flags & (1 << 5)) != 0) {
            // After the edge loop xp equals x2, the last column, so this places the marker 68 px
            // left of it.
            xp -= 68;
            renderer.drawRegion(cornerSprite, 24, 0, 24, 24, xp + padX, y2 + padY + 10);
        }

        int innerY = y1 + tileSize;
        int yp = innerY;
        for (int i = 1; i < rows - 1; i++) {
            renderer.drawTileScaled(currentTileSprite, 3, tileSize, tileSize, x1, yp, 1, 1.1f);
            renderer.drawTileScaled(currentTileSprite, 4, tileSize, tileSize, x2, yp, 1, 1.1f);
            yp += tileSize;
        }

        if ((flags & 0x08) != 0) {
            if ((flags & (1 << 7)) != 0) {
                renderer.fillRect(innerX, innerY, x2, y2, 0);
            } else {
                renderer.fillRect(innerX, innerY, x2, y2, Canvas2D.rgb(255, 255, 255));
            }
        } else {
            for (int i = 1; i < rows - 1; i++) {
                xp = innerX;
                for (int k = 1; k < columns - 1; k++) {
                    renderer.drawTileScaled(currentTileSprite, 5 * 8 + 3, tileSize, tileSize, xp, innerY, 1, 1.1f);
                    xp += tileSize;
                }
                innerY += tileSize;
            }
        }

        if ((flags & 0x02) != 0) {
            for (int i = 0; i < lineCount; i++) {

                String s = lines[i];
                // Bit 1 centers each line horizontally in boxWidth. The first line is centered
                // vertically for one line's height, and later lines follow below it.
                renderer.drawString(s, x1 + ((boxWidth - Canvas2D.textWidth(s)) >> 1),
                        y1 + ((boxHeight - Canvas2D.fontHeight) >> 1),
                        this.textColor, this.shadowColor);
                y1 += Canvas2D.fontHeight;
            }
        } else {
            x1 += 10;
            for (int i = 0; i < lineCount; i++) {
                String s = lines[i];
                renderer.drawString(s, x1, y1, this.textColor, this.shadowColor);
                y1 += Canvas2D.fontHeight;
            }

        }

        if ((flags & (1 << 2)) != 0) {
            // The timer drops by one per draw and clears on the draw that finds 0, so hideTimer 2
            // shows the text for three draws.
            if (hideTimer == 0) clear();
            else hideTimer--;
        }
    }

    public DialogPanel() {

    }


}
