/*
 * Runs after the consent status is refreshed. It loads the consent form when one is available and
 * hands it to ConsentFormLoadSuccessListener, which decides whether to show it. With no form
 * available or no activity, nothing happens, and exceptions from the load call are dropped.
 */
package app.game;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentInfoSuccessListener
implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
	
	public final AdManager adManager;
	
	public ConsentInfoSuccessListener(AdManager adManager) {
		this.adManager = adManager;
	}
	
	@Override
	public void onConsentInfoUpdateSuccess() {
		if (adManager.consentInfo.isConsentFormAvailable()) {
			if (adManager.activity != null) {
				try {
	        		UserMessagingPlatform.loadConsentForm(adManager.activity, new ConsentFormLoadSuccessListener(adManager), new ConsentFormLoadFailureListener(adManager));
			      }catch(Exception ex) {
	        		return;
	        	}
			}
		}else {
			adManager.getClass();
		}
	}
}
