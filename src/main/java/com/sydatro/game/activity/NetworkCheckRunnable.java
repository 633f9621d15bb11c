package com.sydatro.game.activity;

import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.util.LogUtil;

class NetworkCheckRunnable implements Runnable {
	final GameActivity activity;
	
	NetworkCheckRunnable(GameActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		// Up to two fetches in total. The loop exits after the second result, whether or not it is
		// null.
		String networkTime = activity.fetchNetworkTime();
		if (networkTime == null) {
			// 失败后再重试一次
			int index = 1;
			while (index != 2) {
				networkTime = activity.fetchNetworkTime();
				if (networkTime == null) {
					index++;
					continue;
				}
				index = 2;
			}
		}
		boolean connected = networkTime != null;
		// Game mode is 1 when a time was fetched and -1 otherwise; the fetched time string, or
		// null, is stored as the network time.
		UserStateManager.getInstance().setGameMode(connected ? 1 : -1);
		UserStateManager.getInstance().setNetworkTime(networkTime);
		LogUtil.logInfo("Test", connected ? "网络已连接" : "网络未连接");
	}
	
}
