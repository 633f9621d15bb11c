/*
 * Task posted to the game activity that opens the debug payment dialog with a background shown.
 * The tester then picks success, failure or cancel for the given callback.
 */
package com.sydatro.game.sdk.third;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.util.LogicalHandleCallBack;

class ThirdSdkDelegate$1 extends LogicalHandleCallBack {

	final ThirdSdkDelegate owner;
	
	private final GameActivity activity;
	
	private final BillingCallback callback;
	
	ThirdSdkDelegate$1(ThirdSdkDelegate owner, GameActivity activity, BillingCallback callback) {
		this.owner = owner;
		this.activity = activity;
		this.callback = callback;
	}
	
	@Override
	public void onHandle() {
		owner.showPaymentDialog(activity, true, "调试计费", "调试计费点", "计费成功", "计费失败", "计费取消", callback);
	}
}
