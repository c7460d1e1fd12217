// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
package com.google.android.gms.ads;

/**
 * Both methods are abstract here; in the SDK they are empty and need no override.
 */
public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(LoadAdError error);
}
