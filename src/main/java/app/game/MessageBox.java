/*
 * Shows game messages loaded from msgN.bin assets, revealing them character by character inside a
 * tiled box. getText reads one entry through a file's offset table. setMessage loads that entry
 * and resets the reveal state. advanceText, called once per frame, redraws the current page,
 * reveals more characters, handles % codes for pauses, line breaks, colors and a title, and grows
 * the box. Progress lives in bits of flags: the code sets the page-full, end and finished bits,
 * while bit 27, which none of these methods set, moves to the next page or closes the text.
 */
package app.game;

import android.content.res.AssetManager;

import java.io.InputStream;

import engine.Bitmap;
import engine.Canvas2D;
import engine.FontRenderer;
import engine.FrameTimer;
import engine.InputState;

public final class MessageBox {

    public static FrameTimer timer = null;

    public static InputState reader = null;

    /**
     * Scratch buffer for collecting a %T title. It is static, so every instance writes into the
     * same one.
     */
    public static StringBuffer textBuffer = new StringBuffer();

    public static Canvas2D renderer = null;

    // Text colors, selected with %C<digit> and %T<digit>
    public static int[] palette = new int[]{
            0x00FFFFFF,
            0x00000000,
            0x00FF0000,
            0x0000FF00,
            0x000000FF,
            0x00FFFF00,
            0x00FFFFFF,
            0x00FFFFFF,
            0x00FFFFFF,
            0x00000000
    };

    // Shadow/outline colors matching the palette entries
    public static int[] outlinePalette = new int[]{
            0x00000000,
            0x00000000,
            0x00000000,
            0x00000000,
            0x00000000,
            0x00000000,
            0x00FF0000,
            0x0000FF00,
            0x000000FF,
            0x00000000
    };

    public static SpriteCache sprites = null;

    // ================
    // Member variables
    // ================
    public long autoAdvanceDelay = 0;
    public long pageStartTime = 0;
    public long nowTime = 0;
    /**
     * Frames left before the next character appears. It is reloaded from pauseTime after each
     * reveal and left as it is by setMessage.
     */
    public int revealCountdown = 0;
    public int pauseTime = 0;
    public String text = null;
    public String title = null;
    public String defaultTitle = null;
    public int flags = 0;
    public int style = 0;
    public int fillColor = 0;
    public int shadowColor = 0;
    public short offsetX = 0;
    public short offsetY = 0;
    public short width = 0;
    public short height = 0;
    public int columns = 0;
    public int rows = 0;
    public int maxColumns = 0;
    public int originX = 0;
    public int originY = 0;
    public int lineSpace = 0;
    public int pageStart = 0;
    /**
     * Index up to which characters are already revealed and redraw without waiting. After a page
     * break or pause it also holds where the next page starts.
     */
    public int processedLength = 0;
    public int titleColor = 0;
    public int titleColumns = 0;
    public int textWidth = 0;
    public int neededColumns = 0;
    public boolean showBox = false;
    public int boxDecoration = 0;

    /**
     * Draws a fixed three-row frame with rows at y 124, 148 and 172, using sprite 87 and a white
     * middle. It sets scaleX 1, scaleY 1.1 and draw flag 0x1000 for the tiles. It then resets
     * drawFlags to 0, which clears every flag, not just 0x1000, and leaves scaleX and scaleY as
     * set.
     */
    public static void drawFrame(int x, int columns) {
        sprites.getImage(86);
        sprites.getImage(85);
        Bitmap frameSprite = sprites.getImage(87);
        if (frameSprite == null) return;

        final int y = 124;
        final int middleY = 148;
        final int bottomY = 172;
        final int x1 = x;
        final int x2 = x + 24 * (columns - 1);
        final int tileSize = 24;

        renderer.scaleX = 1.0f;
        renderer.scaleY = 1.1f;

        renderer.drawFlags |= 0x1000;

        renderer.drawTile(frameSprite, 0, tileSize, tileSize, x1, y, 0);
        renderer.drawTile(frameSprite, 2, tileSize, tileSize, x2, y, 0);

        renderer.drawTile(frameSprite, 5, tileSize, tileSize, x1, bottomY, 0);
        renderer.drawTile(frameSprite, 7, tileSize, tileSize, x2, bottomY, 0);

        int xx = x1 + tileSize;
        for (int xp = 1; xp < columns - 1; xp++) {
            renderer.drawTile(frameSprite, 1, tileSize, tileSize, xx, y, 0);
            renderer.drawTile(frameSprite, 6, tileSize, tileSize, xx, bottomY, 0);
            xx += tileSize;
        }
        xx = middleY;
        for (int yp = 1; yp < 2; yp++) {
            renderer.drawTile(frameSprite, 3, tileSize, tileSize, x1, xx, 0);
            renderer.drawTile(frameSprite, 4, tileSize, tileSize, x2, xx, 0);
            xx += tileSize;
        }

        for (int yp = 1; yp < 2; yp++) {
            for (int xp = 1; xp < columns - 1; xp++) {
                renderer.fillRect(x1 + tileSize, middleY, x2, bottomY,
                        Canvas2D.rgb(255, 255, 255));
            }
        }

        renderer.drawFlags = 0;
    }

