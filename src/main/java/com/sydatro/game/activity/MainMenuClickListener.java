package com.sydatro.game.activity;

import android.content.DialogInterface;

class MainMenuClickListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	
	MainMenuClickListener(GameActivity a) {
		activity = a;
	}

	/**
	 * Replaces the running scene by calling runWithScene again with a fresh main menu.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.showMainMenu();
	}
	
}
