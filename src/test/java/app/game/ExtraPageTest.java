/*
 * Opens the extra page (state 5000, page state 20) from the title with two taps on key 7. It then
 * checks that a key 5 tap leaves the page in place and that key 3 returns to the title.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The fifth title item opens the extra page (5000); its back button returns to the title.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class ExtraPageTest {
    @Test
    public void extraPageAndBackToTheTitle() {
        Driver d = new Driver().toTitle();
        d.tapKey(7);
        d.tapKey(7);
        d.until(() -> GameRenderer.pendingAction == 5000 && d.game.extraPageState == 20, 20, "extra page");
        // extraButtons -1 means the page shows no buttons except back.
        assertEquals(-1, d.game.extraButtons);     // back button 280 alone
        d.tapKey(5);                            // left area: no button there
        // The five frames give a missed tap time to act before the test checks that the state is
        // still 5000.
        d.frames(5);
        assertEquals(5000, GameRenderer.pendingAction);
        d.tapKey(3);                            // back
        d.toTitle();
    }
}
