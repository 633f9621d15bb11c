/*
 * Drives the main menu through the base class's helpers, starting from the menu that the @Before
 * start leaves running. Items are found by tag in the top layer and tapped at their world-space
 * centre. Android dialogs are read through Robolectric's shadow registries. Touch state is checked
 * on a layer reference captured before the dialog opens. Level, activation and music live in
 * UserStateManager, which the base resets to a new-process state before each test.
 */
package com.sydatro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.extensions.scroll.CCTableView;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.cmgame.billing.api.GameInterface;

import com.cynos.zwfjz.R;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.layer.CCNewMenuMainLayer;
import com.sydatro.game.layer.GameHelpLayer;
import com.sydatro.game.layer.GameLoading;
import com.sydatro.game.ui.FeeTipDialog;

public class MenuTest extends GameTestBase {

	/**
	 * Casts the top layer so its touch-enabled state can be read; it throws if the top layer is
	 * not a CCLayer.
	 */
	private CCLayer menu() {
		return (CCLayer) runningLayer();
	}

	/** Taps the menu item with the given tag (= its index: Help 0 ... More 5, Music 6). */
	private void tapItem(int tag) {
		// The base tap converts the node's centre to world space and then runs a tenth of a
		// second.
		tap(runningLayer().getChildByTag(tag));
	}

	/**
	 * Collects buttons depth first, each parent before its children, so the list follows the view
	 * tree order that clickFeeTip's indexes rely on.
	 */
	private static void buttons(View v, List<View> out) {
		if (v instanceof Button)
			out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			buttons(((ViewGroup) v).getChildAt(i), out);
	}

	/** Clicks a button of the activation dialog: 0 activate, 1 close. */
	private static void clickFeeTip(int index) {
		List<View> out = new ArrayList<View>();
		// Reads whichever dialog was shown last, so a FeeTipDialog must be the latest dialog when
		// this is called.
		buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
		out.get(index).performClick();
	}

	/** Start on the menu: the loading screen shows, the game layer loads itself, then runs. */
	private void startLeadsToTheGame() throws InterruptedException {
		// Tag 2 is Start. touch takes game coordinates, so the node's position is used directly;
		// this assumes its parent sits at the origin.
		CCNode start = runningLayer().getChildByTag(2);
		// Touched without running the clock, so the loading screen is seen before its thread starts.
		touch(MotionEvent.ACTION_DOWN, start.getPosition().x, start.getPosition().y);
		touch(MotionEvent.ACTION_UP, start.getPosition().x, start.getPosition().y);
		// The layer switch happens on the up touch itself, since no clock has run before this
		// check.
		assertTrue(runningLayer() instanceof CCNewGameLayer);
		assertNotNull(GameLoading.getInstance());
		// The game layer loads on a thread of its own, then drops the loading screen.
		for (int i = 0; i < 1000 && GameLoading.getInstance() != null; i++) {
			runClock(0.02f);
			Thread.sleep(10);
		}
		assertNull(GameLoading.getInstance());
		assertTrue(runningLayer() instanceof CCNewGameLayer);
	}

	@Test
	public void helpShowsTheFourImagesItsArrowsScrollAndBackReturns() {
		tapItem(0);
		GameHelpLayer help = (GameHelpLayer) runningLayer();
		CCTableView table = null;
		// If the help layer has several table views, the last one is kept.
		for (CCNode c : help.getChildren())
			if (c instanceof CCTableView)
				table = (CCTableView) c;
		List<CCNode> cells = table.getContainer().getChildren();
		assertEquals(4, cells.size());
		// addImage returns the cached texture for a path already loaded, so assertSame proves cell
		// i shows image i+1, in order.
		for (int i = 0; i < 4; i++)
			assertSame(CCTextureCache.sharedTextureCache().addImage("UI/GameHelp_UI_Img_" + (i + 1) + ".png"),
					((CCSprite) cells.get(i).getChildren().get(0)).getTexture());

		// One arrow step moves 115.25. Twelve steps must bring the offset to 0, so top is about
		// −1383. The thirteenth tap is expected to leave it at 0 instead of passing the end.
		float top = table.contentOffset().y;
		tap(400, 16); // the lower arrow: a quarter cell on
		runClock(0.5f);
		assertEquals(top + 115.25f, table.contentOffset().y, 0.01f);
		tap(400, 432); // the upper arrow: back again
		runClock(0.5f);
		assertEquals(top, table.contentOffset().y, 0.01f);
		for (int i = 0; i < 13; i++) { // twelve whole steps, then one that would pass the end
			tap(400, 16);
			runClock(0.5f);
		}
		assertEquals(0, table.contentOffset().y, 0.01f);

		// The back button sits at the top right.
		tap(761, 448); // back
		assertTrue(runningLayer() instanceof CCNewMenuMainLayer);
		assertTrue(menu().isTouchEnabled());
	}

