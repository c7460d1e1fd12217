// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public abstract void onAdLoaded(InterstitialAd ad);

    public abstract void onAdFailedToLoad(LoadAdError error);
}
