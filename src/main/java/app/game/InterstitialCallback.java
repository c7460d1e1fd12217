/*
 * Reacts to full-screen interstitial events for adManager. Once an ad is shown, its object is
 * dropped. On dismissal, the game resumes with run state 2, three renderer fields are reset and a
 * new ad is loaded. A failed show records state 3 and clears the ad without starting a reload.
 */
package app.game;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class InterstitialCallback extends FullScreenContentCallback {
	
	public final AdManager adManager;
	
	public InterstitialCallback(AdManager adManager) {
		this.adManager = adManager;
	}
	
    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        adManager.interstitialShowing = false;
        adManager.getClass();
        Log.d("GameAds", "The ad was dismissed.");
        if (adManager.gameScreen != null) {
        	adManager.gameScreen.setRunState(2);
            adManager.gameScreen.hideHeart = false;
            adManager.gameScreen.exitConfirmed = false;
            adManager.gameScreen.fadeStep = 0;
        }
        // If a load is already in progress, this returns at once through the interstitialLoading
        // guard.
        adManager.loadInterstitial();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show.
    	adManager.getClass();
        Log.d("GameAds", "The ad failed to show.");
        adManager.interstitialAd = null;
        adManager.interstitialState = 3;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
    	adManager.interstitialShowing = true;
        // Clearing the ad makes the next showInterstitial call start a load instead of showing
        // this one again.
        adManager.interstitialAd = null;
        adManager.getClass();
        Log.d("GameAds", "The ad was shown.");
    }
}
