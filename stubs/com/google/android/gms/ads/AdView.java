// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
// A plain View: loadAd reports a load to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is not kept here, unlike the SDK, where getAdSize returns it.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }
}
