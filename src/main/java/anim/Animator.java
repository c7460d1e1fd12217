// Sprite animation: fills a SpriteUnit's current frame from the act.bin table.
package anim;

import app.game.SpriteUnit;
import engine.FrameTimer;
import engine.InputState;

/**
 * act.bin (all values little-endian, offsets counted from the start of the file):
 *   int actCount, then int actOffset[actCount]            act = the unit's sheet id (SpriteUnit.sheetId)
 *   act:  int animCount, then int animOffset[animCount]   anim = the unit's animation id (SpriteUnit.animId)
 *   anim: short frameCount, then frameCount records of 10 shorts:
 *         imageId, frameIndex, flags, srcX, srcY, srcWidth, srcHeight, offsetX, offsetY, duration
 * imageId above 1000 is sprite set imageId - 1000 drawn with frameIndex; otherwise an image id,
 * drawn by flags (8: the src rectangle, 2: frameIndex-th of srcHeight-high frames stacked
 * vertically, else cell frameIndex of srcWidth x srcHeight). duration is in frames (at least 1).
 * Animations loop on the global frame counter; an offset of 0 means "no such act/anim".
 */
public final class Animator {

    /**
     * Whole act.bin as loaded; while it is null, update leaves every unit unchanged.
     */
    public static byte[] actData;
    public static InputState source;
    // 0 holds every animation on its first frame, otherwise frames run.
    public static int aniMode;

    /** Picks the unit's current frame: frameIndex is the record's plus the caller's pose. */
    public static void update(SpriteUnit u) {
        byte[] d = actData;
        // Ids are checked against the table's own counts, so an out-of-range sheetId or animId
        // keeps the unit's previous frame instead of reading past the offset lists.
        if (d == null || u.sheetId < 0 || u.sheetId >= InputState.readInt(0, d)) return;
        int act = InputState.readInt(4 + u.sheetId * 4, d);
        if (act == 0 || u.animId < 0 || u.animId >= InputState.readInt(act, d)) return;
        int anim = InputState.readInt(act + 4 + u.animId * 4, d);
        if (anim == 0) return;
        int count = InputState.readShort(anim, d);
        int total = 0;
        // The first pass sums every record's duration (the last short of each 20-byte record, at
        // +18) to get the loop length; for example, records of 4, 2 and 6 frames give a total of
        // 12.
        for (int i = 0; i < count; i++) total += InputState.readShort(anim + 2 + i * 20 + 18, d);
        if (total <= 0) return;
        // Position inside the loop: with a total of 12 and FrameTimer.frame 29, t is 5; while
        // aniMode is 0 it is always the first record.
        int t = aniMode != 0 ? FrameTimer.frame % total : 0;
        int r = anim + 2;
        // Skips whole records while t covers their duration: t 5 passes the 4-frame record
        // (leaving 1) and stops on the 2-frame one.
        while (t >= InputState.readShort(r + 18, d)) {
            t -= InputState.readShort(r + 18, d);
            r += 20;
        }
        u.imageId = InputState.readShort(r, d);
        // The caller's pose is added to the stored frameIndex and the sum is cut to a byte, so
        // sums above 127 wrap to negative values.
        u.frameIndex = (byte) (InputState.readShort(r + 2, d) + u.pose);
        // Only the low byte of flags survives; the documented bits 2 and 8 fit in it.
        u.flags = (byte) InputState.readShort(r + 4, d);
        u.srcX = InputState.readShort(r + 6, d);
        u.srcY = InputState.readShort(r + 8, d);
        u.srcWidth = InputState.readShort(r + 10, d);
        u.srcHeight = InputState.readShort(r + 12, d);
        u.offsetX = InputState.readShort(r + 14, d);
        u.offsetY = InputState.readShort(r + 16, d);
    }
}
