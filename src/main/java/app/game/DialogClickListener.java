/*
 * Any dialog button press sets the renderer's run state to 2, whichever button was pressed.
 */
package app.game;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener{
	
	public final GameRenderer gameScreen;
	
	public DialogClickListener(GameRenderer gameScreen) {
		this.gameScreen = gameScreen;
	}

	public void onClick(DialogInterface dialog, int which) {
		gameScreen.setRunState(2);
	}
}
