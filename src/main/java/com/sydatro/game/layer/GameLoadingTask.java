/*
 * Runnable whose run passes the held GameLoading's parentLayer and getLoadingName() to
 * SpriteHelper.invokeMethod, reading both only when it runs.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.SpriteHelper;

class GameLoadingTask implements Runnable {
	final GameLoading loading;

	GameLoadingTask(GameLoading loading) {
		this.loading = loading;
	}

	@Override
	public void run() {
		SpriteHelper.invokeMethod(loading.parentLayer,
				loading.getLoadingName());
	}
}
