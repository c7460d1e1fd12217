/*
 * Stores banner load results in adManager.bannerState: 2 on success, 3 on failure. On success, the
 * banner is revealed only if showBanner asked for it in the meantime, and bannerHeight is
 * refreshed from the adaptive size.
 */
package app.game;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

// check banner state
public final class BannerAdListener extends AdListener {
	
	public final AdManager adManager;

	public BannerAdListener(AdManager adManager) {
		this.adManager = adManager;
	}
	
	@Override
	public void onAdFailedToLoad(LoadAdError adError) {
		adManager.getClass();
		 Log.d("GameAds", "admob banner:" + adError.toString());   //Code:0=ERROR_CODE_INTERNAL_ERROR 1=ERROR_CODE_INVALID_REQUEST 2=ERROR_CODE_NETWORK_ERROR 3=ERROR_CODE_NO_FILL
		// State 3 makes refreshBanner skip showing the banner until resetBannerState clears it.
		adManager.bannerState = 3;
	}
	
	@Override
	public void onAdLoaded() {
		adManager.bannerState = 2;
		Log.d("GameAds", "admob banner loaded"); 
		if (adManager.bannerVisibleWanted) {
			// bannerView must be set before a load starts, which BannerLoadThread checks before
			// loading.
			adManager.bannerView.setVisibility(View.VISIBLE);
			adManager.bannerHeight = adManager.getAdSize().getHeightInPixels(adManager.activity);
		}
	}
}