    /**
     * Loads a text from the message files
     *
     * @param messageId Text No. to load from file.
     * @return loaded text as (formatted) string
     */
    public static String getText(int messageId) {
        // A message file starts with a 2-byte entry count, then that many 2-byte offsets, then the
        // string bytes. The offsets count from the end of the table.
        byte[] buffer = new byte[2];
        try {
            AssetManager assetManager = GameRenderer.instance.getAssets();
            // the upper bits select the file, the low 8 bits the entry in it
            int fileNo = (messageId >> 8) + 1;
            // For example, messageId 0x0203 opens msg3.bin and reads entry 3.
            InputStream ins = assetManager.open("msg" + fileNo + ".bin");

            int len = 2;
            int filled = 0;
            // read may return fewer bytes than asked, so this loops until the buffer is full, the
            // stream ends or a read throws.
            for (; ; ) {
                try {
                    int n = ins.read(buffer, filled, len - filled);
                    filled += n;
                    if (n == -1 || filled >= len) break;
                } catch (Exception ignore) {
                    break;
                }
            }
            short offsetCount = InputState.readShort(0, buffer);
            int[] offsets = new int[offsetCount]; // Begin pointers for strings
            int tableLength = offsetCount * 2;
            byte[] table = new byte[tableLength];
            filled = 0;
            for (; ; ) {
                try {
                    int n = ins.read(table, filled, tableLength - filled);
                    filled += n;
                    if (n == -1 || filled >= tableLength) break;
                } catch (Exception ignore) {
                    break;
                }
            }

            for (int n = 0; n < offsetCount; n++) {
                offsets[n] = InputState.readShort(n * 2, table);
            }
            ins.close();
            // The stream is reopened so that skip counts from the start of the file.
            ins = GameRenderer.instance.getAssets().open("msg" + fileNo + ".bin");

            int entry = messageId & 255;
            // Example: 4 offsets make an 8-byte table, so entry 1 starts at 2 + 8 + offsets[1].
            long skip = (short) (tableLength + 2) + offsets[entry];
            try {
                do {
                    // skip can move less than asked, so the remainder is retried until nothing is
                    // left.
                    long skipped = ins.skip(skip);
                    if (skipped >= skip) break;
                    skip -= skipped;
                }
                while (skip > 0);
            } catch (Exception ignore) {
            }

            // An entry ends where the next one begins, so the last offset only marks an end and
            // the highest readable entry is offsetCount - 2. A higher entry throws here, and the
            // outer catch returns null.
            len = offsets[entry + 1] - offsets[entry];
            if (len <= 0) // empty entry
            {
                ins.close();
                return null;
            }
            buffer = new byte[len];
            filled = 0;
            for (; ; ) {
                try {
                    int n = ins.read(buffer, filled, len - filled);
                    filled += n;
                    if (n == -1 || filled >= len) {
                        break;
                    }
                } catch (Exception ignore) {
                    break;
                }
            }
            ins.close();
            return InputState.decodeString(buffer);
        } catch (Exception ignore) {
        }
        // Any exception, such as a missing file, ends here and yields null, which setMessage
        // treats as nothing to show.
        return null;
    }


