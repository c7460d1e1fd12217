package app.game;

import com.google.android.gms.ads.AdRequest;

//load AdMob banner
public final class BannerLoadThread extends Thread {
	
	public final AdManager adManager;
	
	public BannerLoadThread(AdManager adManager) {
		this.adManager = adManager;
	}

	public void run() {
		super.run();
		
		long t = System.currentTimeMillis();
		// wait while other ads are loading, and up to 10 seconds for the SDK
		while (true) {
			// Interstitial or second-banner loading blocks here with no timeout. Only the SDK wait
			// is capped at 10 seconds.
			if (adManager.interstitialState == 1)
				continue;
			if (adManager.secondBannerState == 1)
				continue;
			if (!(adManager.sdkStatus >= 2)) {
				if ((System.currentTimeMillis() - t) < 10000)
					continue;
			}
			break;
		}
		
		if(adManager.adsEnabled) {
			// The listener is attached only once per AdManager.
			if (!adManager.bannerListenerSet && adManager.bannerView != null) {
				adManager.bannerListenerSet = true;
				adManager.bannerView.setAdListener(new BannerAdListener(adManager));
			}
		}
		
		adManager.activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Skips a new request while one is still loading.
					if (adManager.bannerView != null && adManager.bannerState != 1) {		
						adManager.bannerState = 1;
		                AdRequest adRequest = new AdRequest.Builder().build();
		                adManager.bannerView.loadAd(adRequest);
		                if(!adManager.bannerVisibleWanted)
							AdManager.hideBanner(adManager);
					}
				} catch (Exception ex) {
					// a request that threw counts as failed, so the other loads stop waiting on it
					adManager.bannerState = 3;
				}
				// Cleared even when the request threw or was skipped.
				adManager.bannerLoadBusy = false;
			}
		});
		
	}

	
}
