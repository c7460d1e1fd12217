// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
package com.google.android.gms.ads;

/**
 * Abstract here; the SDK class has empty methods, with onAdClicked and onAdImpression among them.
 */
public abstract class FullScreenContentCallback {
    public abstract void onAdShowedFullScreenContent();

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdFailedToShowFullScreenContent(AdError error);
}