    /**
     * Loads a message and resets the box for a fresh reveal. If loading fails, text stays null and
     * draw() shows nothing. A boxKind above 0 turns on the tile box and also selects its decoration
     * in drawBox.
     */
    public final void setMessage(int messageId, int x, int y, int w, int h, int boxKind) {
        int col;
        title = null;
        text = null;
        text = getText(messageId);
        if (text == null) return;

        // 24 sets bits 3 and 4 and clears every other bit, including 24. A box that finished its
        // last message therefore draws again.
        flags = 24;
        style = 1;
        lineSpace = Canvas2D.fontHeight + 1;

        width = (short) w;
        height = (short) h;
        textWidth = Canvas2D.textWidth(text);
        // Example: 100 px of text gives 100 / 24 + 2 = 6 needed columns. With w 200, 200 % 24 = 8,
        // so the box gets 7.
        col = Canvas2D.textWidth(text) / 24 + 2;

        neededColumns = col;
        if ((w % 24) != 0)
            col++;
        // Rows round h up to whole tiles: h 72 gives 3 and h 80 gives 4.
        int rowCount = h / 24;
        if ((h % 24) != 0)
            rowCount++;
        columns = col;
        rows = rowCount;
        // maxColumns keeps the full width. Because flags was just set to 24, bit 4 falls in 0x70,
        // so columns always starts at 0 and advanceText widens it.
        maxColumns = columns;

        // columns grow step by step while drawing
        if ((flags & 0x70) != 0) columns = 0;

        autoAdvanceDelay = 0L;
        pageStartTime = FrameTimer.currentTime;
        nowTime = FrameTimer.currentTime;


        originX = x;
        originY = y;


        if (fillColor == 0 && shadowColor == 0) {
            fillColor = palette[1];
            shadowColor = outlinePalette[0];
        }
        if (offsetX == 0 && offsetY == 0) {
            offsetX = 0;
            offsetY = 0;
        }

        // The reveal restarts at the first character, while revealCountdown and pauseTime keep
        // their values.
        pageStart = 0;
        processedLength = 0;

        // A boxKind of 0 or below clears only showBox and leaves boxDecoration as it was.
        if (boxKind <= 0) {
            showBox = false;
            return;
        }
        boxDecoration = boxKind;
        showBox = true;

    }

    /**
     * @param x       Upper left corner X coordinate
     * @param y       Upper left corner Y coordinate
     * @param columns Width in columns
     * @param rows    Height in rows
     */
    public final void drawBox(int x, int y, int columns, int rows) {
        Bitmap cornerSprite = sprites.getImage(86);
        Bitmap gradient_image = sprites.getImage(85);
        Bitmap frameSprite = sprites.getImage(87);
        if (frameSprite == null) return;

        int y1 = y, y2 = y1 + 24 * (rows - 1);
        int x1 = x, x2 = x1 + 24 * (columns - 1);
        int tileSize = 24;


        renderer.drawTile(frameSprite, 0, tileSize, tileSize, x1, y1, 0);
        renderer.drawTile(frameSprite, 2, tileSize, tileSize, x2, y1, 0);

        renderer.drawTile(frameSprite, 5, tileSize, tileSize, x1, y2, 0);
        renderer.drawTile(frameSprite, 7, tileSize, tileSize, x2, y2, 0);

        int xx = x1 + 24;
        for (int xp = 1; xp < columns - 1; xp++) {
            renderer.drawTile(frameSprite, 1, tileSize, tileSize, xx, y1, 0);
            renderer.drawTile(frameSprite, 6, tileSize, tileSize, xx, y2, 0);
            xx += 24;
        }
        xx = y1 + 24;
        for (int yp = 1; yp < rows - 1; yp++) {
            renderer.drawTile(frameSprite, 3, tileSize, tileSize, x1, xx, 0);
            renderer.drawTile(frameSprite, 4, tileSize, tileSize, x2, xx, 0);
            xx += 24;
        }


        for (int yp = 1; yp < rows - 1; yp++) {
            for (int xp = 1; xp < columns - 1; xp++) {
                renderer.fillRect(x1 + tileSize, y1 + tileSize, x2, y2,
                        Canvas2D.rgb(255, 255, 255));
            }
        }

        // boxDecoration is the boxKind given to setMessage. A value of 1 adds sprite 86 once the box is
        // 4 columns wide; any other value adds sprite 85 from 12 columns.
        if (boxDecoration == 1) {
            // this.columns is the box's current width as grown by advanceText, not the columns
            // argument, so the decoration appears only once the growing box is wide enough. For
            // the title-box call it is still the main box's width.
            if (this.columns >= 4) {
                renderer.drawRegion(cornerSprite,
                        0,
                        0, 24, 24, originX + 24, originY + 60);
            }
        }

        if (boxDecoration != 1) {
            if (this.columns >= 12) {
                // The image is placed from the x and y arguments, unlike kind 1, so the title-box
                // call in advanceText draws it a second time relative to the title box.
                renderer.drawImage(gradient_image,
                        x + 126,
                        y + 36);
            }
        }
    }

