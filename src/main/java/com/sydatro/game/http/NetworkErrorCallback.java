/*
 * Holds an exit and a retry callback and, when handled, asks the helper to show its network-error
 * dialog with them.
 */
package com.sydatro.game.http;

import com.sydatro.game.util.LogicalHandleCallBack;

class NetworkErrorCallback extends LogicalHandleCallBack {
	private final LogicalHandleCallBack exitCallback;
	private final LogicalHandleCallBack retryCallback;
	final GameHttpHelper                helper;

	NetworkErrorCallback(GameHttpHelper helper,LogicalHandleCallBack exitCallback, LogicalHandleCallBack retryCallback) {
		super();
		this.helper = helper;
		this.exitCallback = exitCallback;
		this.retryCallback = retryCallback;
	}

	@Override
	public void onHandle() {
		// The wrapped callbacks pass through unchanged.
		helper.showNetworkError(this.exitCallback, this.retryCallback);
	}
}
