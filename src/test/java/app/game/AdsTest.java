/*
 * Robolectric tests of the ad manager, driven through Driver. They cover banner visibility from
 * the in-game menu, a banner request that throws, an interstitial shown at the pre-hand choice,
 * and the consent form. Waits on the game's own threads use untilUi, and waits on game state use
 * frame-counted until. ConsentInformation.status is static, so an @After hook puts it back and one
 * test's setting cannot reach the next.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Banner, interstitial before a hand (and the pause it causes), consent form, through the stand-ins.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.game"})
public class AdsTest {
    // Runs after every test, so REQUIRED set by the consent test does not carry into later tests.
    @After
    public void noConsentRequired() {
        ConsentInformation.status = ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    // The in-game menu, opened by holding key 11 at state 20: its entries show the banner again.
    @Test
    public void menuActionsShowTheBanner() {
        Driver d = Driver.atTurn();
        AdManager ads = d.game.adManager;
        d.untilUi(() -> ads.bannerState == 2, "banner loaded");
        d.openMenu();
        d.untilUi(() -> ads.secondBannerView.getVisibility() == View.VISIBLE, "menu shows the second banner");
        // As on the title menu, an entry that is not highlighted takes two taps.
        d.tapKey(0);
        d.tapKey(0);                            // rules
        // resumeTimer 50 marks the rules page, which must appear within 10 frames.
        d.until(() -> d.game.resumeTimer == 50, 10, "rules page");
        d.untilUi(() -> ads.bannerView.getVisibility() == View.VISIBLE
                && ads.secondBannerView.getVisibility() == View.GONE, "banner shown, the second one hidden");
    }

    // A banner request that throws counts as failed, so the loads that wait while one is in flight go on.
    @Test
    public void aRequestThatThrowsIsNotLeftLoading() {
        Driver d = new Driver().toTitle();
        AdManager ads = d.game.adManager;
        d.untilUi(() -> ads.bannerState == 2, "banner loaded");
        // Replaces the banner view with one whose loadAd throws, so the next load goes down the
        // failure path.
        ads.bannerView = new AdView(d.activity) {
            @Override
            public void loadAd(AdRequest request) {
                throw new IllegalStateException("no ad service");
            }
        };
        // Resetting the state to 0 lets BannerLoadThread issue a new request instead of treating
        // the banner as loaded.
        ads.bannerState = 0;
        new BannerLoadThread(ads).start();
        d.untilUi(() -> ads.bannerState == 3, "the request failed");
    }

    // State 14's choice shows an interstitial: the game pauses while it is up, goes on when it is dismissed,
    // and the next one is loaded.
    @Test
    public void interstitialBeforeAHand() {
        Driver d = new Driver().toTitle();
        AdManager ads = d.game.adManager;
        d.tapKey(5);                            // story (item 0 is highlighted already)
        d.until(() -> GameRenderer.pendingAction == 11, 60, "story intro");
        // Taps key 5 every 20 frames to step through the story text until state 14, with up to 200
        // frames allowed.
        d.until(() -> { if (d.frames % 20 == 0) d.tapKey(5); return GameRenderer.pendingAction == 14; }, 200, "before a hand");
        d.until(() -> d.game.preHandPhase == 20, 100, "choice");
        d.untilUi(() -> ads.interstitialAd != null, "an interstitial loaded");

        // Between down and up the test calls glFrame, not frame, so the main looper runs nothing
        // before the release.
        d.touch(MotionEvent.ACTION_DOWN, 275, 135);    // left choice (key 5)
        d.glFrame();
        d.touch(MotionEvent.ACTION_UP, 275, 135);
        d.untilUi(() -> d.game.mode == 0, "game paused for the ad");
        // The main looper is not idled here, so these frames test the pause itself: the state
        // stays 14 and the phase stays 20.
        for (int i = 0; i < 10; i++) d.glFrame();      // no state steps while the ad is up
        assertEquals(14, GameRenderer.pendingAction);
        assertEquals(20, d.game.preHandPhase);

        // Mode 2 after dismissal means the game runs again, and a fresh interstitial must already
        // be loaded.
        d.untilUi(() -> d.game.mode == 2 && ads.interstitialAd != null, "ad dismissed and the next one loaded");
        d.until(() -> GameRenderer.pendingAction == 16, 20, "the hand is dealt");
    }

    // Consent required: the form is loaded and shown, consent is obtained, and a fresh form is kept.
    @Test
    public void consentFormShownWhenRequired() {
        // Set before the Driver is built, because the activity starts the consent check when it
        // launches.
        ConsentInformation.status = ConsentInformation.ConsentStatus.REQUIRED;
        Driver d = new Driver();
        AdManager ads = d.game.adManager;
        d.untilUi(() -> ads.consentInfo != null && ads.consentForm != null, "consent form loaded");
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, ads.consentInfo.getConsentStatus());
        // After consent, the launch must still reach the title menu.
        d.toTitle();
    }
}
