package com.sydatro.game.sdk.mobile;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.sdk.third.BillingCallback;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.nodes.CCDirector;

/**
 * Runs one mobile payment. It wraps the game callback so carrier result codes are translated, then
 * posts the billing start to the activity's UI thread.
 */
class MobileSdkDelegate$1 extends LogicalHandleCallBack {

	final MobileSdkDelegate owner;
	
	private final BillingCallback callback;
	
	private final int type;
	
	MobileSdkDelegate$1(MobileSdkDelegate owner, BillingCallback callback, int type) {
		this.owner = owner;
		this.callback = callback;
		this.type = type;
	}
	
	@Override
	public void onHandle() {
		try {
			MobilePayCallback payCallback = new MobilePayCallback(this, callback);
			// Throws if CCDirector.theApp is not a GameActivity. The exception is caught below,
			// and the callback is then never called.
			GameActivity activity = (GameActivity) CCDirector.theApp;
			activity.sendCallBack(new MobileSdkDelegate$1$2(this, activity, type, payCallback));
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}
