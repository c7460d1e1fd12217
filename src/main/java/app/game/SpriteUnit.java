// An animated sprite: the sheet and animation it plays, and the frame the animator picked for drawing.
package app.game;

/**
 * The animator reads sheetId, animId and pose and writes imageId, frameIndex, flags, the src
 * rectangle and the offsets; it touches no other field.
 */
public final class SpriteUnit {

    // position
    public int x;
    public int y;
    // sprite sheet id and animation id, set before the animator runs
    public int sheetId;
    public int animId;
    // pose picked by the caller between animator steps
    public byte pose;

    // current frame, filled by the animator and read by drawPiece
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int anchorX;
    public int anchorY;
    public int spanY;
    public int spanX;
    public int variant;
    public byte flags;
    public int srcX;
    public int srcY;
    public int offsetX;
    public int offsetY;
    /**
     * Shorts, matching the 16-bit values read from act.bin.
     */
    public short srcWidth;
    public short srcHeight;
    public int velocityX;
    public int velocityY;
    public int imageId;
    public byte frameIndex;
}
