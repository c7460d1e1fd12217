// A playing card on the table: face, draw order and its fixed-point flight toward a target.
package app.game;

/**
 * Besides the two static tables, each instance moves through move and update, which callers run in
 * turn.
 */
public final class Particle {

    // per suit: the card id on the table in the low, seven and high column, -1 for none
    public static int[][] slotCards = new int[4][3];
    // [0][n] card index, [1][n] draw order, sorted together before drawing
    public static int[][] sortKeys = new int[2][156];
    public static int[] dealOrder;

    public int rank;
    public int suit;
    // draw bits: 1 face up, 2/16 back, 4 lifted, 8 hidden, 32/64 images 32/33, 256 small face, 512 large back
    public int flags;
    // draw order, ascending
    public int order;
    public int owner;
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    // position and velocity in thousandths of a pixel
    public int fixedX;
    public int fixedY;
    public int vx;
    public int vy;

    /**
     * One flight step.
     */
    public final void move() {
        // Velocity accumulates in thousandths so slow speeds still move: vx 1500 adds 1.5 px per
        // step, and x is the whole-pixel part, truncated toward zero.
        fixedX += vx;
        fixedY += vy;
        x = fixedX / 1000;
        y = fixedY / 1000;
    }

    /**
     * An axis that reached or passed its target stops exactly on it.
     */
    public final void update() {
        // The arrival test depends on the sign of the velocity, so a card moving left snaps once x
        // drops to targetX; with vx 0 it snaps only when x is already at or past targetX.
        if (vx >= 0 ? x >= targetX : x <= targetX) {
            x = targetX;
            // The fixed-point position is reset to the exact target, so the next move starts from
            // the snapped pixel and does not drift back.
            fixedX = x * 1000;
        }
        if (vy >= 0 ? y >= targetY : y <= targetY) {
            y = targetY;
            fixedY = y * 1000;
        }
    }
}
