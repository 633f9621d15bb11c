package com.sydatro.game.http;

import com.sydatro.game.util.LogicalHandleCallBack;

class GameHttpHelper$1 extends LogicalHandleCallBack {
	private final LogicalHandleCallBack exitCallback;
	private final LogicalHandleCallBack retryCallback;
	final GameHttpHelper                helper;

	GameHttpHelper$1(GameHttpHelper helper,LogicalHandleCallBack param1, LogicalHandleCallBack param2) {
		super();
		this.helper = helper;
		this.exitCallback = param1;
		this.retryCallback = param2;
	}

	@Override
	public void onHandle() {
		helper.showNetworkError(this.exitCallback, this.retryCallback);
	}
}
