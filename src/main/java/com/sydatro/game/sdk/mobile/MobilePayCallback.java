/*
 * Adapts the carrier billing SDK's pay callback to the game's BillingCallback by translating its
 * numeric result code into success, failure or cancel.
 */
package com.sydatro.game.sdk.mobile;

import cn.cmgame.billing.api.GameInterface;

import com.sydatro.game.sdk.third.BillingCallback;

class MobilePayCallback implements GameInterface.IPayCallback {

	final MobileSdkDelegate$1 owner;
	
	private final BillingCallback callback;
	
	MobilePayCallback(MobileSdkDelegate$1 owner, BillingCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	public void onResult(int resultCode, String billingIndex, Object obj) {
        // Code 1 maps to success and code 2 to failure. Every other code, including unknown ones,
        // is treated as a cancel.
        switch (resultCode) {
        case 1:     // 购买道具成功
            callback.onSuccess();
            break;
        case 2:     // 购买道具失败
            callback.onFailure();
            break;
        default:    // 取消购买    
            callback.onCancel();
        }
    }
}
