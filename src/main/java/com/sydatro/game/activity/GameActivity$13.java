package com.sydatro.game.activity;

import com.sydatro.game.util.LogicalHandleCallBack;

/**
 * 隐藏ProgressDialog
 *
 */
class GameActivity$13 extends LogicalHandleCallBack {
	GameActivity outer;
	/**
	 * Hides the loading dialog. outer must be set before this runs, else NullPointerException.
	 */
	public  void onHandle() {
		outer.hideLoading();
	}
}
