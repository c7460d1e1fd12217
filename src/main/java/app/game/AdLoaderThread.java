/*
 * Starts the second banner's load on a background thread. It first busy-waits until the
 * interstitial and the first banner are no longer in state 1 and the SDK status reaches 2. It then
 * attaches an AdLoadListener to the banner view once and issues the ad request on the UI thread.
 */
package app.game;

import android.view.View;
import com.google.android.gms.ads.AdRequest;

public final class AdLoaderThread extends Thread {
    public final AdManager adManager;

    public AdLoaderThread(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public final void run() {
        super.run();
        long LOAD_TIMEOUT = 10000;
        // By operator precedence, the 10-second limit bounds only the sdkStatus wait, so the loop
        // keeps spinning while either other ad is still in state 1.
        long startMs = System.currentTimeMillis();
        // wait until the other ads are loaded and the SDK is ready or the timeout passed
        while (this.adManager.interstitialState == 1
                || this.adManager.bannerState == 1
                || this.adManager.sdkStatus < 2 && System.currentTimeMillis() - startMs < LOAD_TIMEOUT) {
        }

        // secondBannerListenerSet makes sure the listener is attached only once.
        if (!this.adManager.secondBannerListenerSet && this.adManager.secondBannerView != null) {

            this.adManager.secondBannerListenerSet = true;

            this.adManager.secondBannerView.setAdListener(new AdLoadListener(this.adManager));

        }
        this.adManager.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // State 1 means a load is already running, so no second request is issued. The
                    // listener later moves the state to 2 or 3.
                    if (adManager.secondBannerView != null && adManager.secondBannerState != 1) {
                        adManager.secondBannerState = 1;
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adManager.secondBannerView.loadAd(adRequest);
                        adManager.secondBannerShows = 0;
                        adManager.accumulatedMs = 0L;
                        if (!adManager.secondBannerWanted) {
                            // The ad loads hidden until it is wanted.
                            adManager.secondBannerView.setVisibility(View.GONE);
                        }
                    }
                    AdManager.retryScheduled = false;
                } catch (Exception e) {
                    // Any exception marks the load failed and still clears retryScheduled, as the
                    // success path does.
                    adManager.secondBannerState = 3;
                    AdManager.retryScheduled = false;
                }
            }
        });
    }
}
