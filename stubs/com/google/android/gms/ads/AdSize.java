// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
// Heights are in dp; an anchored adaptive banner is 15% of the screen height, at least 50 and at most 90 dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /**
     * The width argument is ignored here; in the SDK the returned size takes that width.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = (int) (dm.heightPixels / dm.density);
        return new AdSize(Math.max(50, Math.min(90, screenHeight * 15 / 100)));
    }

    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
