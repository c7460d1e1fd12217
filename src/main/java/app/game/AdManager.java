/*
 * Holds the ad state for one activity and drives three ads from the Google Mobile Ads SDK: an
 * adaptive banner, a second banner and an interstitial. Helper threads and listeners read and
 * write its public fields directly. The volatile integer states act as small state machines: 0 not
 * loaded, 1 loading, 2 loaded, 3 failed. The instance methods start a short-lived thread that
 * posts its work to the UI thread with runOnUiThread. The static show and hide methods touch views
 * directly. Nothing happens until started is true, and most banner calls also need adsEnabled.
 */
package app.game;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.wagame.ShangHaiFantan_Lite.ShangHaiFantan;

public final class AdManager {
	public ShangHaiFantan activity;
	public boolean adsEnabled = true;
	public ConsentInformation consentInfo = null;;
	public ConsentForm consentForm = null;
	
	public AdView bannerView = null;
	public boolean bannerListenerSet = false;
	public boolean secondBannerListenerSet = false;
	public boolean started = false;
	public boolean initDone = false;
	/**
	 * Set to 2 when MobileAds initialization completes and to 3 when starting it throws. Loader
	 * threads poll it in a loop, which is why it is volatile.
	 */
	public volatile int sdkStatus = 0;
	/**
	 * Static, so every AdManager instance shares it. BannerLoadThread clears it after its
	 * UI-thread step.
	 */
	public static boolean bannerLoadBusy = false;
	public boolean bannerVisibleWanted = false;
	public boolean secondBannerWanted = false;
	/**
	 * Starts at 50 and is replaced by the adaptive banner's pixel height whenever the banner is
	 * shown or finishes loading.
	 */
	public int bannerHeight = 50;
	public volatile int bannerState = 0;
	public volatile int secondBannerState = 0;
	/**
	 * Counts the second banner's loaded shows since the last refreshBanner. lastShownMs holds the
	 * start of the latest counted show, and accumulatedMs holds visible time summed over
	 * refreshes.
	 */
	public int secondBannerShows = 0;
	public long accumulatedMs = 0;
	public long lastShownMs = 0;

	
	public InterstitialAd interstitialAd = null;
	public volatile int interstitialState = 0;  //0 Not Load 1 Loading  2 Loaded 3 Fail
	/**
	 * Static, so it guards against overlapping interstitial loads across all instances. It is set
	 * in loadInterstitial and cleared in every load outcome.
	 */
	public static boolean interstitialLoading = false;
	public static boolean interstitialShowing = false;
	public static boolean retryScheduled = false;
	
	public GameRenderer gameScreen = null;
	
	public RelativeLayout layout = null;
	public AdView secondBannerView = null;
	
	public float screenWidthPx = 0.0f;

	
	/**
	 * Records the wish even when the banner view does not exist yet, so
	 * BannerAdListener.onAdLoaded can reveal it later. It touches a view, so it must run on the UI
	 * thread.
	 */
	public static void showBanner(AdManager adManager) {
		if (!adManager.started)
			return;
		
		if(!adManager.adsEnabled)
			return;
		
		adManager.bannerVisibleWanted = true;
		if (adManager.bannerView != null) {
			adManager.bannerView.setVisibility(View.VISIBLE);
			// Recomputed because getAdSize reads the current display width, and the size it
			// returns follows the current orientation.
			adManager.bannerHeight = adManager.getAdSize().getHeightInPixels(adManager.activity);
		}
	}
	
