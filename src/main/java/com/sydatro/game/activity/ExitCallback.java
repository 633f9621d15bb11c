/*
 * Handles the two answers of the GameInterface exit prompt that GameActivity.onExitRequested
 * opens. Cancelling re-enables touch on the running layer; confirming saves the user data and
 * shuts the process down.
 */
package com.sydatro.game.activity;

import cn.cmgame.billing.api.GameInterface;

import com.sydatro.game.database.DatabaseManager;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.util.LayerFactory;
import com.sydatro.game.util.SpriteHelper;

import org.cocos2d.layers.CCLayer;

class ExitCallback implements GameInterface.GameExitCallback {
	final GameActivity activity;
	ExitCallback(GameActivity game) {
		activity = game;
	}

	@Override
	public void onCancelExit() {
		CCLayer layer = SpriteHelper.getInstance().getRunningLayer();
		if (layer != null) {
			layer.setIsTouchEnabled(true);
		}
	}

	@Override
	public void onConfirmExit() {
		// User data is saved before the database is closed below, and killProcess comes last
		// because nothing after it runs. The path log uses the current game layer name, or a fixed
		// exit label when there is none.
		UserDataManager.getInstance().saveUserData(UserDataManager.userData);
		String gameName = SpriteHelper.getInstance().getGameLayerName();
		if (gameName == null) {
			gameName = "退出游戏";
		}
		LayerFactory.logUserPath(gameName, "退出游戏");
		activity.finish();
		UserStateManager.getInstance().stopTimeSync();
		DatabaseManager.getInstance().closeDatabase();
		DatabaseManager.getInstance().reset();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}
