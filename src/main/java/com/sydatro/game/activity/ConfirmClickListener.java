/*
 * Forwards a dialog button press, with the dialog and the button index, to the callback given at
 * construction; with a null callback a press does nothing.
 */
package com.sydatro.game.activity;

import android.content.DialogInterface;

import com.sydatro.game.util.LogicalHandleCallBack;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final LogicalHandleCallBack callback;
	final GameActivity activity;

	ConfirmClickListener(GameActivity activity, LogicalHandleCallBack callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.handleWith(dialog, which);
		}
	}

}
