/*
 * Runs the game's renderer by hand on the test thread, in place of the GL thread. A GLSurfaceView
 * subclass set on the activity turns each render request into a semaphore permit. Each loop pass
 * runs queued main-thread work, waits for a permit and draws one frame. Nothing is asserted: the
 * counts printed at the end are the result.
 */
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import app.game.GameRenderer;
import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;
import gl.NoGL10;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

// Starts the program under Robolectric (not part of the normal test run): mvn -q test -Dtest=Start
// It launches the activity, then does the GL thread's part with the GL10 stand-in: onSurfaceCreated,
// onSurfaceChanged(480, 320) and one onDrawFrame per render that RenderTimerTask requests
// (requests made while a frame runs count as one, as in GLSurfaceView), running the main looper
// between frames. -Dframes=N sets how many frames (default 300, about 10 s).
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // A missing or non-numeric -Dframes value gives 300, since Integer.getInteger answers the
        // default in both cases.
        int maxFrames = Integer.getInteger("frames", 300);
        // Robolectric's MediaPlayer plays only sources it is told about: every track counts as a 1-minute one
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShangHaiFantan activity = Robolectric.buildActivity(ShangHaiFantan.class).setup().get();
        final Semaphore requests = new Semaphore(0);
        // RenderTimerTask calls surfaceView.requestRender(); this view passes the requests here
        activity.surfaceView = new GLSurfaceView(activity) {
            @Override
            public void requestRender() {
                requests.release();
            }
        };
        GameRenderer renderer = activity.gameScreen;
        GL10 gl = new NoGL10();
        // Both surface callbacks run once, in this order, before the first frame, as
        // GLSurfaceView's GL thread calls them.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 320);
        int frames = 0;
        while (frames < maxFrames && !activity.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            // Two seconds with no request ends the run early, so a stopped timer cannot hang the
            // test; frames then shows how many were drawn.
            if (!requests.tryAcquire(2, TimeUnit.SECONDS))
                break;
            // Folds every extra request into this one frame: with 3 permits, tryAcquire takes 1,
            // drainPermits takes the other 2, and one frame is drawn.
            requests.drainPermits();
            renderer.onDrawFrame(gl);
            frames++;
        }
        // Runs the main-thread work the last frame posted, so the printed state includes it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("frames: " + frames + ", pendingAction: " + GameRenderer.pendingAction
                + ", title menu open (inMenu): " + renderer.inMenu);
    }
}
