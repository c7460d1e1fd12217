package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Robolectric finds the manifest (through target/resources.apk) and an Activity launches.
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void manifestIsLoaded() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("com.wagame.ShangHaiFantan_Lite", ctx.getPackageName());
        ActivityInfo info = ctx.getPackageManager().getActivityInfo(
                new ComponentName(ctx, "com.wagame.ShangHaiFantan_Lite.ShangHaiFantan"), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
        assertEquals(android.R.style.Theme_NoTitleBar_Fullscreen, info.getThemeResource());
    }

    @Test
    public void activityLaunches() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(a.getWindow().getDecorView());
    }
}
