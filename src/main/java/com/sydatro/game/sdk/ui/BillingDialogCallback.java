/*
 * Wraps a caller's BillingCallback for CCBillingDialog. On success, failure or cancel it removes
 * the confirm button's pulse, dismisses the dialog and only then forwards the same event. Any
 * exception is logged instead of thrown.
 */
package com.sydatro.game.sdk.ui;

import com.sydatro.game.util.LogUtil;

class BillingDialogCallback implements com.sydatro.game.sdk.third.BillingCallback {
	final CCBillingDialog dialog;

	BillingDialogCallback(CCBillingDialog dialog,
			com.sydatro.game.sdk.third.BillingCallback listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onSuccess() {
		try {
			// Cleanup comes before forwarding, so the listener runs with the dialog already
			// dismissed.
			dialog.removeLoading(dialog.confirmButton);
			dialog.dismiss();
			listener.onSuccess();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void onFailure() {
		try {
			dialog.removeLoading(dialog.confirmButton);
			dialog.dismiss();
			listener.onFailure();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	private final com.sydatro.game.sdk.third.BillingCallback listener;

	@Override
	public void onCancel() {
		try {
			dialog.removeLoading(dialog.confirmButton);
			dialog.dismiss();
			listener.onCancel();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}
