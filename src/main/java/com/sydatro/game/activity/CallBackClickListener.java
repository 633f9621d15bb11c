/*
 * A dialog button listener that passes the clicked dialog and the button index to the callback
 * through handleWith. GameActivity.showConfirmDialog uses it for the negative button; with a null
 * callback the click does nothing.
 */
package com.sydatro.game.activity;

import android.content.DialogInterface;

import com.sydatro.game.util.LogicalHandleCallBack;

class CallBackClickListener implements DialogInterface.OnClickListener {
	final GameActivity activity;
	private final LogicalHandleCallBack callBack;
	
	CallBackClickListener(GameActivity games, LogicalHandleCallBack logicalHandleCallBack) {
		activity = games;
		callBack = logicalHandleCallBack;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (callBack != null) {
			callBack.handleWith(dialog, which);
		}
	}
	
}
