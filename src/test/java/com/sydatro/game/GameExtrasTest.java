/*
 * Plays normal mode through its secondary controls and timers and checks what each one changes on
 * screen, in live gold and in storage. Network time comes from a small HTTP host on the loopback,
 * started by the test and reached through the game.time.url property. The host answers every
 * request with a Date header built from hostTime, or with none when it is 0, and counts the
 * requests. Nodes are found by exact position, by user data or by the sprite frame they show, and
 * shots are aimed at live zombies read from the layer's zombie loader.
 */
package com.sydatro.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.NetworkTimeThread;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config.StageInfo;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.dialog.CCFunnyGameDialog;
import com.sydatro.game.dialog.CCGoldGameToast;
import com.sydatro.game.dialog.CCInGamePauseDialog;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.layer.CCNewMenuMainLayer;
import com.sydatro.game.object.GameZombie;
import com.sydatro.game.object.GameZombieLoader;
import com.sydatro.game.ui.RandomTaskPanel;

/** Normal mode's other buttons and timers: pause, multiple, stomp, timed and low-gold income, tasks, lucky draw. */
public class GameExtrasTest extends GameTestBase {

	/** Network time the test's time host answers with (ms); at 0 it sends no Date header. */
	private volatile long hostTime = 1700000000000L;
	private volatile int timeRequests;
	private ServerSocket timeHost;

	/**
	 * Closing the socket after each test makes the host's accept fail, and its loop then ends on
	 * isClosed.
	 */
	@After
	public void stopTimeHost() throws Exception {
		if (timeHost != null) timeHost.close();
	}

