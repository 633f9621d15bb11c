/*
 * The single activity that starts the game and links game code to the Android UI thread. onCreate
 * sets heap hints, SDKs, screen metrics, the database and cache singletons, then the GL view and
 * the main menu. Game code posts work back through uiHandler, and its MainHandler dispatches on
 * the message code. Each payload lives in a Bundle under the key String.valueOf(what), and readers
 * use the same key. Dialogs set GLSurfaceView.noPause before showing, and onDestroy saves user
 * data and clears the caches.
 */
package com.sydatro.game.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;

import cn.cmgame.billing.api.GameInterface;

import com.cynos.zwfjz.R;
import com.sydatro.game.database.DatabaseManager;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.KeywordFilter;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config2.RandomTaskCache;
import com.sydatro.game.config2.StoreCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.config2.WeaponDao;
import com.sydatro.game.dialog.system.NoCancelDialogBuilder;
import com.sydatro.game.layer.CCCJNewLayer;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.layer.CCNewMenuMainLayer;
import com.sydatro.game.layer.CCSHNewLayer;
import com.sydatro.game.layer.GameLoading;
import com.sydatro.game.layer.NewManSystem;
import com.sydatro.game.object.GameWeaponLoader;
import com.sydatro.game.sdk.third.ThirdSdkDelegate;
import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.ui.FeeTipDialog;
import com.sydatro.game.util.LayerFactory;
import com.sydatro.game.util.LayerType;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SoundManager;
import com.sydatro.game.util.SpriteHelper;

import dalvik.system.VMRuntime;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.cocos2d.config.ccMacros;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.GLSurfaceView;

/**
 * 游戏主Activity，所有的游戏所需的主要组建均在此处初始化
 * 
 */
public class GameActivity extends Activity {
	/**
	 * Assigned last in onCreate and null before that; any message sent to it brings up the
	 * return-home confirmation.
	 */
	public static Handler messageHandler;
	private CCGLSurfaceView glView;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper, and
	 * every message it handles runs there.
	 */
	private Handler uiHandler = new MainHandler(this);
	/**
	 * The most recent loading dialog; showLoading replaces it and hideLoading dismisses it.
	 */
	ProgressDialog progressDialog;

	/**
	 * Only String, Integer, String[] and Parcelable payloads are stored; anything else, including
	 * null, gives an empty bundle. Example: what -1 with "hi" stores "hi" under the key "-1",
	 * which MainHandler reads back for the toast.
	 */
	private Bundle buildBundle(Message msg, Object obj) {
		Bundle data = new Bundle();
		if (obj instanceof String) {
			data.putString(String.valueOf(msg.what), (String) obj);
		} else if (obj instanceof Integer) {
			data.putInt(String.valueOf(msg.what), (Integer) obj);
		} else if (obj instanceof String[]) {
			data.putStringArray(String.valueOf(msg.what), (String[]) obj);
		} else if (obj instanceof Parcelable) {
			data.putParcelable(String.valueOf(msg.what), (Parcelable) obj);
		}
		return data;
	}

	/**
	 * Uses the same key rule as buildBundle, so runParcelableCallBack can find the callback.
	 */
	private Message buildParcelableMessage(Parcelable parcelable, int what) {
		Message msg = Message.obtain();
		msg.what = what;
		Bundle data = new Bundle();
		data.putParcelable(String.valueOf(msg.what), parcelable);
		msg.setData(data);
		return msg;
	}

	/**
	 * The dialog cannot be cancelled; its only button passes the layer type on to
	 * EnableTouchListener.
	 */
	private void showAboutDialog(final LayerType layerType) {
		AlertDialog.Builder builder = NoCancelDialogBuilder.create(this);
		builder.setTitle("关于").setMessage(R.string.game_about).setNegativeButton("返回",
				new EnableTouchListener(this, layerType));
		builder.create().show();
	}

	/**
	 * The director is bound to the new view before its window size is recorded in ScreenConfig and
	 * the view becomes the content.
	 */
	private void initGLView() {
		this.glView = new CCGLSurfaceView(this);
		CCDirector.sharedDirector().attachInView(glView);
		ScreenConfig.setVisibleSize(CCDirector.sharedDirector().winSize());
		this.setContentView(glView);
	}

	/**
	 * 显示主界面
	 */
	final void showMainMenu() {
		CCScene ccScene = CCScene.node();
		ccScene.addChild(CCNewMenuMainLayer.initNodes());
		ScreenConfig.applyScreenScale(ccScene);
		if (CCDirector.sharedDirector().getRunningScene() != null) {
			CCDirector.sharedDirector().replaceScene(ccScene);
		} else {
			CCDirector.sharedDirector().runWithScene(ccScene);
		}
	}

