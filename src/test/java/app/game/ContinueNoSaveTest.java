/*
 * Checks that Continue with no save file shows the no-save message instead of the yes/no choice. A
 * tap on key 5 then leads back to the title menu.
 */
package app.game;

import static org.junit.Assert.assertFalse;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Continue from the title with no save file shows the no-save message; a tap returns to the title.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class ContinueNoSaveTest {
    @Test
    public void continueWithNoSaveReturnsToTheTitle() {
        Driver d = new Driver().toTitle();
        // The test relies on save_58 being absent, so that Continue takes the no-save path.
        assertFalse(new File(d.activity.getFilesDir(), "save_58").exists());
        d.tapKey(0);
        d.tapKey(0);
        // resumeTimer 90 together with subPhase 20 marks the message, within 30 frames of the
        // second tap.
        d.until(() -> d.game.resumeTimer == 90 && d.game.subPhase == 20, 30, "no-save message");
        assertFalse(d.game.saveFound);      // no save read: the message, not the yes/no choice
        d.tapKey(5);
        d.toTitle();
    }
}
