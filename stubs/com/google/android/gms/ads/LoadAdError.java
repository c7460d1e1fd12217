// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
