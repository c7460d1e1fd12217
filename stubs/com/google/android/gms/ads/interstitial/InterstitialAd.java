// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
// load hands over an ad on the main thread; show reports shown and then dismissed to its callback.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    /**
     * The ad unit id and request are ignored and loading never fails, so onAdFailedToLoad is never
     * called.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored; nothing is displayed.
     */
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback == null)
                    return;
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
