/*
 * The key listener of the loading dialog: it consumes the search key and returns false for every
 * other key, leaving those to the dialog's default handling.
 */
package com.sydatro.game.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {
	final GameActivity activity;
	
	MenuKeyListener(GameActivity games) {
		this.activity = games;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 屏蔽搜索键
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return false;
		}
	}

}
