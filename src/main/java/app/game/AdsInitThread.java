/*
 * On a worker thread, starts the Mobile Ads SDK and then posts a consent-status request to the UI
 * thread. Completed initialization sets adManager.sdkStatus to 2, which the ad loaders wait for.
 * An exception while starting sets sdkStatus to 3 and initDone to false. The consent request hands
 * off to ConsentInfoSuccessListener or ConsentInfoFailureListener.
 */
package app.game;

import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

// Google MobileAds.initialize
public final class AdsInitThread extends Thread {
	
	public final AdManager adManager;
	
	public AdsInitThread(AdManager adManager) {
		this.adManager = adManager;
	}

	public void run() {
		super.run();
		
        try {
        	MobileAds.initialize(adManager.activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                	adManager.getClass();
                	Log.d("GameAds", "MobileAds Init.");
                	adManager.sdkStatus = 2;
                }
            });

            adManager.activity.runOnUiThread(new Runnable() {
    			public void run() {
    				try {
    			        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
    			                .setTagForUnderAgeOfConsent(false)
    			                .build();
    			        
    				    // consentInfo must be stored before the request, because both consent
    				    // listeners read it.
    				    adManager.consentInfo = UserMessagingPlatform.getConsentInformation(adManager.activity);
    					adManager.consentInfo.requestConsentInfoUpdate(
    		    	    	 adManager.activity,
    		    	         params,
    		    	         new ConsentInfoSuccessListener(adManager),
    		    	         new ConsentInfoFailureListener(adManager));
    				}catch (Exception ex)
    				{
    					// Exceptions from building or sending the request are dropped, so there is
    					// no consent flow and no retry.
    					return;
    				}
    			}
    		});
        } catch (Exception ex) {
        	adManager.getClass();
        	Log.d("GameAds", "MobileAds Init Error: 3");
            adManager.sdkStatus = 3;
            adManager.initDone = false;
        }
    }
}
