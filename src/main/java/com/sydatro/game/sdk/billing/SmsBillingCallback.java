/*
 * Result hooks that the SMS billing object calls when billing succeeds or fails.
 */
package com.sydatro.game.sdk.billing;

public interface SmsBillingCallback {

	/**
	 * 计费成功
	 */
	public void onSuccess();
	
	/**
	 * 计费失败
	 */
	public void onFailure();
}
