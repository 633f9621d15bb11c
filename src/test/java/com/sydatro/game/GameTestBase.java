package com.sydatro.game;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.cmgame.billing.api.GameInterface;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config2.RandomTaskCache;
import com.sydatro.game.config2.StoreCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.WeaponDao;
import com.sydatro.game.database.DatabaseManager;

import rankserver.RankServer;

/** Starts GameActivity on Robolectric with the stand-in rank server, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	protected RankServer server;
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	/**
	 * What a new process starts without: the game's singletons that hold the last process's record,
	 * database, caches and settings. A process death drops them; the test JVM keeps them between
	 * activities and tests, while each test gets fresh files.
	 */
	protected static void newProcess() throws Exception {
		UserDataManager.userData = null;
		DatabaseManager.getInstance().closeDatabase();
		DatabaseManager.getInstance().reset();
		for (Class<?> c : new Class<?>[] { UserStateManager.class, LevelCache.class, RandomTaskCache.class,
				StoreCache.class, WeaponDao.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Before
	public void startGame() throws Exception {
		newProcess();
		server = new RankServer();
		server.start();
		System.setProperty("game.server", server.baseUrl());
		System.setProperty("game.time.url", server.baseUrl());
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		runClock(0.5f);
	}

	@After
	public void stopGame() {
		ccMacros.CC_DIRECTOR_END();
		server.stop();
		GameInterface.setPaidForTests(false);
	}

	/** Runs the game's clock (the main looper) for the given seconds. */
	protected void runClock(float seconds) {
		ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
	}

	/** Touches the GL view at a point of the game's coordinates (origin bottom left). */
	protected void touch(int action, float x, float y) {
		View view = activity.findViewById(android.R.id.content);
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, CCDirector.sharedDirector().winSize().height - y, 0);
		((ViewGroup) view).getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap as a player makes it: down and up at one point, then a tenth of a second of play. */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		runClock(0.1f);
	}

	/** Taps the middle of a node where it shows on the screen. */
	protected void tap(CCNode node) {
		CGPoint p = node.convertToWorldSpace(node.getContentSize().width / 2, node.getContentSize().height / 2);
		tap(p.x, p.y);
	}

	protected CCNode runningLayer() {
		List<CCNode> children = CCDirector.sharedDirector().getRunningScene().getChildren();
		return children.get(children.size() - 1);
	}
}
