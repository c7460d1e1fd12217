/*
 * Test harness that launches the activity with Robolectric and plays the GL thread's part by
 * calling the renderer's callbacks itself. Each frame first advances the main looper's clock by 34
 * ms and then draws, so UI-thread timers and the game's steps move together. until polls a
 * condition between frames, while untilUi waits in real time for the game's background threads.
 * Input goes through the activity's touch and key handlers, with touch areas looked up in
 * InputState's tables. The to... methods chain these steps into routes from launch to the title,
 * the table and the first turn.
 */
package app.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;
import engine.InputState;
import gl.NoGL10;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Runs the program as a player does: the activity launched, the GL thread's frames, touches and keys given to the activity.
final class Driver {
    final ActivityController<ShangHaiFantan> controller;
    final ShangHaiFantan activity;
    final GameRenderer game;
    final GL10 gl = new NoGL10();
    /**
     * Counts only frames run through frame(); glFrame does not add to it, and tests use it to pace
     * repeated taps.
     */
    int frames;

    Driver() {
        controller = Robolectric.buildActivity(ShangHaiFantan.class).setup();
        activity = controller.get();
        game = activity.gameScreen;
        game.onSurfaceCreated(gl, null);
        // Every test coordinate assumes this 480x320 surface.
        game.onSurfaceChanged(gl, 480, 320);
    }

