/*
 * Outcome hooks for a payment: success, failure, or cancellation by the player.
 */
package com.sydatro.game.sdk.third;

public interface BillingCallback {

	public void onSuccess();
	
	public void onFailure();
	
	public void onCancel();
}
