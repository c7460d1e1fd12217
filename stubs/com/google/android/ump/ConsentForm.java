// Stand-in for the User Messaging Platform (not served by the registries here): no network, no form content.
// show stands for a form the user answers: consent becomes OBTAINED and the form is dismissed.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    /**
     * Calls back before returning, with no form shown.
     */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation.status = ConsentInformation.ConsentStatus.OBTAINED;
        listener.onConsentFormDismissed(null);
    }
}