    // One frame: 34 ms of the timer's period pass, the UI thread runs, then the GL thread draws.
    void frame() {
        // Runs every main-looper task that falls due within the 34 ms before the draw.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(34));
        game.onDrawFrame(gl);
        frames++;
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    // Runs frames until the condition holds; fails after max frames.
    void until(BooleanSupplier done, int max, String what) {
        for (int i = 0; i < max; i++) {
            // The check comes before each frame, so a condition that already holds costs no
            // frames; with max 0 it is a single check that fails at once.
            if (done.getAsBoolean()) return;
            frame();
        }
        if (!done.getAsBoolean())
            throw new AssertionError("not reached: " + what + " (pendingAction " + GameRenderer.pendingAction
                    + ", inMenu " + game.inMenu + ", resumeTimer " + game.resumeTimer + ")");
    }

    void touch(int action, int x, int y) {
        // Down time and event time are both now, with meta state 0.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        activity.onTouchEvent(e);
        // The event is recycled straight after delivery, so the handler has to be done with it by
        // then.
        e.recycle();
    }

    // A tap at (x, y) on the 480x320 screen, held for two frames.
    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    // Taps the centre of the touch area that fires the given key.
    void tapKey(int key) {
        // Area k fires keyCodes[k - 1], so area 0 is never tried; areas with zero width are
        // skipped, and the first match wins.
        for (int k = 1; k < InputState.areaX.length && k <= InputState.keyCodes.length; k++)
            if (InputState.keyCodes[k - 1] == key && InputState.areaW[k] > 0) {
                tap(InputState.areaX[k], InputState.areaY[k]);
                return;
            }
        // The current state is part of the failure message, because which areas exist depends on
        // it.
        throw new AssertionError("no touch area for key " + key + " in state " + GameRenderer.pendingAction);
    }

    // A drag at height y from x0 to x1: down, two moves a frame apart, up, then four frames. The
    // game sees one drag wherever the previous touch ended.
    void swipe(int x0, int x1, int y) {
        touch(MotionEvent.ACTION_DOWN, x0, y);
        frame();
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        frame();
        touch(MotionEvent.ACTION_MOVE, x1, y);
        frame();
        touch(MotionEvent.ACTION_UP, x1, y);
        frames(4);
    }

    void key(int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(2);
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(2);
    }

    // The GL thread draws one frame while the UI thread runs nothing.
    void glFrame() {
        game.onDrawFrame(gl);
    }

    // Waits (real time, at most 5 s) for the game's own threads, running one by one what they post to the
    // UI thread, until done holds.
    void untilUi(BooleanSupplier done, String what) {
        // Up to 5000 passes, each running one posted task or sleeping 1 ms, so the wait lasts
        // about 5 s when nothing is posted.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            // Tasks run one at a time, so the condition is rechecked after each task.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            else try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!done.getAsBoolean()) throw new AssertionError("not reached: " + what);
    }

    // Whether a music track is playing now.
    static boolean musicPlaying() {
        try {
            // The field is read by reflection because player has package access in engine and
            // Driver sits in app.game.
            java.lang.reflect.Field f = engine.SoundBank.class.getDeclaredField("player");
            f.setAccessible(true);
            android.media.MediaPlayer player = (android.media.MediaPlayer) f.get(GameRenderer.soundManager);
            return player != null && player.isPlaying();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state() {
        return GameRenderer.pendingAction;
    }

    // Whether a touch area fires the given key.
    static boolean hasArea(int key) {
        // Uses the same area-to-key pairing as tapKey.
        for (int k = 1; k < InputState.areaW.length && k <= InputState.keyCodes.length; k++)
            if (InputState.keyCodes[k - 1] == key && InputState.areaW[k] > 0) return true;
        return false;
    }

    // From the launch to the title menu.
    Driver toTitle() {
        // State 10 with the menu open and resumeTimer 20 marks the title menu; up to 400 frames
        // are allowed.
        until(() -> GameRenderer.pendingAction == 10 && game.inMenu && game.resumeTimer == 20, 400, "title menu");
        return this;
    }

    // From Story picked, through the intro and the stage start (key 5) to the pre-hand table's choice.
    Driver toTable() {
        for (int i = 0; i < 300 && !(state() == 14 && game.preHandPhase == 20); i++) {
            // Taps key 5 in states 11 and 12 only while no button is pressed and its area exists;
            // otherwise it runs one frame, so taps do not pile up.
            if ((state() == 11 || state() == 12) && game.pressedButton == 0 && hasArea(5)) tapKey(5);
            else frame();
        }
        // With max 0 this is the final check after the loop.
        until(() -> state() == 14 && game.preHandPhase == 20, 0, "pre-hand table");
        return this;
    }

    // Launches, picks Story and goes on to the player's first turn.
    static Driver atTurn() {
        return story().toTurn();
    }

    // Launches and picks Story on the title menu (its item is highlighted already, so one tap arms it).
    static Driver story() {
        Driver d = new Driver().toTitle();
        d.tapKey(5);
        return d;
    }

    // From Story picked, through the intro, stage start and deal (its flight skipped by a touch) to the
    // player's first turn.
    Driver toTurn() {
        for (int i = 0; i < 2000 && !turn(); i++) {
            int s = GameRenderer.pendingAction;
            // The precedence is s == 11 || s == 12 || (s == 14 && preHandPhase == 20).
            if ((s == 11 || s == 12 || s == 14 && game.preHandPhase == 20) && game.pressedButton == 0) tapKey(5);
            else if (s == 18 && game.dealPhase == 5) tap(240, 160);
            else frame();
        }
        until(this::turn, 0, "player's turn");
        return this;
    }

    // The deal's flight skipped by holding the screen, once it is flying (within maxFrames).
    void skipFlight(int maxFrames) {
        until(() -> state() == 18 && game.dealPhase == 5, maxFrames, "deal flight");
        // There are no frames after the release; the caller's next until supplies them.
        touch(MotionEvent.ACTION_DOWN, 240, 160);
        frame();
        touch(MotionEvent.ACTION_UP, 240, 160);
    }

    // The deal, its flight skipped (again after a redeal); returns when the first turn begins.
    void deal(int maxFrames) {
        do {
            skipFlight(maxFrames);
            // The first turn shows as state 20 or 26; state 16 means the cards are dealt again, so
            // the loop skips that flight too.
            until(() -> state() == 20 || state() == 26 || state() == 16, 100, "first turn");
        } while (state() == 16);
    }

    // Touches the card, then the table (key 3), as the player plays it.
    void play(int card) {
        Particle p = GameRenderer.particles[card];
        // The offsets 33 and 45 are half of a 66x90 card cell, so the tap lands at the card's
        // centre.
        tap(p.x + 33, p.y + 45);
        tapKey(3);
    }

    // The player's turn, the cards open to a touch.
    boolean turn() {
        // A turn counts as open when state is 20, the icon offset has reached 0 or less, and no
        // card is chosen.
        return GameRenderer.pendingAction == 20 && game.iconOffsetX <= 0 && game.cardChosen == 0;
    }

    // Holds the menu icon (key 11) of the player's turn until the in-game menu is open.
    void openMenu() {
        // The touch at (455, 45) is held until inMenu turns true within 10 frames, then released;
        // panelRows 13 marks the panel fully open.
        touch(MotionEvent.ACTION_DOWN, 455, 45);
        until(() -> game.inMenu, 10, "in-game menu");
        touch(MotionEvent.ACTION_UP, 455, 45);
        until(() -> game.panelRows == 13, 10, "menu panel open");
    }
}
