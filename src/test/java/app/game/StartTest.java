/*
 * Runs the game from launch through the logo to the title menu under Robolectric. GameRenderer's
 * shared canvas and font are swapped for a canvas that records every draw, so sprites can be
 * checked by image and position. Driver runs frames and taps keys. The checks then read
 * GameRenderer's menu flag, SoundBank's private player through reflection, and AdManager's banner.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import engine.Bitmap;
import engine.Canvas2D;
import engine.FontRenderer;
import engine.SoundBank;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

// The start shows the logo, then the title menu with its items, its music and the banner.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class StartTest {
    // The screen's canvas, noting which image was drawn where.
    static final class DrawLog extends Canvas2D {
        /**
         * One entry per draw call, holding the bitmap, x and y; scale factors are not kept.
         */
        final List<Object[]> draws = new ArrayList<>();

        @Override
        public void drawImage(Bitmap b, int x, int y) {
            draws.add(new Object[] {b, x, y});
            super.drawImage(b, x, y);
        }

        @Override
        public void drawImageScaled(Bitmap b, int x, int y, float scX, float scY) {
            // Scaled draws are logged at their unscaled anchor, so drew matches them on position
            // alone.
            draws.add(new Object[] {b, x, y});
            super.drawImageScaled(b, x, y, scX, scY);
        }

        /**
         * Compares by reference with SpriteCache.getImage(id), so it matches only when the cache
         * hands back the same Bitmap object that was drawn.
         */
        boolean drew(int id, int x, int y) {
            for (Object[] d : draws)
                if (d[0] == SpriteCache.getImage(id) && (int) d[1] == x && (int) d[2] == y) return true;
            return false;
        }

        boolean drew(int id) {
            for (Object[] d : draws)
                if (d[0] == SpriteCache.getImage(id)) return true;
            return false;
        }
    }

    @Test
    public void logoThenTitleMenuWithItemsMusicAndBanner() throws Exception {
        // Robolectric's MediaPlayer plays only sources it is told about: every track counts as a 1-minute one
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The originals are saved and restored in finally because canvas and font are static; a
        // failing assertion would otherwise leave the recording canvas in place for later tests.
        Canvas2D screen = GameRenderer.canvas;
        FontRenderer font = GameRenderer.font;
        DrawLog log = new DrawLog();
        GameRenderer.canvas = log;
        // The font is built on the recording canvas, so its drawing goes through the log too.
        GameRenderer.font = new FontRenderer(log);
        try {
            startShowsTitle(log);
        } finally {
            GameRenderer.canvas = screen;
            GameRenderer.font = font;
        }
    }

    void startShowsTitle(DrawLog log) throws Exception {
        Driver d = new Driver();
        GameRenderer g = d.game;

        // Frames run until pendingAction reaches 5, within the bound 5 given to until; the frame
        // after that is the one checked for the logo.
        d.until(() -> GameRenderer.pendingAction == 5, 5, "logo");
        d.frame();
        assertTrue("logo picture", log.drew(131, 0, 0));

        d.toTitle();
        // Clearing the log keeps only the next frame's draws, so the logo's earlier draw of image
        // 131 at 0,0 cannot satisfy the title check.
        log.draws.clear();
        d.frame();
        assertTrue(g.inMenu);
        assertTrue("title background", log.drew(131, 0, 0));
        // six item rows at x 300, 60 px apart; the highlighted first row (143) pulses in place of 138
        for (int k = 1; k < 6; k++)
            assertTrue("item " + k, log.drew(138 + k, 300, 20 + 60 * k));
        // !log.drew(138) makes sure the plain row-0 image is drawn nowhere while its highlighted
        // form is shown.
        assertTrue("highlighted item 0", log.drew(143, 280, 17) && !log.drew(138));

        SoundBank sound = GameRenderer.soundManager;
        assertEquals(0, sound.currentTrack);
        // player is private, so it is read through reflection to ask MediaPlayer whether the title
        // track plays; this relies on the media info provider set at the start of the test.
        java.lang.reflect.Field player = SoundBank.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue("title music playing", ((MediaPlayer) player.get(sound)).isPlaying());

        // the banner loads at the start; the title keeps it hidden until an item is chosen
        AdManager ads = d.activity.adManager;
        // The banner has already reached state 2 while its view is still GONE.
        assertEquals(2, ads.bannerState);
        assertEquals(View.GONE, ads.bannerView.getVisibility());
        // Key 5 picks the highlighted first item, and only then may the banner become VISIBLE,
        // within the bound of 10.
        d.tapKey(5);
        d.until(() -> ads.bannerView.getVisibility() == View.VISIBLE, 10, "banner shown");
    }
}
