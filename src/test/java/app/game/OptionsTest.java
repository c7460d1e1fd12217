/*
 * Opens the options from title item 3 with two key 11 taps, then works the music switch and the
 * volume bar. OK writes the file cfg, whose first byte holds the music flag, and a later start
 * reads it back. Cancel restores the earlier values and writes nothing. The @Before provider gives
 * every media source a length, so the shadow player can play and musicPlaying can be checked.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

// Title item 3 opens the options (4000); music and volume are set there, OK keeps them in cfg.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class OptionsTest {
    @Before
    public void playableMusic() {
        // Each source gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static Driver openOptions() {
        Driver d = new Driver().toTitle();
        d.tapKey(11);
        d.tapKey(11);
        d.until(() -> GameRenderer.pendingAction == 4000 && d.game.optionsState == 20, 20, "options screen");
        return d;
    }

    @Test
    public void musicOffAndVolumeKeptForTheNextStart() throws Exception {
        Driver d = openOptions();
        assertTrue(Driver.musicPlaying());
        AudioManager audio = ShangHaiFantan.audioManager;
        d.tapKey(11);                       // music off
        // The bar starts at x 102, so 202 puts the knob at 100 of 300.
        d.tap(102 + 100, 185);              // volume bar: knob to 100 of 300
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The expected volume scales the knob to the stream's range. With a maximum of 15: 301 /
        // 15 = 20, and 100 / 20 = 5.
        assertEquals(100 / (301 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), volume);
        d.tapKey(5);                        // OK
        d.until(() -> GameRenderer.pendingAction == 10 && d.game.inMenu, 20, "back to the title");
        byte[] cfg = Files.readAllBytes(new File(d.activity.getFilesDir(), "cfg").toPath());
        // Byte 0 is 0 for music off.
        assertEquals(0, cfg[0]);
        assertFalse(Driver.musicPlaying());

        // Destroying the activity makes the next Driver a new start, which can only learn the
        // settings from cfg.
        d.controller.pause().stop().destroy();
        Driver next = new Driver().toTitle();
        assertFalse(next.game.musicOn);
        assertFalse(Driver.musicPlaying());
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void cancelKeepsTheOldValues() {
        Driver d = openOptions();
        AudioManager audio = ShangHaiFantan.audioManager;
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        d.tapKey(11);
        // At x 402 the knob is at 300, the end of the bar.
        d.tap(102 + 300, 185);
        assertFalse(d.game.musicOn);
        d.tapKey(3);                        // cancel
        d.until(() -> GameRenderer.pendingAction == 10 && d.game.inMenu, 20, "back to the title");
        assertTrue(d.game.musicOn);
        assertTrue(Driver.musicPlaying());
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Cancel writes no cfg, and this test starts without one.
        assertFalse(new File(d.activity.getFilesDir(), "cfg").exists());
    }
}
