/*
 * Deferred task that, when its onHandle runs, asks the SMS billing object to send the messages for
 * the stored context and item id.
 */
package com.sydatro.game.sdk.billing;

import android.content.Context;

import com.sydatro.game.util.LogicalHandleCallBack;

class SMSGameBilling$2 extends LogicalHandleCallBack {

	private int type;
	private Context context;
	SMSGameBilling billing;
	
	@Override
	public void onHandle() {
		billing.sendSms(context, type);
	}
}
