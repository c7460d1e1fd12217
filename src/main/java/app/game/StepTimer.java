// Counts a wait of a few frames: start(n), then tick() once per frame until isFinished().
package app.game;

import engine.Canvas2D;

public final class StepTimer {

    public static Canvas2D canvas;
    public static SpriteCache imageBank;

    // 10 when a scene starts, 11 when its last wait has run out
    public int state;
    /**
     * Frames left; start overwrites any wait in progress, and a count of zero or less is finished
     * at once.
     */
    public int steps;

    public final void start(int n) {
        steps = n;
    }

    public final boolean isFinished() {
        return steps <= 0;
    }

    /**
     * Called once per frame after the screen is drawn.
     */
    public final void tick() {
        if (steps > 0) {
            // Stops at 0, so extra ticks after the end keep isFinished true instead of counting
            // below zero.
            steps--;
        }
    }
}