    /**
     * Advances progress and draws current text to screen
     */
    public final void advanceText() {
        // Each call redraws the page from pageStart up to the next wait point. Bits read
        // here: 1 and 2 center, 17 shows all at once, 24 stops drawing, 25 marks the end found, 26
        // marks a paused or full page, and 28 marks finished. Bit 27 moves past a pause or closes
        // finished text, and bit 21 keeps finished text.
        int x, y;
        char c;

        // Bit 24 is set when finished text is closed, and setMessage clears it.
        if ((flags & (1 << 24)) != 0) // Stop processing text
        {
            return;
        }
        String text = this.text;
        if (text == null) return;

        // Setup initial state per advancement
        int fillColor = this.fillColor;
        // Colors restart from the fields on each call. A %C code therefore changes only the rest
        // of the current pass, and one used on an earlier page is not carried into later pages.
        int shadowColor = this.shadowColor;
        int current = pageStart;
        int drawX = originX;
        int drawY = originY;
        if ((flags & (1 << 1)) != 0) drawX = (Canvas2D.screenWidth - (drawX + width)) >> 1;
        // Centering example: with screen width 480, originX 40 and width 320, drawX = (480 - 360)
        // / 2 = 60.
        if ((flags & (1 << 2)) != 0) drawY = (Canvas2D.screenHeight - (drawY + height)) >> 1;

        if ((flags & (1 << 17)) != 0) {
            columns = maxColumns;
        }

        // setMessage's bit 4 lands here: columns grow by 2 per call up to maxColumns, so with a
        // maximum of 7 they go 2, 4, 6, 7.
        if ((flags & 0x30) != 0) {
            columns += 2;
            if (columns >= maxColumns) columns = maxColumns;
        }
        if ((flags & 0x40) != 0) {
            columns += 2;
            if (columns >= maxColumns) columns = maxColumns;
            // Bit 6 also centers the growing box on screen: 6 columns on a 480 px screen give (480
            // - 144) / 2 = 168.
            drawX = (Canvas2D.screenWidth - (columns * 24)) >> 1;
        }
        if ((flags & 0x20) != 0) {
            // Bit 5 shifts the box right by its missing columns, so its right edge stays put and
            // it widens leftward.
            drawX += (maxColumns - columns) * 24;
        }
        int offsetX = this.offsetX;
        int offsetY = this.offsetY;
        x = drawX + offsetX;
        y = drawY + offsetY;


        int width = this.width;
        int height = this.height;
        int lineHeight = this.lineSpace;
        // Text wraps before maxWidth, which leaves offsetX free on both sides, and a new line
        // needs room above maxHeight.
        int maxWidth = drawX + width - (offsetX << 1);
        int maxHeight = drawY + height - offsetY;

        nowTime = FrameTimer.currentTime;

        // Show text box
        if (showBox) {
            // With the box on, lines start so the whole text is centered in neededColumns tiles:
            // 144 px for 100 px of text puts x at originX + 22. This uses originX, not drawX, and
            // adds no offsetX.
            x = originX + (((neededColumns * 24) - textWidth) >> 1);
            drawBox(drawX, drawY, columns, rows);
        }

        // Output from the text to the screen, a few characters per refresh
        char[] chars = text.toCharArray();
        int lengthText = text.length();

        // Each pass handles one character or one % code. The loop ends when a character must wait,
        // the page fills, a %P pause is met or the end is handled.
        revealLoop:
        while (true) { // Output one chr, or a sequence of chr
            // Each character past processedLength waits until revealCountdown counts down to 0.
            // pauseTime 3 reveals one character every two frames and 2 reveals one per frame. With
            // 0 or 1 the whole page appears in one call, and bit 17 zeroes the counter so nothing
            // waits.
            if (current > processedLength) {
                // Characters up to processedLength were revealed in earlier calls and redraw every
                // frame without this wait.
                if ((flags & (1 << 17)) != 0) revealCountdown = 0;
                if (--revealCountdown > 0) break revealLoop;
                revealCountdown = pauseTime;
                processedLength = current;
            }


            // Bit 26 clears bit 17, so the next page reveals gradually again even if the previous
            // one appeared at once.
            if ((flags & (1 << 26)) != 0) {
                flags &= ~(1 << 17);
                if ((flags & (1 << 27)) != 0) {
                    // continue with the next page
                    current = processedLength;
                    // processedLength was left just past the %P or at the first character that did
                    // not fit, so the new page starts there at the box's top left.
                    pageStart = current;
                    x = offsetX + drawX;
                    y = offsetY + drawY;
                    pageStartTime = nowTime;
                    flags &= ~(1 << 26);
                    flags &= ~(1 << 27);
                }
            }

            if ((flags & (1 << 25)) != 0) // End of text reached
            {
                // Rewinds to the page start with bits 28 and 17 set, so the next call redraws the
                // final page at once and then waits for bit 27.
                processedLength = pageStart;
                flags = (flags & ~(1 << 25)) | (1 << 28) | (1 << 17);
                break;
            }


            if ((flags & (1 << 28)) != 0) {
                flags |= (1 << 17);
                // Bit 21 keeps finished text on screen: while it is set, bit 27 is ignored here
                // and the last page keeps redrawing.
                if ((flags & (1 << 27)) != 0 && ((flags & (1 << 21)) == 0)) {
                    this.text = null;
                    title = null;
                    pageStartTime = nowTime;
                    // Setting bit 24 makes later calls return at once until setMessage runs again.
                    flags = (flags | (1 << 24))
                            & ~(1 << 28) & ~(1 << 27) & ~(1 << 25) & ~(1 << 17);
                    break revealLoop;
                }
            }

            // Reading past the end yields '\0', which ends the text, and a '\0' inside the string
            // ends it there too.
            if (current < lengthText) c = chars[current];
            else c = '\0';

            if (c == '\0') {
                flags |= (1 << 25);
                continue revealLoop;
            }
            // Tabs, backspaces and byte-order marks are skipped without drawing or moving x.
            if (c == '\t' || c == '\b' || c == '\ufeff') {
                current++;
                continue revealLoop;
            }
            if (c == '%') {
                // Zeroing the countdown lets the character after a code appear without waiting.
                revealCountdown = 0;
                int codePos = current + 1;
                if (codePos >= lengthText) break revealLoop;
                c = chars[codePos];
                if (c == 'P') { // pause
                    if ((flags & (1 << 26)) == 0) {
                        // processedLength points past '%P', so the next page begins after it. The
                        // bit 26 check keeps redraws from moving it.
                        processedLength = current + 2;
                        flags |= (1 << 26);
                    }
                    break revealLoop;
                }
                if (c == 'N' || c == 'Q') { // new line
                    x = offsetX + drawX;
                    y += lineHeight;
                    current += 2;
                    if (y >= maxHeight - lineHeight) {
                        processedLength = current;
                        flags |= (1 << 26);
                        break revealLoop;
                    }
                    continue revealLoop;
                }
                if (c == 'C') {
                    // %C<digit> font color
                    int colorPos = current + 2;
                    if (colorPos >= lengthText) break revealLoop;
                    c = chars[colorPos];
                    // The digit after %C indexes the ten-entry tables directly: '3' gives 51 - 48
                    // = 3.
                    fillColor = palette[(int) c - 48];
                    shadowColor
                            = outlinePalette[(int) c - 48];
                    current += 3;
                    continue revealLoop;
                }
                if (c == 'T') {
                    // %T<digit><title>. sets the title, marked as read afterwards
                    chars[codePos] = 't';
                    // chars is a fresh copy made on each call, so this mark lasts only for the
                    // current pass. title and titleColumns are set again whenever a pass reaches
                    // the code.
                    current += 2;
                    if (chars[current] == '\ufeff') current++;
                    c = chars[current];
                    this.titleColor
                            = palette[(int) c - 48];
                    current++;
                    textBuffer.delete(0, textBuffer.length());
                    while (true) {
                        c = chars[current];
                        if (c == '.') {
                            // The text up to '.' becomes the title, and the literal xxx is
                            // replaced by defaultTitle.
                            title = textBuffer.toString();
                            if (title.equals("xxx")) {
                                title = defaultTitle;
                            }
                            // Title box width in 24 px tiles, rounded up: a 100 px title gives 124
                            // / 24 = 5 remainder 4, so 6.
                            int titleWidth = Canvas2D.textWidth(title) + 24;
                            titleColumns = titleWidth / 24;
                            if ((titleWidth % 24) != 0) titleColumns++;
                            break;
                        }
                        textBuffer.append(c);
                        current++;
                    }
                    current++;
                    continue revealLoop;
                }
                if (c == 't') {
                    // title already taken, skip it
                    for (; chars[current] != '.'; current++) {
                    }
                    current++;
                    continue revealLoop;
                }
                // an unknown code is skipped
                current += 2;
                continue revealLoop;
            }

            int style = this.style;
            FontRenderer font = renderer.font;
            float fx = x;
            float fy = y;
            font.prepare("" + c);
            int size = font.metrics[0];
            // With text effects off, every character is drawn in the plain style 1.
            if (!Canvas2D.textEffectsEnabled) {
                style = 1;
            }
            // Style 3 draws the shadow one pixel down and one pixel down-right, then the fill on
            // top.
            if (style == 3) { // shadow
                float sy = fy + 1.0F;
                font.drawChar(c, fx, sy, shadowColor, size);
                font.drawChar(c, fx + 1.0F, sy, shadowColor, size);
                font.drawChar(c, fx, fy, fillColor, size);
            }
            if (style == 6) { // partial outline
                font.drawChar(c, fx, fy - 1.0F, shadowColor, size);
                float lx = fx - 1.0F;
                font.drawChar(c, lx, fy, shadowColor, size);
                float by = fy + 1.0F;
                font.drawChar(c, lx, by, shadowColor, size);
                font.drawChar(c, fx, by, shadowColor, size);
                font.drawChar(c, fx + 1.0F, by, shadowColor, size);
                font.drawChar(c, fx, fy, fillColor, size);
            }
            // The else pairs only with style 8, so every other style, 3 and 6 included, also ends
            // with this plain fill draw.
            if (style == 8) { // full outline
                float rx = fx + 1.0F;
                font.drawChar(c, rx, fy, shadowColor, size);
                float lx = fx - 1.0F;
                font.drawChar(c, lx, fy, shadowColor, size);
                float by = fy + 1.0F;
                font.drawChar(c, lx, by, shadowColor, size);
                font.drawChar(c, fx, fy - 1.0F, shadowColor, size);
                font.drawChar(c, fx + 2.0F, fy, shadowColor, size);
                font.drawChar(c, fx, by, shadowColor, size);
                font.drawChar(c, rx, by, shadowColor, size);
                font.drawChar(c, fx, fy, fillColor, size);
            } else {
                font.drawChar(c, fx, fy, fillColor, size);
            }
            current++;
            // Wrapping is per character and checked after drawing. With maxWidth 300 and a 12 px
            // character, a character at x 288 or more is drawn and the next one starts a new line.
            int dx = (int) Canvas2D.textPaint.measureText("" + c);
            if (x >= maxWidth - dx) {
                x = offsetX + drawX;
                y += lineHeight;
                // Example: drawY 100, height 120 and offsetY 10 give maxHeight 210, so with
                // lineHeight 17 a new line at y 193 or more fills the page.
                if (y >= maxHeight - lineHeight) {
                    processedLength = current;
                    flags |= (1 << 26);
                    break revealLoop;
                }
            } else x += dx;
        }

        // Drawn after the text so the title box lies on top. It is 2 rows tall, titleColumns columns
        // wide, and starts 21 px above the box.
        if (title != null) {
            drawBox(drawX, drawY - 18 - 3, titleColumns, 2);

            // The title text sits 10 px in from the title box's left edge and 4 px below its top,
            // in titleColor from the %T digit.
            renderer.drawString(title,
                    drawX + 10, drawY + 4 - 18 - 3, this.titleColor,
                    16777215);
        }
    }

}
