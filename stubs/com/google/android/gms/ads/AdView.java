package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
// A plain View: loadAd reports a load to its listener on the main thread.
public class AdView extends View {
    private AdListener listener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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

    protected void onMeasure(int widthSpec, int heightSpec) {
        if (adSize == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.getWidth() * density + 0.5f), adSize.getHeightInPixels(getContext()));
    }
}