	/**
	 * 刷新游戏界面的金币数据
	 */
	private void updateGold() {
		// Called from onResume. A game layer that is still loading is finished first, then the
		// time sync restarts with that layer and the selector name that refreshes its gold.
		if (CCNewGameLayer.getCurrentInstance() != null) {
			if (CCNewGameLayer.getCurrentInstance().isLoading()) {
				CCNewGameLayer.getCurrentInstance().onLoaded();
			}
			CCNewGameLayer gameLayer = CCNewGameLayer.getCurrentInstance();
			UserStateManager.getInstance().startTimeSync(true, gameLayer,
					"callBack_selector_updateGold", 0);
		}
	}
	
	/**
	 * 从网络获取时间
	 */
	final String fetchNetworkTime() {
		// Reads the server's Date header as the current time, formatted as yyyy-MM-dd HH:mm:ss;
		// NetworkCheckRunnable calls this off the UI thread. Any failure, including the 1500 ms
		// connect or read timeout, returns null.
		String networkTime = null;
		try {
			// The host can be overridden through the game.time.url system property.
			URL url = new URL(System.getProperty("game.time.url", "http://www.bjtime.cn"));
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(1500);
			conn.setReadTimeout(1500);
			conn.connect();
			long date = conn.getDate();
			Date d = new Date(date);
			networkTime = SpriteHelper.formatDateWith(d, "yyyy-MM-dd HH:mm:ss");
			final String epochDate = "1970-01-01";
			// A missing header yields a date of 0, which formats as 1970-01-01: no time was read.
			if (epochDate.startsWith(networkTime.split(" ")[0])) {
				LogUtil.logInfo("Test", "errorTime: " + networkTime);
				networkTime = null;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			networkTime = null;
		}
		return networkTime;
	}

	/**
	 * Confirm goes to the main menu through MainMenuClickListener; the back button dismisses the
	 * dialog and re-enables touch on the game layer.
	 */
	protected void confirmReturnHome() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定返回主页？");
		builder.setPositiveButton("确定", new MainMenuClickListener(this));
		builder.setNegativeButton("返回", new CancelClickListener(this));
		builder.create().show();
	}

	/**
	 * Sends a message with no data; onCreate uses code 2457, which MainHandler turns into a
	 * network check.
	 */
	public void postEmptyMessage(int what) {
		uiHandler.sendEmptyMessage(what);
	}

	public void sendParcelable(int what, Parcelable parcelable) {
		Message msg = Message.obtain();
		msg.what = what;
		Bundle data = new Bundle();
		data.putParcelable(String.valueOf(what), parcelable);
		msg.setData(data);
		uiHandler.sendMessage(msg);
	}

