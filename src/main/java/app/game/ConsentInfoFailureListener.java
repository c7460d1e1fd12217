/*
 * Receives consent-status update failures and ignores them: the handler only calls getClass. No
 * state in adManager changes and no consent form is loaded.
 */
package app.game;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class ConsentInfoFailureListener
implements ConsentInformation.OnConsentInfoUpdateFailureListener {
	
	public final AdManager adManager;

	public ConsentInfoFailureListener(AdManager adManager) {
		this.adManager = adManager;
	}
	 
	@Override
	public void onConsentInfoUpdateFailure(FormError formError) {
		adManager.getClass();
	}
}
