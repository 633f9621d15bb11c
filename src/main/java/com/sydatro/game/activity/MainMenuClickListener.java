package com.sydatro.game.activity;

import android.content.DialogInterface;

class MainMenuClickListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	
	MainMenuClickListener(GameActivity a) {
		activity = a;
	}

	/**
	 * Goes back to the main menu; showMainMenu replaces the running scene.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.showMainMenu();
	}
	
}
