package com.sydatro.game;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config2.RandomTaskCache;
import com.sydatro.game.config2.StoreCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.config2.WeaponDao;
import com.sydatro.game.database.DatabaseManager;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.layer.GameLoading;
import com.sydatro.game.layer.RandomTaskSystem;
import com.sydatro.game.object.GameZombieLoader;

import rankserver.RankServer;

/** Starts GameActivity on Robolectric with the stand-in rank server, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	protected RankServer server;
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	/**
	 * What a new process starts without: the game's singletons that hold the last process's record,
	 * database, caches and settings, the multiple's settings, the random task's state and the zombie
	 * data. A process death drops them; the test JVM keeps them between activities and tests, while
	 * each test gets fresh files.
	 */
	protected static void newProcess() throws Exception {
		// Cleared first, so the next load reads this test's database and not the last test's
		// record.
		UserDataManager.userData = null;
		// Closed before reset so the old connection is released before the database is set up
		// afresh.
		DatabaseManager.getInstance().closeDatabase();
		DatabaseManager.getInstance().reset();
		for (Class<?> c : new Class<?>[] { UserStateManager.class, LevelCache.class, RandomTaskCache.class,
				StoreCache.class, WeaponDao.class, MultipleManager.class, RandomTaskSystem.class, GameZombieLoader.class }) {
			// Each listed class must keep its singleton in a static field named "instance", or
			// getDeclaredField throws.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Before
	public void startGame() throws Exception {
		// Runs before the server and the activity start, so the activity builds its singletons for
		// this test only.
		newProcess();
		server = new RankServer();
		server.start();
		System.setProperty("game.server", server.baseUrl());
		// Both URLs point at the rank server. Tests with their own time host set game.time.url
		// again before entering the game.
		System.setProperty("game.time.url", server.baseUrl());
		startActivity();
	}

	/** Starts GameActivity as the launcher does, then runs half a second of the game. */
	protected void startActivity() {
		// setup() runs create, start and resume.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		runClock(0.5f);
	}

	@After
	public void stopGame() {
		ccMacros.CC_DIRECTOR_END();
		server.stop();
		// Clears a paid state a test may have set, so it does not carry into the next test.
		GameInterface.setPaidForTests(false);
	}

	/** Runs the game's clock (the main looper) for the given seconds. */
	protected void runClock(float seconds) {
		// Seconds become whole milliseconds, e.g. 0.05 s is 50 ms. Robolectric's clock advances
		// and whatever falls due runs.
		ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
	}

	/** Touches the GL view at a point of the game's coordinates (origin bottom left). */
	protected void touch(int action, float x, float y) {
		View view = activity.findViewById(android.R.id.content);
		// Flips y, because the game's origin is bottom left and Android's is top left. For
		// example, with a height of 480, y 449 becomes 31.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, CCDirector.sharedDirector().winSize().height - y, 0);
		((ViewGroup) view).getChildAt(0).dispatchTouchEvent(event);
		// Recycled after the dispatch returns.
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
		// Centre of the node's content in world coordinates, which touch then flips.
		CGPoint p = node.convertToWorldSpace(node.getContentSize().width / 2, node.getContentSize().height / 2);
		tap(p.x, p.y);
	}

	protected CCNode runningLayer() {
		List<CCNode> children = CCDirector.sharedDirector().getRunningScene().getChildren();
		// The scene's last child is taken as the top layer. This throws on an empty scene.
		return children.get(children.size() - 1);
	}

	/** Whether the normal game's loading thread (its GameLoadingTask) is running now. */
	protected static boolean loadingThreadAlive() {
		// Finds the thread by a stack frame whose class name ends in GameLoadingTask, without
		// holding a reference to the thread.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().endsWith("GameLoadingTask")) return true;
		return false;
	}

	/**
	 * Runs the game until ready holds (bounded): while the loading thread works it waits for that
	 * thread instead of running the clock.
	 */
	protected void runWhileLoadingUntil(BooleanSupplier ready) throws InterruptedException {
		// At most 400 rounds: 8 s of sleeping or 20 s of clock.
		for (int i = 0; i < 400 && !ready.getAsBoolean(); i++) {
			if (loadingThreadAlive()) Thread.sleep(20); else runClock(0.05f);
		}
	}

	/** Runs the game until the layer has loaded itself on its loading thread (bounded). */
	protected CCNewGameLayer awaitGame() throws InterruptedException {
		runWhileLoadingUntil(() -> GameLoading.getInstance() == null && runningLayer() instanceof CCNewGameLayer);
		// The layer can show before its thread ends, so this waits up to 8 s more for the thread
		// to exit.
		for (int i = 0; i < 400 && loadingThreadAlive(); i++) Thread.sleep(20);
		assertTrue(runningLayer() instanceof CCNewGameLayer);
		assertNull(GameLoading.getInstance());
		runClock(0.5f);
		return (CCNewGameLayer) runningLayer();
	}

	/** Start on the menu, then the game once it has loaded (see awaitGame). */
	protected CCNewGameLayer enterGame() throws InterruptedException {
		tap(404.5f, 50);
		return awaitGame();
	}

	/** One shot at a point of the field, then a quarter second of play (longer than any shot interval). */
	protected void fire(float x, float y) {
		tap(x, y);
		runClock(0.25f);
	}

	/** The player's gold as the game holds it now. */
	protected static int gold() {
		return UserDataManager.userData.getCoins();
	}

	/** The player's gold as saved in the database. */
	protected static int savedGold() {
		return UserDataManager.getInstance().loadUserData().getCoins();
	}

	/** The uses of a weapon the player owns (0 for one not owned). */
	protected static int uses(int weaponId) {
		// Checks first, so a weapon that is not owned gives 0 instead of a lookup.
		return UserWeaponDao.getInstance().existsByQuoteId(weaponId) ? UserWeaponDao.getInstance().getByQuoteId(weaponId).getItemCount() : 0;
	}

	/** The first node (depth first, the node itself first) of a type, and of the given tag unless it is null. */
	protected static <T extends CCNode> T find(CCNode node, Class<T> type, Integer tag) {
		// Unboxes tag; this is reached only when tag is not null.
		if (type.isInstance(node) && (tag == null || node.getTag() == tag)) return type.cast(node);
		if (node.getChildren() != null)
			for (CCNode child : new ArrayList<CCNode>(node.getChildren())) {
				T found = find(child, type, tag);
				if (found != null) return found;
			}
		return null;
	}

	/** The first node of a type in the running scene. */
	protected static <T extends CCNode> T inScene(Class<T> type) {
		return find(CCDirector.sharedDirector().getRunningScene(), type, null);
	}
}