	public static void hideBanner(AdManager adManager) {
		if (!adManager.started)
			return;
		
		if(!adManager.adsEnabled)
			return;
		
		adManager.bannerVisibleWanted = false;
		if (adManager.bannerView != null)
			adManager.bannerView.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike the main banner, this skips the adsEnabled check. A show is counted and timestamped
	 * only when the second banner has loaded (state 2 or higher), and refreshBanner later uses
	 * that timestamp.
	 */
	public static void showSecondBanner(AdManager adManager) {
		if (!adManager.started)
			return;
		
		adManager.secondBannerWanted = true;
		if (adManager.secondBannerView != null) {
			adManager.secondBannerView.setVisibility(View.VISIBLE);
			if (adManager.secondBannerState >= 2) {
				adManager.secondBannerShows++;
				adManager.lastShownMs   = System.currentTimeMillis();
			}
		}
	}
	
	public AdManager()
	{
		activity = null;
	}

	
	/**
	 * Hides the second banner and restores the main one on the UI thread. The second banner's
	 * visible time is added to accumulatedMs. Once more than 3000 ms have built up, the total
	 * resets and one AdLoaderThread starts, guarded by retryScheduled.
	 */
	public void refreshBanner() {
		if (!started)
			return;
		
		Thread th = new Thread() {
			public void run() 
			{
				super.run();
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if(started) {
							secondBannerWanted = false;
							if (secondBannerView != null) {
								secondBannerView.setVisibility(View.GONE);
								if (secondBannerShows > 0 && secondBannerState >= 2) {

									// Example: two shows of 1600 ms each sum to 3200, which passes
									// the check below. Two shows of 1500 ms give exactly 3000,
									// which does not.
									accumulatedMs += (System.currentTimeMillis() - lastShownMs);
									// A show is timed once; a later refresh while hidden adds nothing.
									secondBannerShows = 0;
									if (accumulatedMs > 3000) {
										lastShownMs = System.currentTimeMillis();
										accumulatedMs = 0;
										if (started && !retryScheduled) {
					    					retryScheduled = true;
					    					new AdLoaderThread(AdManager.this).start();
					    				}
									}
								}
							}
						}
						// The main banner comes back unless its load failed (state 3).
						// resetBannerState is what allows it again.
						if(bannerState<3)
							showBanner(AdManager.this);
					}
				});
			}
		};
		th.start();
	}
	
	// Clears a failed banner state.
	public void resetBannerState() {
		bannerState = 0;
	}
	
	/**
	 * Lets non-UI callers hide the banner: the hide is posted to the UI thread from a throwaway
	 * thread.
	 */
	public void scheduleHideBanner() {
		if (!started)
			return;
		if(!adsEnabled)
			return;
		
		Thread th = new Thread() {
			public void run()
			{
				activity.runOnUiThread(new Runnable() {
					public void run() {
						hideBanner(AdManager.this);
					}
				});
			};
		};
		th.start();
	};
	
	/**
	 * The show counterpart of scheduleHideBanner, posted to the UI thread the same way.
	 */
	public void scheduleShowBanner() {
		if (!started)
			return;
		if(!adsEnabled)
			return;     
		
		Thread th = new Thread() {
			public void run()
			{
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showBanner(AdManager.this);
					}
				});
			};
		};
		th.start();
	};
	
	/**
	 * Banner width in dp is pixels over density, e.g. 1080 / 2.625 gives 411. The pixel width is
	 * also kept in screenWidthPx.
	 */
	public AdSize getAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenWidthPx = (float) outMetrics.widthPixels;
        
        float widthPixels = screenWidthPx;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Given the width in dp, the SDK chooses the banner height for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
	
	/**
	 * Allows one load at a time. interstitialLoading is set here and cleared by the load callback
	 * or the exception path, so a call during a load returns with no effect.
	 */
	public void loadInterstitial() {
		if (!started)
			return;
		
		if (interstitialLoading) {
			return;
		}
		
		interstitialLoading = true;
		
		Thread th = new Thread() {
			public void run() {
				super.run();
				long t = System.currentTimeMillis();
				// wait up to 10 seconds for the ads SDK to finish initializing
				while (true) {
					if (sdkStatus >= 2) {
						break;
					}
					if ((System.currentTimeMillis() - t) >= 10000) {
						break;
					}
				}
				// The load runs on the UI thread whether or not initialization finished within the
				// 10 seconds.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							interstitialState = 1;
							AdRequest adRequest = new AdRequest.Builder().build();
							InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
				                @Override
				                public void onAdLoaded(InterstitialAd ad) {
				                    interstitialAd = ad;
				                    Log.d("GameAds", "admob Interstitial loaded");
				                    interstitialState = 2;
				                    interstitialLoading = false;
				                    if (interstitialAd != null) {
				                        // The callback reloads after dismissal, so the next show
				                        // finds an ad ready.
				                        interstitialAd.setFullScreenContentCallback(new InterstitialCallback(AdManager.this));
				                    }
				                }
				                @Override
				                public void onAdFailedToLoad(LoadAdError loadAdError) {
				                    Log.i("GameAds", loadAdError.toString());
				                    interstitialState = 3;
				                    interstitialAd = null;
				                    interstitialLoading = false;
				                }
				            });
						}catch (Exception ex) {
							interstitialState = 3;
							interstitialLoading = false;
						}
					}
				});
			}
		};
		th.start();
	}
	
	/**
	 * Pauses the game with run state 0 before showing, and InterstitialCallback restores state 2
	 * on dismissal. With no ad ready, it starts a load and clears interstitialShowing, since
	 * nothing is shown.
	 */
	public void showInterstitial() {
		if (!started)
			return;
		
		interstitialShowing = true;
		Thread th = new Thread() {
			public void run() {
				super.run();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (interstitialAd != null) {
							if (gameScreen != null)
								gameScreen.setRunState(0);
							interstitialAd.show(activity);
						}else {
							loadInterstitial();
							interstitialShowing = false;
						}
					}
				});
			}
		};
		th.start();
	}
}
