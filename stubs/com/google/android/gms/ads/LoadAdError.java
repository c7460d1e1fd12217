package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
