package com.sydatro.game.activity;

import com.sydatro.game.util.LogicalHandleCallBack;

/**
 * 隐藏ProgressDialog
 *
 */
class HideLoadingCallback extends LogicalHandleCallBack {
	/**
	 * Not final and not set by a constructor, so the creator assigns it after new.
	 */
	GameActivity activity;
	/**
	 * Hides the loading dialog. activity must be set before this runs, else NullPointerException.
	 */
	public  void onHandle() {
		activity.hideLoading();
	}
}
