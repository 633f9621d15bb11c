/*
 * Drives the menu's Top button against the RankServer that the base starts, and reads results from
 * both Android dialogs and cocos nodes. play joins the request threads after each clock step, so
 * their replies have reached the looper before anything is asserted. tapTop must come before
 * confirm or input, because both read the nicknameDialog field that tapTop sets. lastConfirm
 * spaces confirms at least 1.6 s apart. The board helpers read the top dialog's first child, its
 * frame: ranks and values come from atlas labels, nicknames from plain labels.
 */
package com.sydatro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.dialog.CCGameTopDialog;
import com.sydatro.game.http.GameHttpHelper;
import com.sydatro.game.layer.itemlist.ItemListLayer;

/** The menu's Top button: nickname registration, score upload and the gold and kill boards. */
public class RankBoardTest extends GameTestBase {

	/**
	 * Expected both as the nickname dialog's toast and as the error alert's message when the
	 * server cannot be reached.
	 */
	private static final String NET_ERROR = "连接异常,请检查网络或重新连接.";

	/**
	 * Set only by tapTop when an Android dialog is showing; it stays null until then, and confirm
	 * and input dereference it.
	 */
	private Dialog nicknameDialog;
	/**
	 * Wall-clock millis of the last confirm; starting at 0 makes the first confirm's wait
	 * negative, so it does not sleep.
	 */
	private long lastConfirm;

	@Test
	public void firstTopRegistersAValidNickname() throws Exception {
		tapTop();
		assertEquals("昵称可以由英文字母,中文,数字,下划线组成,长度不超过6个字符.!!!", confirm(""));
		assertEquals("昵称可以由英文字母,中文,数字,下划线组成,长度不超过6个字符.!!!", confirm("ab c"));
		// A well-formed name is still refused here with a different toast.
		assertEquals("不能注册此昵称!!!", confirm("我是客服"));
		// The asserts expect the field cleared after a refusal, the dialog kept open and nothing
		// saved under key_user_top.
		assertEquals("", input().getText().toString());
		assertTrue(nicknameDialog.isShowing());
		assertNull(activity.getSharedPreferences("user_state", 0).getString("key_user_top", null));

		// The input keeps 6 characters at most: a longer name is cut, not refused.
		input().setText("玩家12345");
		// Seven characters typed, six kept: the last digit is dropped.
		assertEquals("玩家1234", input().getText().toString());
		confirm("玩家1234");
		assertFalse(nicknameDialog.isShowing());
		// The saved value is expected to start with "1," and then the nickname.
		assertTrue(activity.getSharedPreferences("user_state", 0).getString("key_user_top", "").startsWith("1,玩家1234,"));
		assertEquals("玩家1234", menuNickname());
	}

	@Test
	public void topUploadsGoldAndKillsAndShowsBothBoards() throws Exception {
		register("玩家1");
		tap(closeButton());
		play(1);
		// The rival is added straight through GameHttpHelper on the same server. Type 1 scores
		// feed the gold board and type 2 the kill board, as the two boards below show.
		int rival = GameHttpHelper.getInstance().addUser("对手").getUserId();
		GameHttpHelper.getInstance().submitScore(rival, 1, 5000, 1);
		GameHttpHelper.getInstance().submitScore(rival, 2, 3, -1);
		// Local values are set before Top so that the upload sends 777 gold and 12 kills.
		UserDataManager.userData.setCoins(777);
		UserDataManager.userData.setZombieKills(12);

		tapTop();
		play(4);
		// Gold board: the rival's 5000 beats 777, so the player's own bar reads rank 2.
		assertEquals(Arrays.asList("1 对手 5000", "2 玩家1 777", "own 2 777"), board());
		// Tag 2 is the kill tab; there 12 beats the rival's 3, so the player ranks 1.
		tap(frame().getChildByTag(2));
		play(3);
		assertEquals(Arrays.asList("1 玩家1 12", "2 对手 3", "own 1 12"), board());
		tap(closeButton());
		play(1);
		assertNull(topDialog());
		// Closing the board must give the menu its touch back.
		assertTrue(((org.cocos2d.layers.CCLayer) runningLayer()).isTouchEnabled());
	}

