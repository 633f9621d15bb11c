/*
 * Relays the three billing outcomes to the owning CCPayGoldDialog, passing along the chosen
 * product, so each handler knows which purchase finished and can read its gold and cost.
 */
package com.sydatro.game.dialog;

import com.sydatro.game.config.PlayerInfo;
import com.sydatro.game.sdk.third.BillingCallback;

class PayGoldCallback implements BillingCallback {

	private final PlayerInfo product;

	PayGoldCallback(CCPayGoldDialog owner, PlayerInfo product) {
		this.owner = owner;
		this.product = product;
	}

	@Override
	public void onSuccess() {
		owner.onPurchaseSuccess(product);
	}

	@Override
	public void onFailure() {
		owner.onPurchaseFailed(product);
	}

	@Override
	public void onCancel() {
		owner.onPurchaseCancelled(product);
	}

	final CCPayGoldDialog owner;
}