	@Test
	public void aboutShowsTheTextAndItsButtonGivesTheMenuItsTouchBack() {
		// Captured before the tap because the same layer's touch flag is checked while the dialog
		// is up and again after it closes.
		CCLayer menu = menu();
		tapItem(1);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.game_about), shadowOf(about).getMessage().toString());
		// The menu takes its own touch away while the dialog shows, so taps cannot fall through to
		// it.
		assertFalse(menu.isTouchEnabled());
		about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runClock(0.1f);
		assertFalse(about.isShowing());
		assertTrue(menu.isTouchEnabled());
	}

	@Test
	public void startBelowLevel3ShowsTheLoadingScreenThenTheGame() throws Exception {
		// A new process starts at level 1, below the activation gate that the level-3 tests hit.
		assertEquals(1, UserStateManager.getInstance().getLevel());
		startLeadsToTheGame();
	}

	@Test
	public void startFromLevel3AsksForActivationAndUnpaidStaysLocked() {
		UserStateManager.getInstance().setLevel(3);
		runClock(0.1f);
		tapItem(2);
		// The cast fails unless Start from level 3 opened a FeeTipDialog.
		FeeTipDialog fee = (FeeTipDialog) ShadowDialog.getLatestDialog();
		assertTrue(fee.isShowing());
		clickFeeTip(1);
		runClock(0.1f);
		assertFalse(fee.isShowing());
		// The menu, shown again by the close, stays usable: About still gives it its touch back.
		CCLayer menu = menu();
		tapItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A full second runs before the touch flag is checked, after the About dialog's button.
		runClock(1);
		assertTrue(menu.isTouchEnabled());

		tapItem(2);
		// This test never sets the paid flag, so activation fails with a toast, the flag stays
		// false and the menu stays on top.
		clickFeeTip(0);
		runClock(0.1f);
		assertEquals("激活游戏失败", ShadowToast.getTextOfLatestToast());
		assertFalse(UserStateManager.getInstance().isGameActivated());
		assertTrue(runningLayer() instanceof CCNewMenuMainLayer);
	}

	@Test
	public void startFromLevel3OnceActivatedShowsTheGame() throws Exception {
		UserStateManager.getInstance().setLevel(3);
		// The paid flag makes activation succeed; stopGame clears it after every test.
		GameInterface.setPaidForTests(true);
		runClock(0.1f);
		tapItem(2);
		clickFeeTip(0);
		runClock(0.1f);
		assertTrue(UserStateManager.getInstance().isGameActivated());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		runClock(1);
		startLeadsToTheGame();
	}

	@Test
	public void musicButtonTogglesTheSettingTheMenuMusicAndItsIcon() {
		// The sprite behind tag 6; its displayed frame is compared by identity with the cached On
		// and Off frames.
		CCSprite icon = (CCSprite) ((CCMenuItemSprite) runningLayer().getChildByTag(6)).getNormalImage();
		CCSpriteFrameCache frames = CCSpriteFrameCache.sharedSpriteFrameCache();
		assertTrue(UserStateManager.getInstance().isMusicEnabled());
		// With music on, the menu's start track is already playing after a fresh start.
		assertTrue(SoundEngine.sharedEngine().isPlaying(R.raw.start));
		assertSame(frames.getSpriteFrame("MenuMain_UI_Btn_Music_On.png"), icon.displayedFrame());

		tapItem(6);
		assertFalse(UserStateManager.getInstance().isMusicEnabled());
		assertFalse(SoundEngine.sharedEngine().isPlaying(R.raw.start));
		assertSame(frames.getSpriteFrame("MenuMain_UI_Btn_Music_Off.png"), icon.displayedFrame());

		runClock(1);
		tapItem(6);
		assertTrue(UserStateManager.getInstance().isMusicEnabled());
		assertTrue(SoundEngine.sharedEngine().isPlaying(R.raw.start));
		assertSame(frames.getSpriteFrame("MenuMain_UI_Btn_Music_On.png"), icon.displayedFrame());
	}

	@Test
	public void moreReachesTheSdksMoreGames() {
		// The counter is static and outlives each test, so the check compares against its value
		// before the tap, not against zero.
		int before = GameInterface.moreGamesCalls;
		tapItem(5);
		assertEquals(before + 1, GameInterface.moreGamesCalls);
	}

	@Test
	public void exitAndBackAskTheSdkExitCancelGivesTouchBackConfirmFinishes() {
		CCLayer menu = menu();
		// Tag 4 opens the exit confirmation.
		tapItem(4);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("确定退出游戏?", shadowOf(exit).getMessage().toString());
		assertFalse(menu.isTouchEnabled());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runClock(0.1f);
		assertTrue(menu.isTouchEnabled());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runClock(0.1f);
		AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
		// The back key has to open a new dialog, not show the first one again.
		assertNotSame(exit, back);
		assertTrue(back.isShowing());
		// The positive button confirms the exit and finishes the activity.
		back.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runClock(0.1f);
		assertTrue(activity.isFinishing());
	}
}
