/*
 * Dialog button listener that reports a cancel to the payment callback when its button is pressed.
 * A null callback is ignored, and exceptions are only logged.
 */
package com.sydatro.game.sdk.third;

import android.content.DialogInterface;

import com.sydatro.game.util.LogUtil;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final ThirdSdkDelegate owner;
	
	private final BillingCallback callback;
	
	NegativeClickListener(ThirdSdkDelegate owner, BillingCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			if (callback != null) {
				callback.onCancel();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}
