/*
 * Receives consent-form load failures and drops them: the handler only calls getClass on
 * adManager. No ad state changes and no reload is attempted.
 */
package app.game;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormLoadFailureListener
  implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
	
	public final AdManager adManager;
	
	public ConsentFormLoadFailureListener(AdManager adManager) {
		this.adManager = adManager;
	}
	
	@Override
	public void onConsentFormLoadFailure(FormError formError) {
		adManager.getClass();
	    }
}
