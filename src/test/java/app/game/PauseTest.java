/*
 * Pausing the activity through the Robolectric controller sets GameRenderer.activityPaused, drops
 * mode to 0 and stops the music. Input given while paused is not acted on. Resume sets mode 2 and
 * starts the music again.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

// The activity paused (home) stops the game and its music; resumed, both go on where they were.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class PauseTest {
    @Before
    public void playableMusic() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void pauseAndResume() {
        Driver d = new Driver().toTitle();
        assertTrue(Driver.musicPlaying());
        d.controller.pause();
        assertTrue(GameRenderer.activityPaused);
        assertEquals(0, d.game.mode);
        assertFalse(Driver.musicPlaying());
        // After 20 frames nothing is highlighted (chipCount 0) and the title, action 10, is still
        // pending.
        d.tapKey(11);                           // not seen while paused
        d.frames(20);
        assertEquals(0, d.game.chipCount);
        assertEquals(10, GameRenderer.pendingAction);

        d.controller.resume();
        assertFalse(GameRenderer.activityPaused);
        assertEquals(2, d.game.mode);
        assertTrue(Driver.musicPlaying());
        // After resume, one key 11 tap highlights item 3, which is the first step of the two-tap
        // rule.
        d.tapKey(11);
        assertEquals(3, d.game.chipCount);
    }
}
