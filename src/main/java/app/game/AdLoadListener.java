package app.game;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * secondBannerState is 1 while loading, 2 when loaded and 3 on failure. The banner is shown on
 * load only if it is still wanted.
 */
public final class AdLoadListener extends AdListener {
    public final AdManager adManager;

    public AdLoadListener(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError errorCode) {
        Log.d("GameAds", "admob medium:" + errorCode.toString());
        this.adManager.secondBannerState = 3;
    }

    @Override
    public final void onAdLoaded() {
        AdManager adManager2 = this.adManager;
        adManager2.secondBannerState = 2;
        Log.d("GameAds", "admob medium loaded");
        if (this.adManager.secondBannerWanted) {
            AdManager.showSecondBanner(this.adManager);
        }
    }
}
