/*
 * Task posted to the game activity that starts carrier billing through GameInterface.doBilling,
 * passing the billing code selected by type and the wrapped pay callback.
 */
package com.sydatro.game.sdk.mobile;

import cn.cmgame.billing.api.GameInterface;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.util.LogicalHandleCallBack;

class MobileSdkDelegate$1$2 extends LogicalHandleCallBack {

	final MobileSdkDelegate$1 owner;
	
	private final GameActivity activity;
	
	private final GameInterface.IPayCallback callback;
	
	private final int type;
	
	MobileSdkDelegate$1$2(MobileSdkDelegate$1 owner, GameActivity activity, int type, GameInterface.IPayCallback callback) {
		this.owner = owner;
		this.activity = activity;
		this.type = type;
		this.callback = callback;
	}

	@Override
	public void onHandle() {
		// type indexes MobileSdkDelegate.codes directly, so it must lie within that array's
		// bounds.
		GameInterface.doBilling(activity, true, true, MobileSdkDelegate.codes[type], null, callback);
	}
}
