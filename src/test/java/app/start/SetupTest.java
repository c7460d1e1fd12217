/*
 * Checks that Robolectric loads the app's manifest: the expected package name, and for the main
 * activity a landscape orientation and the fullscreen theme without a title bar.
 */
package app.start;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Robolectric finds the manifest (through target/resources.apk).
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void manifestIsLoaded() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("com.wagame.ShangHaiFantan_Lite", ctx.getPackageName());
        // Flags 0 asks for plain ActivityInfo; a component missing from the manifest throws
        // NameNotFoundException and fails the test.
        ActivityInfo info = ctx.getPackageManager().getActivityInfo(
                new ComponentName(ctx, "com.wagame.ShangHaiFantan_Lite.ShangHaiFantan"), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
        assertEquals(android.R.style.Theme_NoTitleBar_Fullscreen, info.getThemeResource());
    }

}
