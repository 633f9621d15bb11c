/*
 * Runs on the main looper and routes each GameActivity message by its what code to the matching
 * activity method. Payloads are read under the key String.valueOf(what). Any exception is logged,
 * so one failing message does not stop later ones, and unknown codes are ignored.
 */
package com.sydatro.game.activity;

import android.os.Handler;
import android.os.Message;

import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

class MainHandler extends Handler {
	final GameActivity activity;
	
	MainHandler(GameActivity games) {
		activity = games;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// Code -1 shows its string payload as a director toast.
			case -1:
				SpriteHelper.showDirectorToast(msg.getData().getString(
						String.valueOf(msg.what)));
				break;
			case 5:// 将消息数据交给游戏处理
				activity.dispatchToGameHandler(msg);
				break;
				
			case 1163548:
				// The looper recycles msg once handleMessage returns, so the worker thread gets
				// its own copy.
				Message copy = Message.obtain(msg);
				new Thread(new MessageRunnable(this, copy)).start();
				break;
				
			case 1097996:
				activity.runParcelableCallBack(msg);
				break;
			case 546:
				activity.showMoreGames();
				break;
			case 3:
				activity.saveWeaponData(msg);
				break;
			case 6:// 将数据交给数据处理对象
				activity.dispatchToDataHandler(msg);
				break;
			case -5:
				activity.showDialogFromMessage(msg);
				break;
			case -4:
				activity.hideGameLoading();
				break;
			case 273:
				activity.onExitRequested();
				break;
			case 40092:
				activity.runCallBack(msg);
				break;
			case 2457:
				// 检测网络
				activity.startNetworkCheck();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		
	}
	
}
