package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads SDK (not served by the registries here): no network, no ad content.
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String toString() {
        return "Code: " + code + " Message: " + message;
    }
}