	@Test
	public void loadingShownTwiceIsGoneAfterOneHide() {
		// Two shows and one hide must leave no progress dialog showing, so the shows do not stack.
		activity.showLoading();
		activity.showLoading();
		activity.hideLoading();
		runClock(0.1f);
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof ProgressDialog) assertFalse(shown.isShowing());
	}

	@Test
	public void withTheServerDownErrorsShowAndRetryWorksOnceItIsBack() throws Exception {
		// The port is kept so the restarted server answers at the URL that the game read from the
		// system properties at start.
		int port = new URI(server.baseUrl()).getPort();
		server.stop();
		tapTop();
		// A failed registration shows the network toast and keeps the nickname dialog open for a
		// retry.
		assertEquals(NET_ERROR, confirm("玩家1"));
		assertTrue(nicknameDialog.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no loading left over the dialog
		server.start(port);
		confirm("玩家1");
		play(3);
		tap(closeButton());
		play(1);

		server.stop();
		tapTop();
		play(3);
		// Once registered, Top with the server down shows an alert instead of the board.
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(NET_ERROR, Shadows.shadowOf(error).getMessage().toString());
		assertNull(topDialog());
		server.start(port);
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 重试
		play(4);
		int gold = UserDataManager.userData.getCoins(), kills = UserDataManager.userData.getZombieKills();
		// Only the player is expected on the board, at rank 1 with the current gold.
		assertEquals(Arrays.asList("1 玩家1 " + gold, "own 1 " + gold), board());

		server.stop();
		tap(frame().getChildByTag(2)); // the kill tab
		play(3);
		error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		server.start(port);
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		play(3);
		// The kill board after the retry holds the player alone, at rank 1.
		assertEquals(Arrays.asList("1 玩家1 " + kills, "own 1 " + kills), board());
	}

	/**
	 * Runs the clock in tenths of a second; each worker thread the game starts meanwhile (the requests,
	 * plain "Thread-N") ends before the clock goes on.
	 */
	private void play(float seconds) throws InterruptedException {
		for (float t = 0; t < seconds; t += 0.1f) {
			// Threads are snapshotted before each step; new ones with default "Thread-" names are
			// joined for at most 5 s each, and a timeout lets the loop go on.
			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			runClock(0.1f);
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
					thread.join(5000);
				}
			}
		}
	}

	private void tapTop() throws InterruptedException {
		// The Top button's point in game coordinates.
		tap(567.5f, 33);
		play(0.5f);
		// After registration, Top opens a cocos dialog rather than an Android one, so the field
		// keeps the earlier nickname dialog.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			nicknameDialog = ShadowDialog.getLatestDialog();
		}
	}

	/** Registers through the first Top; the game goes on to the rank dialog. */
	private void register(String name) throws Exception {
		tapTop();
		confirm(name);
		play(3);
	}

	/** Types a name into the nickname dialog and confirms it; returns the latest toast. */
	private String confirm(String name) throws Exception {
		// The dialog ignores taps closer than 1.5 s apart, measured in wall-clock time.
		Thread.sleep(Math.max(0, lastConfirm + 1600 - System.currentTimeMillis()));
		input().setText(name);
		// The first button in the dialog's view tree is taken as its confirm.
		views(nicknameDialog.getWindow().getDecorView(), Button.class).get(0).performClick();
		lastConfirm = System.currentTimeMillis();
		// Two seconds let the request thread finish and its toast post. If the confirm shows no
		// toast, the previous one is returned.
		play(2);
		return ShadowToast.getTextOfLatestToast();
	}

	private EditText input() {
		return views(nicknameDialog.getWindow().getDecorView(), EditText.class).get(0);
	}

	/**
	 * Depth first, each parent before its children, so index 0 is the first match in tree order.
	 */
	private static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return out;
	}

	/**
	 * Unlike the base find, this collects every match and reads children without a null check.
	 */
	private static <T extends CCNode> List<T> nodes(CCNode node, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(node)) {
			out.add(type.cast(node));
		}
		for (Object child : node.getChildren()) {
			out.addAll(nodes((CCNode) child, type));
		}
		return out;
	}

	private String menuNickname() {
		for (Object child : runningLayer().getChildren()) {
			// The visible child whose tag-1 child is a label is taken as the nickname bar.
			CCNode label = ((CCNode) child).getChildByTag(1);
			if (((CCNode) child).getVisible() && label instanceof CCLabel) {
				return ((CCLabel) label).getString();
			}
		}
		return null;
	}

	private CCGameTopDialog topDialog() {
		List<CCGameTopDialog> dialogs = nodes(CCDirector.sharedDirector().getRunningScene(), CCGameTopDialog.class);
		// The first top dialog in the running scene, or null when none is open.
		return dialogs.isEmpty() ? null : dialogs.get(0);
	}

	private CCNode frame() {
		// The dialog's first child is the frame holding the tabs, the close button, the lists and
		// the own bar.
		return (CCNode) topDialog().getChildren().get(0);
	}

	private CCNode closeButton() {
		for (Object child : frame().getChildren()) {
			// Only direct children of the frame are searched; null is returned when none has tag
			// −1.
			if (child instanceof CCMenuItem && ((CCNode) child).getTag() == -1) {
				return (CCNode) child;
			}
		}
		return null;
	}

	/** The rows of the visible board ("rank nickname value"), then the player's own bar ("own rank value"). */
	private List<String> board() {
		List<String> rows = new ArrayList<String>();
		// Both tabs' lists sit in the frame; only the visible one belongs to the current tab.
		for (ItemListLayer list : nodes(frame(), ItemListLayer.class)) {
			if (list.getVisible()) {
				for (CCMenuItem cell : nodes(list, CCMenuItem.class)) {
					if (cell.getVisible()) {
						// In each visible cell, the first atlas label is the rank and the second
						// the value, joined around the first plain label, the nickname.
						List<CCLabelAtlas> numbers = nodes(cell, CCLabelAtlas.class);
						rows.add(numbers.get(0).getString() + " " + nodes(cell, CCLabel.class).get(0).getString() + " "
								+ numbers.get(1).getString());
					}
				}
			}
		}
		for (Object child : frame().getChildren()) {
			CCNode bar = (CCNode) child;
			// The own bar is a visible sprite with a tag-2 child. Its tag-1 atlas is the rank, and
			// the tag-2 child's tag-1 atlas is the value.
			if (bar instanceof CCSprite && bar.getVisible() && bar.getChildByTag(2) != null) {
				rows.add("own " + ((CCLabelAtlas) bar.getChildByTag(1)).getString() + " "
						+ ((CCLabelAtlas) bar.getChildByTag(2).getChildByTag(1)).getString());
			}
		}
		return rows;
	}
}
