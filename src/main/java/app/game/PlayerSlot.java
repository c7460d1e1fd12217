// Per-seat score state: points, running total, lives and the bonus markers.
package app.game;

/**
 * Plain data holder with no methods: every counter starts at 0, and flags holds five zeros until
 * markers are set.
 */
public final class PlayerSlot {

    public int points;
    public int totalScore;
    public int roundScore;
    public int delta;
    public int lives;
    // bonus markers, 1 once earned
    public int[] flags = new int[5];
    public int status;
    public int count;
    public int bet;
    public int bonus;
    public int tokens;
    public int streak;
    public int offset;
}
