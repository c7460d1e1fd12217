/*
 * Android activity that builds the game's renderer and ad views, then passes touch, key and
 * lifecycle events into the game. onCreate must create the AdManager before the GameRenderer,
 * because the renderer's constructor reads it through the static instance. It then stacks a
 * GLSurfaceView, a bottom banner and a hidden centred rectangle ad in one RelativeLayout. The
 * surface draws only when asked to, so nothing in this class paces frames. Touches are rescaled to
 * the 480x320 game screen using the surface size the renderer stores here, and onPause/onResume
 * stop and restart a running game (mode 2) around the GL surface's own pause.
 */
package com.wagame.ShangHaiFantan_Lite;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.game.AdManager;
import app.game.AdsInitThread;
import app.game.BannerLoadThread;
import app.game.GameRenderer;
import engine.InputState;

// Start activity: creates the game's classes and sets them going (frames come from RenderTimerTask).
public class ShangHaiFantan extends Activity {
    public static ShangHaiFantan instance;
    public static AudioManager audioManager;

    public AdManager adManager;
    public GameRenderer gameScreen;
    public GLSurfaceView surfaceView;
    // surface size, set by the renderer's onSurfaceChanged
    public int surfaceWidth, surfaceHeight;
    // whether onPause stopped a running game
    private boolean resumeRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // initGame (run by the renderer's constructor) reads instance.adManager
        adManager = new AdManager();
        adManager.activity = this;
        gameScreen = new GameRenderer(this);

        surfaceView = new GLSurfaceView(this);
        surfaceView.setRenderer(gameScreen);
        // RENDERMODE_WHEN_DIRTY draws only when requestRender is called, so the screen changes
        // only when something outside asks for a frame.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(surfaceView);
        adManager.bannerView = new AdView(this);
        // The banner size comes from AdManager.getAdSize, while the second view is fixed at
        // MEDIUM_RECTANGLE and starts GONE, so it takes no layout space until shown.
        adManager.bannerView.setAdSize(adManager.getAdSize());
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Added after the surface view, so the RelativeLayout draws the banner over the game.
        layout.addView(adManager.bannerView, bannerParams);
        adManager.secondBannerView = new AdView(this);
        adManager.secondBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adManager.secondBannerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        secondParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(adManager.secondBannerView, secondParams);
        adManager.layout = layout;
        adManager.gameScreen = gameScreen;
        // started is set only after both ad views, the layout and the renderer have been handed to
        // the manager.
        adManager.started = true;
        setContentView(layout);

        // Ad setup and banner loading run on their own threads so onCreate does not wait for them;
        // the interstitial load is requested from here.
        new AdsInitThread(adManager).start();
        new BannerLoadThread(adManager).start();
        adManager.loadInterstitial();
    }

    // Touches go to the input table in 480x320 screen units.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up or cancel always releases the touch; downs and moves are dropped until the surface
        // size is known, which also avoids a division by zero. Example: on a 1920x1080 surface, a
        // touch at (960, 540) becomes (240, 160).
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            InputState.touchUp();
        else if (surfaceWidth > 0 && surfaceHeight > 0)
            InputState.touchDown((int) (event.getX() * 480 / surfaceWidth), (int) (event.getY() * 320 / surfaceHeight));
        return true;
    }

    // Back asks the game to exit (its exit step ends in handler message 1, the exit dialog).
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never reaches the key table; returning true stops the system from closing the
            // activity, and only exitStep is set.
            gameScreen.exitStep = 10;
            return true;
        }
        // Other keys go into the raw key table and are still passed on to the default handling.
        InputState.keyDown(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back's release is swallowed too, so the key table never sees Back in either direction.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        InputState.keyUp(keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameRenderer.activityPaused = true;
        // Remembers whether the game was running (mode 2), so onResume restarts only a game that
        // this pause stopped; other modes are left as they were.
        resumeRun = gameScreen.mode == 2;
        if (resumeRun)
            gameScreen.setRunState(0);
        surfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes in the opposite order to onPause: the surface restarts before the paused flag is
        // cleared and the run state is restored.
        surfaceView.onResume();
        GameRenderer.activityPaused = false;
        if (resumeRun)
            gameScreen.setRunState(2);
    }
}
