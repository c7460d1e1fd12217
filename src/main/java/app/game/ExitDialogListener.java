/*
 * Confirming the exit dialog does three things in order: stops the shared sound manager, sets run
 * state 3 and calls finish on gameScreen.game.
 */
package app.game;

import android.content.DialogInterface;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
	
	public final GameRenderer gameScreen;

	public ExitDialogListener(GameRenderer gameScreen) {
		this.gameScreen = gameScreen;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		GameRenderer.soundManager.stop();
		gameScreen.setRunState(3);
		gameScreen.game.finish();
	}
	
}
