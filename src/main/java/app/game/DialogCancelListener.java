/*
 * Cancelling the dialog sets the renderer's run state to 2, the same state InterstitialCallback
 * restores after an ad is dismissed.
 */
package app.game;

import android.content.DialogInterface;

public final class DialogCancelListener implements  DialogInterface.OnCancelListener  {
	
	public final GameRenderer gameScreen;
	
	public DialogCancelListener(GameRenderer gameScreen) {
		this.gameScreen = gameScreen;
	}

	public void onCancel(DialogInterface dialog) {
		gameScreen.setRunState(2);
	}
	
}
