/*
 * A dialog button listener that dismisses the dialog and then turns touch back on for the current
 * game layer from SpriteHelper, when there is one. GameActivity.confirmReturnHome wires it to the
 * back button, and any exception is logged.
 */
package com.sydatro.game.activity;

import android.content.DialogInterface;

import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

/**
 * 取消后恢复触屏
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	
	final GameActivity activity;
	
	CancelClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
			BaseLayer layer = SpriteHelper.getInstance().getGameLayer();
			if (layer != null) {
				layer.setIsTouchEnabled(true);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
}
