/*
 * Records how the second banner's load ended in AdManager.secondBannerState, 3 on failure and 2 on
 * success, and shows the banner once it has loaded if it is still wanted.
 */
package app.game;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class AdLoadListener extends AdListener {
    public final AdManager adManager;

    public AdLoadListener(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        Log.d("GameAds", "admob medium:" + adError.toString());
        this.adManager.secondBannerState = 3;
    }

    @Override
    public final void onAdLoaded() {
        this.adManager.secondBannerState = 2;
        Log.d("GameAds", "admob medium loaded");
        // A load can finish while the banner is not wanted, and then it stays hidden.
        if (this.adManager.secondBannerWanted) {
            AdManager.showSecondBanner(this.adManager);
        }
    }
}
