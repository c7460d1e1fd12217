// Stand-in for the User Messaging Platform (not served by the registries here): no network, no form content.
// loadConsentForm hands over a form when one is available, else reports an error.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /**
     * Calls back before returning; the SDK loads the form in the background and calls back later.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
            OnConsentFormLoadFailureListener failure) {
        if (consentInformation.isConsentFormAvailable())
            success.onConsentFormLoadSuccess(new ConsentForm());
        else
            failure.onConsentFormLoadFailure(new FormError());
    }
}