	/***
	 * 显示提示信息
	 * 
	 * @param type
	 */
	public void showDialog(final int type, final LogicalHandleCallBack cancelCallBack,
			final LogicalHandleCallBack confirmCallBack) {
		// noPause is set at once, but the dialog is built inside a callback sent with
		// sendCallBack. It is therefore created on the UI thread when MainHandler runs it,
		// whatever thread called this.
		try {
			GLSurfaceView.noPause = true;
			sendCallBack(new LogicalHandleCallBack() {
				public void onHandle() {
					FeeTipDialog dialog = FeeTipDialog.create(
							GameActivity.this, type);
					dialog.setCancelCallBack(cancelCallBack);
					dialog.setConfirmCallBack(confirmCallBack);
					dialog.show();
				}
			});
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void sendObject(int what, Object obj) {
		uiHandler.sendMessage(buildMessage(what, obj));
	}

	/**
	 * Resets the LayerFactory counters to 1 and 0 at startup; nothing else is initialised here.
	 */
	public void initializeCynosSdk(Context context) {
		LogUtil.logInfo("Test", "initializeCynosSdk");
		LayerFactory.count = 1;
		LayerFactory.lastId = 0;
	}

	/**
	 * Handles code 40092 the same way runParcelableCallBack handles its codes; a parcelable that
	 * is not a LogicalHandleCallBack fails the cast, and the exception is logged.
	 */
	public void runCallBack(Message msg) {
		try {
			Parcelable parcelable = msg.getData().getParcelable(
					String.valueOf(msg.what));
			if (parcelable != null) {
				((LogicalHandleCallBack) parcelable).onHandle();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * 发送包含回调函数的Message
	 * 
	 * @param callBack
	 */
	public void sendCallBack(Parcelable callBack) {
		// Code 1097996 makes MainHandler run the callback directly on the UI thread.
		Message msg = Message.obtain();
		msg.what = 1097996;
		Bundle data = new Bundle();
		data.putParcelable(String.valueOf(msg.what), callBack);
		msg.setData(data);
		uiHandler.sendMessage(msg);
	}

	/**
	 * 发送包含回调函数的Message
	 * 
	 * @param callBack
	 */
	public void sendCallBackDelayed(Parcelable callBack, long delay) {
		// Code 1163548 makes MainHandler copy the message and run the callback on a new thread, so
		// after the delay the callback does not run on the UI thread. sendUpdateDelayed is the
		// UI-thread variant.
		Message msg = buildParcelableMessage(callBack, 1163548);
		uiHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * 初始化第三方sdk
	 */
	public void initializeThirdSdk(GameActivity activity) {
		LogUtil.logInfo("Test", "initializeThirdSdk");
		GameInterface.initializeApp(activity);
		ThirdSdkDelegate.getInstance().initActivity(activity);
	}

	/**
	 * needPause is written to GLSurfaceView.noPause as given. The positive callback goes to
	 * ConfirmClickListener, and the negative one is called with the dialog and the button index.
	 */
	public void showConfirmDialog(boolean needPause, String title, String message,
			String positiveLabel, String negativeLabel,
			LogicalHandleCallBack positiveCallBack,
			LogicalHandleCallBack negativeCallBack) {
		GLSurfaceView.noPause = needPause;
		AlertDialog.Builder builder = NoCancelDialogBuilder.create(this);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveLabel,
						new ConfirmClickListener(this, positiveCallBack))
				.setNegativeButton(negativeLabel,
						new CallBackClickListener(this, negativeCallBack));
		builder.create().show();
	}

	/**
	 * The payload goes under String.valueOf(what); buildBundle decides which types are kept.
	 */
	public Message buildMessage(int what, Object content) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.setData(buildBundle(msg, content));
		return msg;
	}

	/**
	 * The database is initialised before user data and the cache singletons are created. The
	 * network-check message is posted before the GL view exists, but it is handled only after
	 * onCreate returns, because the handler shares this thread's looper.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dalvik heap hints: a 6 MB minimum heap and a 0.75 target utilisation.
		VMRuntime.getRuntime().setMinimumHeapSize(6 * 1024 * 1024);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		initializeCynosSdk(this);
		initializeThirdSdk(this);

		ScreenConfig.updateLowEndFlag();
		ScreenConfig.initScreenMetrics(this);
		ScreenConfig.initDirector(this);

		// 初始化数据库
		DatabaseManager.getInstance().init(this);
		UserDataManager.initUserData();
		LevelCache.getInstance();
		UserStateManager.getInstance();
		RandomTaskCache.getInstance();
		MultipleManager.getInstance();
		NewManSystem.getInstance();
		StoreCache.getInstance();
		WeaponDao.getInstance();
		KeywordFilter.getInstance();
		SoundManager.preloadAll(this);
		postEmptyMessage(2457);
		
		initGLView();
		showMainMenu();
		// Assigned last, so a message sent to it reaches an activity whose setup has finished.
		GameActivity.messageHandler = new ReturnHomeHandler(this);
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first. The save result is logged before the caches are cleared and
		// the director is ended; an exception in any step skips the remaining steps and is logged.
		try {
			super.onDestroy();
			SqlExecutor.logMessage("Update data to [userdata] is "
					+ UserDataManager.getInstance().saveUserData(UserDataManager.userData));
			RandomTaskCache.getInstance().clear();
			StoreCache.getInstance().clear();
			LevelCache.getInstance().clear();
			WeaponDao.getInstance().clearCache();
			SoundManager.release();
			ccMacros.CC_DIRECTOR_END();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back event of a press starts the exit flow; repeats from a held key go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.onExitRequested();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause; showDialog, showLoading and the exit prompt also set it.
		GLSurfaceView.noPause = true;
		SoundManager.pause();
		CCDirector.sharedDirector().onPause();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			SoundManager.resume();
			CCDirector.sharedDirector().onResume();
			// Refreshes the gold on the game layer, if there is one, each time the activity
			// returns.
			updateGold();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		try {
			LogUtil.logInfo("Test", "按HOME键退出");
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Called for the back key and for code 273. On a CCNewGameLayer, CCCJNewLayer or CCSHNewLayer
	 * the layer's onRefresh handles it; anywhere else the GameInterface exit prompt opens with
	 * ExitCallback.
	 */
	public void onExitRequested() {
		try {
			BaseLayer layer = SpriteHelper.getInstance().getGameLayer();
			if (layer instanceof CCNewGameLayer
					|| layer instanceof CCCJNewLayer
					|| layer instanceof CCSHNewLayer) {
				layer.onRefresh();
			} else {
				GLSurfaceView.noPause = true;
				GameInterface.exit(this, new ExitCallback(this));
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Code 5: UserStateManager processes the message.
	 */
	public void dispatchToGameHandler(Message msg) {
		UserStateManager.getInstance().processMessage(msg);
	}

	/**
	 * Same as sendCallBackDelayed, but code 1097996 keeps the callback on the UI thread.
	 */
	public void sendUpdateDelayed(Parcelable callBack, long delay) {
		Message msg = buildParcelableMessage(callBack, 1097996);
		uiHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Code 546; any exception from the SDK call is logged.
	 */
	public void showMoreGames() {
		try {
			GameInterface.viewMoreGames(this);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Code 6: MultipleManager processes the message.
	 */
	public void dispatchToDataHandler(Message msg) {
		MultipleManager.getInstance().processMessage(msg);
	}

	/**
	 * 在子线程中检测去哪些联网，并将结果保存到UserStateManager中
	 */
	public void startNetworkCheck() {
		try {
			// NetworkCheckRunnable calls fetchNetworkTime at most twice. It then stores game mode
			// 1 or -1, and the time or null, in UserStateManager.
			new Thread(new NetworkCheckRunnable(this)).start();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Code 3: writes the current weapon's level progress through UserWeaponDao and logs the
	 * result; the message content is not read.
	 */
	public void saveWeaponData(Message msg) {
		try {
			LevelProgress levelProgress = GameWeaponLoader.getInstance()
					.getWeapon().getWeaponConfig();
			SqlExecutor.logMessage("Update data to [userweapons] is "
					+ UserWeaponDao.getInstance().updateWeapon(levelProgress));
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void hideGameLoading() {
		// Code -4: starts the loading thread of the GameLoading instance, when one exists.
		GameLoading loading = GameLoading.getInstance();
		if (loading != null) {
			loading.startLoadingThread();
		}
	}

	public void showDialogFromMessage(Message msg) {
		GLSurfaceView.noPause = true;
		try {
			// The string has the form "type,arg": "FeeTipDialog,3" opens FeeTipDialog type 3, and
			// "GAME_ABOUT," followed by a LayerType name opens the about dialog. A missing string,
			// a missing argument or a bad value throws and is logged; other types do nothing.
			String value = msg.getData().getString(String.valueOf(msg.what));
			String[] paramList = value.split(",");
			String type = paramList[0];
			if (FeeTipDialog.class.getSimpleName().equals(type)) {
				FeeTipDialog.create(this, Integer.valueOf(paramList[1])).show();
			} else if ("GAME_ABOUT".equals(type)) {
				showAboutDialog(LayerType.valueOf(paramList[1]));
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * 该方法在当前线程创建一个“显示加载动画”的回调函数对象
	 */
	public LogicalHandleCallBack createShowLoadingCallBack() {
		// Send the result with sendCallBack so that showLoading runs on the UI thread.
		return new LogicalHandleCallBack() {
			public void onHandle() {
				showLoading();
			}
		};
	}

	/**
	 * 从Message中获取回调函数并执行
	 * 
	 * @param msg
	 */
	public void runParcelableCallBack(Message msg) {
		// Used for code 1097996 on the UI thread and, through MessageRunnable, for code 1163548 on
		// a worker thread.
		try {
			Parcelable parcelable = msg.getData().getParcelable(
					String.valueOf(msg.what));
			if (parcelable != null) {
				((LogicalHandleCallBack) parcelable).onHandle();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void showLoading() {
		GLSurfaceView.noPause = true;
		// A new dialog is made each call, so one still showing is dismissed first.
		hideLoading();
		// The dialog cannot be cancelled and MenuKeyListener consumes the search key, so only
		// hideLoading closes it.
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("请稍候...");
		progressDialog.setOnKeyListener(new MenuKeyListener(this));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Reads the rankWithGameID meta-data, drops its first 15 characters and parses the rest as an
	 * int. Missing meta-data, a shorter value or a non-number is logged, and -1 is returned.
	 */
	public int getRankGameId() {
		int value = -1;
		try {
			PackageManager pm = this.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			String rankGameParam = appInfo.metaData
					.getString("rankWithGameID");
			String id = rankGameParam.substring(15);
			value = Integer.parseInt(id);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return value;
	}
	
}
