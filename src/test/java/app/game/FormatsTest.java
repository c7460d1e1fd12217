/*
 * Reads the game's data through its own readers once Driver's constructor has launched the
 * activity. JUnit makes a new instance per test, so every test starts a fresh game. The tests
 * cover message text and MessageBox's flag bits, image sizes and caching, sheet-frame vertices and
 * the tint-variant cache, the misc.dat tables, and a save file round trip through InputState.
 * countDraws swaps the canvas's GL for one that counts glDrawArrays calls, so drawing is measured
 * as one call per quad.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.Bitmap;
import engine.Canvas2D;
import engine.InputState;
import gl.NoGL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The asset and save formats, read by the game's own readers after the program's start (initGame).
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class FormatsTest {
    final Driver d = new Driver();
    int draws;

    // Puts a GL on the game's canvas that counts the quads drawn.
    void countDraws() {
        draws = 0;
        // Each call installs a fresh counter and resets draws to 0, so the counts below are
        // cumulative within one test.
        GameRenderer.canvas.gl = new NoGL10() {
            @Override
            public void glDrawArrays(int mode, int first, int count) {
                draws++;
            }
        };
    }

    // msg1.bin: entries by offset table, UTF-8; pages 10-12 split into %Q entries of %N lines.
    @Test
    public void messages() {
        assertTrue(MessageBox.getText(5).startsWith("RULES OF SEVENS%N"));
        assertEquals("Story mode", MessageBox.getText(4));
        assertNull(MessageBox.getText(0));               // an empty entry reads as none
        for (int page = 0; page < 3; page++) {
            // Pages 10..12 each split into at least 14 %Q entries, matching the 14 entries per
            // page checked in GameData.messages.
            assertTrue(MessageBox.getText(10 + page).split("%Q").length >= 14);
            for (int entry = 0; entry < 14; entry++)
                for (String line : GameData.messages[page][entry])
                    assertFalse(line.isEmpty() || line.contains("%"));
            // the remark bags (setRange(0, lines - 1)) keep two lines, so a round can avoid the last one
            for (int entry = 10; entry <= 12; entry++)
                assertTrue(GameData.messages[page][entry].length >= 2);
        }
    }

    // A message shown whole (bit 17, as a key press makes it) draws each character once and no %N
    // code; a key on the finished text (bit 27) closes it (bit 24), which the ending waits for.
    @Test
    public void messageBoxShowsATextAndCloses() {
        MessageBox box = GameRenderer.messageBox;
        box.setMessage(2, 10, 250, 480, 192, 0);
        countDraws();
        // Bit 17 makes one advanceText draw the whole text.
        box.flags |= 1 << 17;
        box.advanceText();
        // Each %N is two characters that draw nothing: "AB%NC" gives 5 - 2 = 3 draws.
        assertEquals(MessageBox.getText(2).replace("%N", "").length(), draws);
        // Bit 28 marks the text as finished.
        assertTrue((box.flags & 1 << 28) != 0);
        box.flags |= 1 << 27;
        box.advanceText();
        // With bit 27 set on the finished text, advanceText sets bit 24 and clears the text.
        assertTrue((box.flags & 1 << 24) != 0);
        assertNull(box.text);

        // an unknown code is passed over; a title's box is its text and a margin, in 24-px tiles
        box.setMessage(2, 10, 250, 480, 192, 0);
        // The text holds a %T1 title code and an unknown %X code, which must be passed over.
        box.text = "%T1Name.A%XB";
        box.flags |= 1 << 17;
        box.advanceText();
        assertTrue((box.flags & 1 << 28) != 0);
        // Title width plus a 24-px margin, rounded up to whole tiles: a width of 40 gives (40 + 24
        // + 23) / 24 = 3.
        assertEquals((Canvas2D.textWidth("Name") + 24 + 23) / 24, box.titleColumns);
    }

    // image<N>.bin: an id gives the image its draw calls cut cells from; a missing one gives none.
    @Test
    public void images() {
        Bitmap hearts = SpriteCache.getImage(91);
        assertEquals(13 * 66, hearts.getWidth());            // 13 card cells of 66x90
        assertEquals(90, hearts.getHeight());
        // The same object comes back, so images are cached by id.
        assertSame(hearts, SpriteCache.getImage(91));
        assertEquals(8 * 24, SpriteCache.getImage(87).getWidth()); // frame tiles 0..7 of 24 px
        assertEquals(480, SpriteCache.getImage(173).getWidth());   // image2.bin: table backdrop
        assertEquals(320, SpriteCache.getImage(173).getHeight());
        assertEquals(380, SpriteCache.getImage(258).getWidth());   // image3.bin: options panel
        // An id with no image gives null.
        assertNull(SpriteCache.getImage(1));
    }

    // pak/<id>.chr: a frame's part is cut from the sheet's rect and drawn at its offset, plain or tinted.
    @Test
    public void sheetFrameDrawsItsParts() {
        countDraws();
        SpriteCache.drawSprite(3, 14, 100, 200, 0);  // character 3, portrait: rect 64x72 at offset (-32, -72)
        assertEquals(1, draws);
        float[] v = GameRenderer.canvas.vertices;
        // Vertices are x,y pairs relative to the canvas origin: x runs 100 - 32 = 68 to 68 + 64 =
        // 132, and y runs 200 - 72 = 128 to 128 + 72 = 200.
        assertEquals(68f, v[0] - Canvas2D.originX, 0f);
        assertEquals(128f, v[1] - Canvas2D.originY, 0f);
        assertEquals(132f, v[2] - Canvas2D.originX, 0f);
        assertEquals(200f, v[5] - Canvas2D.originY, 0f);
        SpriteCache.drawSprite(26, 10, 0, 0, 0);    // label sheet, frame 10
        assertEquals(2, draws);
        // darkened as the pick screen draws a locked character: the sheet's palette recoloured,
        // the variant kept for the same tint (the cache holds 3 variants per sheet)
        SpriteCache.tintRed = SpriteCache.tintGreen = SpriteCache.tintBlue = 30;
        // Four draws with the same tint add 4 calls (2 + 4 = 6) but reuse one variant.
        for (int i = 0; i < 4; i++) SpriteCache.drawSpriteTinted(5, 14, 48, 155, 0, 4);
        assertEquals(6, draws);
        // a fourth tint replaces the newest variant, for sheets and for images alike
        SpriteCache.getTintedImage(91, 1);
        for (int t = 40; t <= 60; t += 10) {
            SpriteCache.tintRed = t;
            SpriteCache.drawSpriteTinted(5, 14, 48, 155, 0, 4);
            SpriteCache.getTintedImage(91, 1);
        }
        // Three more tints (40, 50, 60) add three draws, giving 9.
        assertEquals(9, draws);
        // Four tints in all (30 through 60) still leave 3 variants for sheet 5, because the fourth
        // replaced the newest.
        assertEquals(3, SpriteCache.tintedSetCounts[5]);
        assertNotNull(SpriteCache.getTintedImage(91, 1));
        // Repeated requests with the same tint return the same cached object.
        assertSame(SpriteCache.getTintedImage(91, 1), SpriteCache.getTintedImage(91, 1));
        // flag 16 alone is cached too: one decode for repeated draws
        for (int i = 0; i < 4; i++) SpriteCache.drawSpriteTinted(6, 14, 48, 155, 0, 16);
        // Four draws with flag 16 leave one variant for sheet 6.
        assertEquals(1, SpriteCache.tintedSetCounts[6]);
    }

    // misc.dat: initGame's tables, with a row per character 2..15 (and the human's row 14).
    @Test
    public void tables() {
        assertArrayEquals(new int[] {10, 10, 10}, GameData.rateTable);
        assertArrayEquals(new int[] {3000, 2500, 2000, 1500, 1000}, GameData.defaultScores);
        assertArrayEquals(new int[] {5, 4, 3, 2, 1}, GameData.defaultBestScores);
        for (int[] perTier : new int[][] {GameData.startPoints, GameData.spriteSteps, GameData.pickChanceSteps, GameData.presetPileLevels})
            assertEquals(7, perTier.length);
        assertEquals(40, GameData.pickChanceSteps[0]);
        for (int[][] grid : new int[][][] {GameData.playPickChance, GameData.presetPilePercents, GameData.passPickChance}) {
            assertEquals(15, grid.length);
            for (int[] row : grid) assertEquals(7, row.length);
        }
        // Row 4, tier 6: 4 % 5 * 3 + 6 * 2 = 12 + 12 = 24.
        assertEquals(4 * 3 + 6 * 2, GameData.playPickChance[4][6]);   // row r, tier k: r % 5 * 3 + k * 2
        assertEquals(0, GameData.presetPilePercents[14][3]);
        assertEquals(15, GameData.portraitOffsetX.length);
        // the remark page of each character 2..15 picks one of the 3 message pages
        for (int character = 2; character <= 15; character++) {
            // messagePages is indexed from character 2, so character c uses entry c - 2.
            int page = GameData.messagePages[character - 2];
            assertTrue(page >= 0 && page < 3);
        }
    }

    // Saved files: written and read back as the game does (save_58 ints); a missing file reads as missing.
    @Test
    public void savedFilesRoundTrip() {
        byte[] save = new byte[12];
        InputState.open("save_58");
        InputState.putInt(123456, save, 0);
        InputState.putInt(-7, save, 4);
        // Writes the first 8 of the 12 bytes to save_58, selected by the open call above.
        InputState.write(8, save);
        byte[] back = new byte[12];
        assertTrue(InputState.exists("save_58"));
        InputState.load(back.length, back);
        assertEquals(123456, InputState.readInt(0, back));
        // -7 checks that readInt restores the sign as well as the magnitude.
        assertEquals(-7, InputState.readInt(4, back));

        byte[] untouched = {9, 9};
        assertFalse(InputState.exists("chart_58"));
        // After exists reports chart_58 missing, load leaves the buffer {9, 9} as it was.
        InputState.load(2, untouched);
        assertArrayEquals(new byte[] {9, 9}, untouched);
    }
}
