/*
 * Tests engine.InputState on its own, without Robolectric. Key codes and touch areas are set
 * through static setters, and a touch is given with touchDown and touchUp. The touch becomes
 * visible only after endFrame, through isJustPressed, and counts once per touch.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.InputState;
import org.junit.Test;

public class InputTest {
    /**
     * Only the first seven entries are used, one for each of areas 1 to 7.
     */
    static final int[] KEYS = {5, 3, 0, 11, 7, 1, 9, 0, 0};

    // A touch inside touch area k (centre, half width, half height) is key keyCodes[k-1] on the next
    // frame, once while held; a touch outside every area is no key.
    @Test
    public void touchInsideAnAreaIsItsKey() {
        InputState input = new InputState();
        InputState.setKeyCodes(KEYS);
        int[] x = new int[10], y = new int[10], w = new int[10], h = new int[10];
        for (int k = 1; k <= 7; k++) {
            // The centres sit 60 apart at x 30, 90, …, 390, with half width 25. Neighbouring areas
            // therefore leave a gap of 10, for example 55..64.
            x[k] = 30 + (k - 1) * 60;
            y[k] = 100;
            w[k] = 25;
            h[k] = 20;
        }
        InputState.setTouchAreas(x, y, w, h);
        for (int k = 1; k <= 7; k++) {
            // The touch lands one inside the right edge and exactly on the top edge, and it still
            // counts. For area 1 that is (54, 80).
            InputState.touchDown(x[k] + 24, y[k] - 20);   // inside, at the area's edge
            input.endFrame();
            for (int key : new int[] {5, 3, 0, 11, 7, 1, 9})
                assertEquals("area " + k + " key " + key, key == KEYS[k - 1], input.isJustPressed(key, 0));
            input.endFrame();                               // still held: not pressed again
            assertFalse(input.isJustPressed(KEYS[k - 1], 0));
            InputState.touchUp();
            input.endFrame();
        }
        // The touch is at x 55, which is centre 30 plus 25. It counts as outside, so the right
        // edge is exclusive at the half width.
        InputState.touchDown(x[1] + 25, y[1]);            // just right of area 1, left of area 2
        input.endFrame();
        // All 128 codes are checked, so no key at all comes from the gap.
        for (int key = 0; key < 128; key++) assertFalse(input.isJustPressed(key, 0));
        InputState.touchUp();
        input.endFrame();
    }
}
