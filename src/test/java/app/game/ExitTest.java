/*
 * Tests the leave dialog opened by the back key. askToLeave presses back, checks that the dialog
 * shows and mode is 0, then runs 40 frames to prove the state and logo ticks do not move. One test
 * confirms with the positive button and expects the activity to finish in mode 3. The other checks
 * that the negative button and cancel both return to mode 2, first from the title picture and then
 * from the title menu.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// The back key asks to leave (exit counter, run state 0, dialog); yes ends the activity, no or cancel goes on.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class ExitTest {

    // Back pressed: the game stops and the dialog opens; no frame steps the game while it asks.
    static AlertDialog askToLeave(Driver d) {
        d.key(KeyEvent.KEYCODE_BACK);
        // The dialog comes from Robolectric's record of the latest alert dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(0, d.game.mode);
        // The state and logo ticks are sampled together, and both must be unchanged after the 40
        // frames.
        int state = GameRenderer.pendingAction, logo = d.game.logoTicks;
        d.frames(40);
        assertEquals(state, GameRenderer.pendingAction);
        assertEquals(logo, d.game.logoTicks);
        return dialog;
    }

    @Test
    public void yesEndsTheActivity() {
        Driver d = new Driver().toTitle();
        AlertDialog dialog = askToLeave(d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before the activity and mode are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.activity.isFinishing());
        assertEquals(3, d.game.mode);
    }

    @Test
    public void noOrCancelGoesOn() {
        Driver d = new Driver();
        // State 5 is the title picture, reached before the title menu.
        d.until(() -> GameRenderer.pendingAction == 5, 10, "title picture");
        askToLeave(d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, d.game.mode);
        d.toTitle();                            // the frames go on from the title picture

        askToLeave(d).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, d.game.mode);
        assertFalse(d.activity.isFinishing());
        // chipCount turning 3 shows that the title menu acted on the tap.
        d.tapKey(11);                           // the title menu still answers
        assertEquals(3, d.game.chipCount);
    }
}