	private static boolean threadAlive(Class<?> type) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (type.isInstance(t) && t.isAlive()) return true;
		return false;
	}

	/** Waits (bounded) until the network-time thread has fetched the time and run its callback. */
	private void awaitTimeSync() throws InterruptedException {
		// Polls every 20 ms, at most 300 times (about 6 s), while a time thread is alive, then
		// gives the game clock 0.1 s so that any work the thread left for it runs.
		for (int i = 0; i < 300 && threadAlive(NetworkTimeThread.class); i++) Thread.sleep(20);
		runClock(0.1f);
	}

	/** A time host that answers any request with the Date header of hostTime (one connection at a time); returns its URL. */
	private String startTimeHost() throws Exception {
		timeHost = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new Thread("time host") {
			public void run() {
				// HTTP dates are written in GMT with English day and month names, hence the US
				// locale and the fixed zone.
				SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
				while (!timeHost.isClosed()) {
					try (Socket s = timeHost.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						// Reads and drops the request line and headers up to the blank line, so
						// the reply goes out only after the full request.
						for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						}
						// Counted before replying, so a request is counted even if writing the
						// reply then fails.
						timeRequests++;
						// With hostTime at 0 the Date line is left out; Connection: close and the
						// try-with-resources end each exchange after one reply.
						s.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + (hostTime == 0 ? "" : "Date: " + rfc.format(new Date(hostTime)) + "\r\n")
								+ "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
					} catch (Exception e) {
						// closed, or the client went away
					}
				}
			}
		}.start();
		return "http://127.0.0.1:" + timeHost.getLocalPort() + "/";
	}

	/**
	 * The first node (depth first, the node itself first) of a type, and of the given user data unless
	 * it is null (not the tag, as GameTestBase.find matches).
	 */
	private static <T extends CCNode> T findWithUserData(CCNode node, Class<T> type, Object userData) {
		// Matches the node itself first, then recurses; the children are copied before the walk so
		// that a change to the list during it cannot upset the loop.
		if (type.isInstance(node) && (userData == null || userData.equals(node.getUserData()))) return type.cast(node);
		if (node.getChildren() != null)
			for (CCNode child : new ArrayList<CCNode>(node.getChildren())) {
				T found = findWithUserData(child, type, userData);
				if (found != null) return found;
			}
		return null;
	}

	/** The layer's child placed at a point (buttons and boxes of the game screen). */
	private static CCNode at(CCNode layer, float x, float y) {
		for (CCNode child : layer.getChildren())
			if (child.getPosition().x == x && child.getPosition().y == y) return child;
		return null;
	}

	private static String label(CCNode node) {
		return findWithUserData(node, CCLabelAtlas.class, null).getString();
	}

	/** The node (the first at any depth, only a shown one if asked) showing the given frame. */
	private static CCSprite showing(CCNode node, String frame, boolean shownOnly) {
		// Frames are compared by identity with the shared cache's entry, so the frame name must be
		// one that the cache holds.
		if (node instanceof CCSprite && (!shownOnly || node.getVisible())
				&& ((CCSprite) node).displayedFrame() == CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(frame))
			return (CCSprite) node;
		if (node.getChildren() != null)
			for (CCNode child : new ArrayList<CCNode>(node.getChildren())) {
				CCSprite found = showing(child, frame, shownOnly);
				if (found != null) return found;
			}
		return null;
	}

	/** A public field of the lucky draw's box data (a class of the dialog's package). */
	private static Object boxField(Object box, String field) throws Exception {
		// getField finds only public fields; setAccessible lets them be read even when the box's
		// class is not public outside its package.
		Field f = box.getClass().getField(field);
		f.setAccessible(true);
		return f.get(box);
	}

	private static int prize(Object box, String field) throws Exception {
		return (Integer) boxField(box, field);
	}

	/** An activated player at the given level on the menu (the game's own setters, as the activation pays them). */
	private void activatedPlayer(int level) {
		UserStateManager.getInstance().setActivateGameTag(1);
		UserStateManager.getInstance().setLevel(level);
		runClock(0.1f);
	}

	/** Every zombie type's gift chance (data the spawn roll reads). */
	private static void giftChance(float chance) {
		// Sets the chance on the fourteen ids from 10001 to 10014 through the loader's shared
		// configs.
		for (int id = 10001; id <= 10014; id++) GameZombieLoader.getInstance().getConfigById(id).setGiftAppear(chance);
	}

	/**
	 * Fires once at a zombie on the field, clear of the task panel on the left (one of the given type
	 * when there is one), lets the shot land, and adds the zombies it caught to the list; false when
	 * none was there to fire at.
	 */
	private boolean fireAtZombie(CCNewGameLayer layer, int type, List<GameZombie> caught) {
		// A copy, so zombies removed while shooting do not change the list being scanned, and the
		// dead ones can be found in it afterwards.
		List<GameZombie> zombies = new ArrayList<GameZombie>(layer.getZombieLoader().getZombieList());
		GameZombie aim = null;
		for (GameZombie z : zombies) {
			CGPoint p = z.getBody().getPosition();
			// Only zombies that are alive and inside x 250 to 700 and y 150 to 360 count. The
			// first of these is taken, and after that only a zombie of the wanted type replaces
			// it, so the last match of that type wins, or the first candidate if none matches.
			if (!z.dead && p.x > 250 && p.x < 700 && p.y > 150 && p.y < 360 && (aim == null || z.getType() == type)) aim = z;
		}
		if (aim == null) {
			// The clock still moves 0.5 s, so a caller's retry loop lets new zombies walk in.
			runClock(0.5f);
			return false;
		}
		tap(aim.getBody().getPosition().x, aim.getBody().getPosition().y);
		runClock(1);
		// Only zombies from the snapshot are checked, so one that spawned after it is never added;
		// each zombie is added once.
		for (GameZombie d : zombies) if (d.dead && !caught.contains(d)) caught.add(d);
		return true;
	}

	/** Runs the game until the random task panel shows (bounded); returns it and the seconds it took. */
	private RandomTaskPanel awaitTaskPanel(float[] took) {
		RandomTaskPanel panel = null;
		// took[0] grows by 0.5 after each step, so when the panel appears it holds the seconds
		// run, up to 0.5 s after the panel showed; the limit is 200 s.
		for (took[0] = 0; took[0] < 200 && panel == null; took[0] += 0.5f) {
			runClock(0.5f);
			panel = inScene(RandomTaskPanel.class);
		}
		assertNotNull("task panel", panel);
		runClock(1);
		return panel;
	}

	/** Where the zombies on the field stand now. */
	private static List<Float> zombieXs(CCNewGameLayer layer) {
		List<Float> xs = new ArrayList<Float>();
		for (GameZombie z : new ArrayList<GameZombie>(layer.getZombieLoader().getZombieList())) xs.add(z.getBody().getPosition().x);
		return xs;
	}

	@Test
	public void pauseStopsThePlayResumeGoesOnMenuAsksThenReturnsHome() throws Exception {
		CCNewGameLayer layer = enterGame();
		runClock(2);
		tap(761, 449);
		runClock(1);
		CCInGamePauseDialog pause = inScene(CCInGamePauseDialog.class);
		assertNotNull("pause dialog", pause);
		List<Float> xs = zombieXs(layer);
		assertFalse(xs.isEmpty());
		runClock(1);
		// Zombie positions must be the same a second later while paused, and must differ a second
		// after resume.
		assertEquals("paused", xs, zombieXs(layer));
		assertFalse(layer.isTouchEnabled());

		tap(pause.resumeButton);
		runClock(1);
		assertNull(inScene(CCInGamePauseDialog.class));
		assertTrue(layer.isTouchEnabled());
		xs = zombieXs(layer);
		runClock(1);
		assertNotEquals("resumed", xs, zombieXs(layer));

		runClock(1);
		// Back during play opens the same pause dialog instead of leaving the game.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runClock(1);
		pause = inScene(CCInGamePauseDialog.class);
		assertNotNull("back pauses", pause);
		// User data 4 marks the pause dialog's home button, which asks with an Android alert
		// before leaving.
		tap(findWithUserData(pause, CCMenuItemSprite.class, 4));
		runClock(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals("确定返回主页？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runClock(1);
		assertTrue(runningLayer() instanceof CCNewMenuMainLayer);
	}

	@Test
	public void multipleButtonStepsThroughTheLevelsMultiplesAndSetsTheCostPerShot() throws Exception {
		UserStateManager.getInstance().setLevel(2);
		runClock(0.1f);
		CCNewGameLayer layer = enterGame();
		CCNode multiple = at(layer, 288, 39), cost = at(layer, 400, 17);
		assertEquals("01", label(multiple));
		tap(multiple);
		runClock(1);
		assertEquals(2, activity.getSharedPreferences("Game_Scene_SP", Context.MODE_PRIVATE).getInt("multiple", -1));
		assertEquals("02", label(multiple));
		assertEquals("2", label(cost));
		int gold = gold();
		// At multiple 2 a shot costs 2 gold, matching the cost label.
		tap(400, 140);
		runClock(1);
		assertEquals(gold - 2, gold());

		tap(multiple); // level 2 reaches 1 and 2 only
		runClock(1);
		// At level 2 the next tap after 2 wraps back to 1.
		assertEquals(1, activity.getSharedPreferences("Game_Scene_SP", Context.MODE_PRIVATE).getInt("multiple", -1));
		assertEquals("01", label(multiple));
		assertEquals("1", label(cost));
	}

	@Test
	public void stompKillsTheZombiesOnTheFieldCreditsTheirGoldAndPlayGoesOn() throws Exception {
		CCNewGameLayer layer = enterGame();
		runClock(2);
		int gold = gold();
		// The stomp's first use is free, so this tap goes through without billing.
		assertTrue(UserStateManager.getInstance().isZhjlUnused());
		tap(761, 96);
		assertFalse("first use is free", UserStateManager.getInstance().isZhjlUnused());
		CCGoldGameToast toast = null;
		for (int i = 0; i < 100 && toast == null; i++) {
			runClock(0.1f);
			toast = inScene(CCGoldGameToast.class);
		}
		assertNotNull("gold toast", toast);
		assertTrue("all killed", layer.getZombieLoader().getZombieList().isEmpty());
		// The number on the toast's label is the gold the stomp pays, and it is credited within
		// the next 4 s.
		int shown = Integer.parseInt(label(toast));
		assertTrue(shown > 0);
		runClock(4);
		assertEquals("the toast shows the gold credited", gold + shown, gold());

		// After 9 more seconds the layer and the skill button take touches again and new zombies
		// are on the field.
		runClock(9);
		assertTrue(layer.isTouchEnabled());
		assertTrue(((CCMenuItemSprite) at(layer, 761, 96)).isEnabled());
		assertFalse("zombies come again", layer.getZombieLoader().getZombieList().isEmpty());
	}

	@Test
	public void takeGoldPaysTheLevelsRewardOncePerFourHoursOfNetworkTime() throws Exception {
		// Points the game at the test's host before entering, so the first fetch of network time
		// goes there.
		System.setProperty("game.time.url", startTimeHost());
		CCNewGameLayer layer = enterGame();
		awaitTimeSync();
		CCNode button = at(layer, 228, 402);
		assertTrue(showing(button, "Game_UI_Img_TakeGold.png", false).getVisible());
		assertFalse(showing(button, "Game_UI_Img_Offline.png", false).getVisible());
		// The reward is level 1's, read from the same cache the game pays from.
		int gold = gold(), reward = LevelCache.getInstance().getRewardGold(1);

		tap(button);
		awaitTimeSync();
		assertEquals(gold + reward, gold());
		assertEquals(gold + reward, savedGold());
		assertEquals("已领取金币 " + reward, ShadowToast.getTextOfLatestToast());
		// After a take the button counts down four hours, and a second tap inside that time leaves
		// gold alone.
		assertEquals("04:00:00", label(button));
		runClock(2);
		tap(button);
		awaitTimeSync();
		assertEquals(gold + reward, gold());

		hostTime += 4 * 3600 * 1000L; // the player comes back four hours later
		// Pausing and resuming the activity leads to a new time fetch, now four hours later, which
		// brings the take-gold image back.
		controller.pause().resume();
		awaitTimeSync();
		assertTrue(showing(button, "Game_UI_Img_TakeGold.png", false).getVisible());
		tap(button);
		awaitTimeSync();
		// Two rewards are in storage in all, one for each four-hour window.
		assertEquals(gold + 2 * reward, savedGold());
	}

	@Test
	public void withoutNetworkTimeTheOfflineIconShowsAndTakeGoldPaysNothing() throws Exception {
		System.setProperty("game.time.url", startTimeHost());
		// The host is closed before the game starts, so the time fetch cannot connect.
		timeHost.close();
		CCNewGameLayer layer = enterGame();
		awaitTimeSync();
		CCNode button = at(layer, 228, 402);
		assertTrue(showing(button, "Game_UI_Img_Offline.png", false).getVisible());
		assertFalse(showing(button, "Game_UI_Img_TakeGold.png", false).getVisible());
		int gold = gold();
		tap(button);
		awaitTimeSync();
		assertEquals(gold, gold());
	}

	@Test
	public void aTimeHostWithoutADateHeaderIsAskedOnceAndCountsAsNoNetworkTime() throws Exception {
		hostTime = 0;
		System.setProperty("game.time.url", startTimeHost());
		CCNewGameLayer layer = enterGame();
		awaitTimeSync();
		assertFalse(threadAlive(NetworkTimeThread.class));
		// One request only: a reply without a Date header is not retried, and the thread has
		// ended.
		assertEquals(1, timeRequests);
		assertNull(UserStateManager.getInstance().getServerTime());
		assertTrue(showing(at(layer, 228, 402), "Game_UI_Img_Offline.png", false).getVisible());
	}

	@Test
	public void atTwoHundredGoldOrLessAMinuteCountdownPaysTenAndSavesIt() throws Exception {
		// 195 is at or below 200, so the countdown runs. After 30 s nothing is paid; by 61 s ten
		// gold are added and saved, which lifts the balance to 205 and hides the countdown.
		UserDataManager.userData.setCoins(195);
		CCNewGameLayer layer = enterGame();
		runClock(1);
		CCNode countdown = at(layer, 136, 41);
		assertTrue(countdown.getVisible());
		runClock(30);
		assertEquals(195, gold());
		runClock(31);
		assertEquals(205, gold());
		assertEquals(205, savedGold());
		runClock(2);
		assertFalse("above 200 no countdown", countdown.getVisible());
	}


	@Test
	public void randomTaskComesAfterItsDelayCountsKillsOfItsZombieAndPaysRewardTimesMultiple() throws Exception {
		activatedPlayer(3);
		giftChance(0); // no stars, so no lucky draw in between
		CCNewGameLayer layer = enterGame();
		LevelCache.getInstance().getLevel(3).setScale(1000f); // every hit catches
		// One tap on the multiple button moves it from 1 to 2.
		tap(at(layer, 288, 39));
		runClock(1);
		int multiple = MultipleManager.getInstance().getMultiple();
		assertEquals(2, multiple);
		float[] took = new float[1];
		RandomTaskPanel panel = awaitTaskPanel(took);
		// took is measured in 0.5 s steps, so 179 leaves some slack under the 180 s delay.
		assertTrue("after its 180 s delay", took[0] >= 179);
		StageInfo task = panel.getTaskInfo();

		int gold = gold(), shots = 0, targets = 0;
		List<GameZombie> caught = new ArrayList<GameZombie>();
		// At most 60 rounds; each one checks that progress equals the number of caught zombies of
		// the task's type, capped at the kill count.
		for (int i = 0; i < 60 && panel.getProgress() < task.getKillCount(); i++) {
			shots += fireAtZombie(layer, task.getZombieId(), caught) ? 1 : 0;
			targets = 0;
			for (GameZombie z : caught) if (z.getType() == task.getZombieId()) targets++;
			assertEquals("counts kills of its zombie only", Math.min(targets, task.getKillCount()), panel.getProgress());
		}
		assertEquals(task.getKillCount(), panel.getProgress());
		assertNotNull("success stamp", showing(panel, "random_tasks_complete.png", false));
		runClock(4);
		// Every shot costs the multiple, every caught zombie pays its count times the multiple,
		// and the task pays its reward times the multiple. With multiple 2, 5 shots, counts
		// summing to 30 and a reward of 50, gold ends 10 lower, then 60 and 100 higher.
		int reward = task.getReward() * multiple, score = 0;
		for (GameZombie z : caught) score += z.getData().getCount() * multiple;
		assertEquals("恭喜完成任务,获得奖励" + reward, ShadowToast.getTextOfLatestToast());
		assertEquals(gold - shots * multiple + score + reward, gold());
		assertNull("the panel closes", inScene(RandomTaskPanel.class));
	}

	@Test
	public void randomTaskNotDoneInItsTimeShowsFailureAndPaysNothing() throws Exception {
		activatedPlayer(3);
		enterGame();
		RandomTaskPanel panel = awaitTaskPanel(new float[1]);
		int time = panel.getTaskInfo().getTaskTime(), gold = gold();
		float waited = 0;
		// Polls in 0.1 s steps, up to 5 s past the task time, for the failure stamp.
		for (; waited < time + 5 && showing(panel, "random_tasks_failure.png", false) == null; waited += 0.1f) runClock(0.1f);
		assertNotNull("failure stamp", showing(panel, "random_tasks_failure.png", false));
		// The panel had already run 1 s when it was returned and was found at a 0.5 s step, so by
		// this count the stamp may appear up to 1.5 s before the task time.
		assertTrue("at its time-out", waited >= time - 1.5f);
		runClock(3);
		assertEquals(gold, gold());
		assertNull("the panel closes", inScene(RandomTaskPanel.class));
	}

	@Test
	public void threeStarsOpenTheLuckyDrawWhosePrizeIsGrantedAndSaved() throws Exception {
		activatedPlayer(2); // 108 exp (shots) to level 3: no level-up dialog in between
		giftChance(1); // every zombie carries a gift star
		CCNewGameLayer layer = enterGame();
		LevelCache.getInstance().getLevel(2).setScale(1000f); // every hit catches
		boolean granted = false;
		for (int draw = 0; draw < 30 && !granted; draw++) { // draws again until a weapon box is won
			CCFunnyGameDialog dialog = null;
			for (int i = 0; i < 60 && dialog == null; i++) {
				fireAtZombie(layer, 0, new ArrayList<GameZombie>());
				dialog = inScene(CCFunnyGameDialog.class);
			}
			assertNotNull("lucky draw", dialog);
			assertEquals("您已集齐3颗小星星,即将进入幸运大抽奖!", ShadowToast.getTextOfLatestToast());
			runClock(1);
			int gold = gold(), savedGold = savedGold();
			int[] uses = new int[5];
			for (int w = 0; w < 5; w++) uses[w] = uses(10016 + w);

			// The first menu item in the dialog, whatever its user data, starts the draw.
			tap(findWithUserData(dialog, CCMenuItemSprite.class, null));
			Object box = null;
			// While the dialog is up, each 0.1 s step records the box under the highlight, so the
			// last box recorded is where the draw stopped; the wait is at most 60 s.
			for (int i = 0; i < 600 && inScene(CCFunnyGameDialog.class) != null; i++) {
				CCSprite highlight = showing(dialog, "FunnyGame_Dialog_Box_Hlt.png", false);
				if (highlight != null && highlight.getParent() != null) box = highlight.getParent().getUserData();
				runClock(0.1f);
			}
			assertNull(inScene(CCFunnyGameDialog.class));
			assertNotNull("landed on a box", box);
			runClock(5);
			// The box's start field gives the prize kind: 1 adds uses of the weapon named in
			// reward, and 2 adds cost in gold.
			int kind = prize(box, "start");
			granted = kind == 1;
			int goldPrize = kind == 2 ? prize(box, "cost") : 0;
			assertEquals(gold + goldPrize, gold());
			// Only a gold prize changes storage here; otherwise the saved balance must be what it
			// was before the draw.
			assertEquals("a gold prize is saved", kind == 2 ? gold() : savedGold, savedGold());
			String title = kind == 1 ? (String) boxField(box, "title") : ""; // e.g. 大蘑菇+60
			for (int w = 0; w < 5; w++) {
				boolean won = kind == 1 && prize(box, "reward") == 10016 + w;
				// The number after '+' in the title is the count of uses added, for example 60 for
				// a title ending in +60.
				int shown = won ? Integer.parseInt(title.substring(title.indexOf('+') + 1)) : 0;
				assertEquals("the uses added are the number in the title", uses[w] + shown, uses(10016 + w));
			}
			assertNull("the stars start again", showing(layer, "Game_UI_Img_Star.png", true));
			assertTrue(layer.isTouchEnabled());
		}
		assertTrue("a weapon prize was won", granted);
	}

	@Test
	public void withoutActivationCaughtZombiesDropNoStars() throws Exception {
		// Unlike the star tests, this one skips activatedPlayer, so caught zombies must leave the
		// star count at 0 and show no star, even though all of them carry a gift.
		giftChance(1);
		CCNewGameLayer layer = enterGame();
		LevelCache.getInstance().getLevel(1).setScale(1000f); // every hit catches (10012: 3 in 4)
		List<GameZombie> caught = new ArrayList<GameZombie>();
		for (int i = 0; i < 30 && caught.size() < 3; i++) fireAtZombie(layer, 0, caught);
		assertTrue(caught.size() >= 3);
		runClock(4);
		assertEquals(0, UserStateManager.getInstance().getSmallgameStarCount());
		assertNull(showing(layer, "Game_UI_Img_Star.png", true));
	}
}
