/*
 * Broadcast receiver for the SMS billing flow. It reads the result code of a sent or delivered
 * broadcast and, for the send action only, reports success or failure to the billing object.
 */
package com.sydatro.game.sdk.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydatro.game.util.LogUtil;

public class SMSGameBilling$SMSReceiver extends BroadcastReceiver {
	
	SMSGameBilling billing;

	@Override
	public void onReceive(Context context, Intent intent) {
		int resultCode = getResultCode();
		String actionName = intent.getAction();
		// Only the send broadcast decides the outcome: RESULT_OK reports success, and every other
		// result code reports failure.
		if (SMSGameBilling.sendAction.equals(actionName)) {
			LogUtil.logInfo("Test", "actionName = ACTION_SMS_SEND");
			LogUtil.logInfo("Test", "resultCode = " + resultCode);
			switch (resultCode) {
			case Activity.RESULT_OK:
				LogUtil.logInfo("Test", "resultCode = Activity.RESULT_OK");
				billing.notifySuccess();
				break;
			default:
				billing.notifyFailure();
			}
		} else if (SMSGameBilling.deliveredAction.equals(actionName)) {
			LogUtil.logInfo("Test", "actionName = ACTION_SMS_DELIVERY");
			LogUtil.logInfo("Test", "resultCode = " + resultCode);
			// Delivery reports are only logged and never change the billing result.
			switch (resultCode) {
			case Activity.RESULT_OK:
				LogUtil.logInfo("Test", "对方已经收到信息");
				break;
			}
		}
	}
}
