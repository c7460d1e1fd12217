// Stand-in for the User Messaging Platform (not served by the registries here): no network, no form content.
// Reports that no consent is required and that there is no form, unless a test sets status.
// A form is available while consent applies (REQUIRED or OBTAINED).
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    /** The status reported; a test may set it (e.g. to ConsentStatus.REQUIRED). */
    public static int status = ConsentStatus.NOT_REQUIRED;

    public static class ConsentStatus {
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /**
     * Calls success before returning and never calls failure; the SDK's request runs in the
     * background.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return status;
    }

    public boolean isConsentFormAvailable() {
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }
}
