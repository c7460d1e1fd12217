package app.game;

// shows the second banner and hides the main one on the UI thread
public final class BannerRevealThread extends Thread {
	
	public final AdManager adManager;
	
	public BannerRevealThread(AdManager adManager) {
		this.adManager = adManager;
	}
	
	public void run() {
		super.run();
		
		// The second banner is shown before the main one is hidden. Any exception drops the rest
		// silently.
		adManager.activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					AdManager.showSecondBanner(adManager);
		      		AdManager.hideBanner(adManager);
				}catch(Exception ex) {
					return;
				}
			}
        });
	}
}
