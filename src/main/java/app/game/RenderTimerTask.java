/*
 * A timer tick that asks the game's surface view to render one frame. It does so only while the
 * activity is not paused, the renderer is in mode 2, and the game and its surface view both exist.
 */
package app.game;

import java.util.TimerTask;

public final class RenderTimerTask extends TimerTask{
	
	public final GameRenderer gameScreen;

	public RenderTimerTask(GameRenderer gameScreen) {
		this.gameScreen = gameScreen;
	}
	
	public void run()
	{
		if(GameRenderer.activityPaused)
			return;
		
		if(gameScreen.mode != 2)
			return;

		if(gameScreen.game==null)
			return;
		
		if(gameScreen.game.surfaceView==null)
			return;

		gameScreen.game.surfaceView.requestRender();
	}
	
	
}
