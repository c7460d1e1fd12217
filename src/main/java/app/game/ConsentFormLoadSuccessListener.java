/*
 * Shows a loaded consent form when the consent status is REQUIRED. After each dismissal, it loads
 * the form again through a new instance of itself. The chain stops once the status is no longer
 * REQUIRED, because the reloaded form is then stored but not shown. adManager.consentInfo must
 * already be set, which AdsInitThread does before requesting the update.
 */
package app.game;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormLoadSuccessListener
implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
	
	public final AdManager adManager;
	
	 public ConsentFormLoadSuccessListener(AdManager adManager) {
		 this.adManager = adManager;
	 }
	 
	 @Override
	 public void onConsentFormLoadSuccess(ConsentForm consentForm) {
	       // The form is kept even when it is not shown, so adManager.consentForm always holds the
	       // latest loaded form.
	       adManager.consentForm = consentForm;
	    	   if (adManager.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
	    		   adManager.consentForm.show(adManager.activity, new ConsentForm.OnConsentFormDismissedListener() {
	    			   @Override
	    		       public void onConsentFormDismissed(FormError formError) {
	    		           if (adManager.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
	    		        	   adManager.getClass();
	    		           }
	    		           if (adManager.activity != null) {
	    		        	  try {
	    		                  // A load that throws ends the chain quietly, and the form
	    		                  // already stored in adManager.consentForm stays in place.
	    		                  UserMessagingPlatform.loadConsentForm(adManager.activity, new ConsentFormLoadSuccessListener(adManager), new ConsentFormLoadFailureListener(adManager));
	    					      }catch(Exception ex) {
	    		                      return;
	    		                  }
		    		        }
	    		       }
	                	});
	    	   	}
	    }
}
