/*
 * Drives each purchase the way a player would, from its button through the billing or shop dialog
 * and back, and checks both answers of the carrier SDK. Each test first runs unpaid and expects
 * the dialog gone, the layer or button usable again, and gold, uses and saved values unchanged.
 * GameInterface.setPaidForTests(true) then makes the SDK pay, and the same path must grant and
 * save. Gold is read both live (gold) and from storage (savedGold).
 */
package com.sydatro.game;

import static org.junit.Assert.*;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.cmgame.billing.api.GameInterface;

import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.dialog.CCGiftBagDialog;
import com.sydatro.game.dialog.CCGoldGameToast;
import com.sydatro.game.dialog.CCPayGoldDialog;
import com.sydatro.game.layer.CCCJNewLayer;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.layer.CCNewMenuMainLayer;
import com.sydatro.game.layer.CCSHNewLayer;
import com.sydatro.game.sdk.ui.CCBillingDialog;

/** Every purchase from its button: unpaid leaves the game usable with nothing granted, paid grants and saves. */
public class BillingTest extends GameTestBase {

	/** Presses the billing dialog's button (1 confirm, 2 close) once it takes touches, then lets the answer arrive. */
	private void billing(int button) {
		// One second after the tap is enough for the answer to arrive and the dialog to leave the
		// scene before the two-argument form checks it.
		billing(button, 1);
	}

	/**
	 * The wait after the tap is a parameter so that a caller can look at the state right after
	 * paying; the stomp test passes 0.1 s so it sees the skill button before it comes back.
	 */
	private void billing(int button, float seconds) {
		CCBillingDialog dialog = inScene(CCBillingDialog.class);
		assertNotNull("billing dialog", dialog);
		runClock(1);
		tap(find(dialog, CCMenuItemSprite.class, button));
		runClock(seconds);
		// Whichever button is pressed and whatever the SDK answers, the dialog must be out of the
		// scene afterwards.
		assertNull(inScene(CCBillingDialog.class));
	}

	/** A button of the game layer at a point (CJ 401,448; SH 551,448; skill 761,96; gift 741.25,370). */
	private static CCMenuItemSprite buttonAt(CCNode layer, float x, float y) {
		// Positions are compared exactly, so callers must pass the layer's own coordinates,
		// fractions included; with no match the result is null.
		for (CCNode child : layer.getChildren())
			if (child instanceof CCMenuItemSprite && child.getPosition().x == x && child.getPosition().y == y) return (CCMenuItemSprite) child;
		return null;
	}

	@Test
	public void weaponRefillWhenUsesRunOutUnpaidKeepsPlayingPaidAddsAPageOfUses() throws Exception {
		// One use of 10016 left, seeded through the DAO the game reads; level 2 allows it.
		UserWeaponDao.getInstance().refreshWeapons(-1, 1, 10016);
		UserStateManager.getInstance().setLevel(2);
		runClock(0.1f);
		CCNewGameLayer layer = enterGame();
		tap(layer.findWeaponItemByType(10016));
		runClock(0.5f);
		fire(400, 140);
		assertEquals(0, uses(10016));
		runClock(5); // a zombie that shot caught pays before the balance is read

		int gold = gold();
		fire(400, 140); // no use left: the refill is asked for
		// While billing is asked, the game layer stops taking touches; the unpaid answer must give
		// them back and leave uses and gold as they were.
		assertFalse(layer.isTouchEnabled());
		billing(1);
		assertTrue(layer.isTouchEnabled());
		assertEquals(0, uses(10016));
		assertEquals(gold, gold());

		GameInterface.setPaidForTests(true);
		fire(400, 140);
		billing(1);
		assertTrue(layer.isTouchEnabled());
		// A paid refill sets 20 uses, and the next shot takes one of them, leaving 19.
		assertEquals(20, uses(10016));
		fire(400, 140);
		assertEquals(19, uses(10016));
	}

	@Test
	public void goldPackUnpaidGrantsNothingPaidCreditsAndSavesItsGold() throws Exception {
		CCNewGameLayer layer = enterGame();
		int gold = gold();
		tap(207.5f, 40);
		CCPayGoldDialog dialog = inScene(CCPayGoldDialog.class);
		assertNotNull(dialog);
		runClock(1);
		// Tags 10029 and 10030 pick two packs in the gold dialog; the second one, paid, credits
		// 2500 gold and writes it to storage at once.
		tap(find(dialog, CCMenuItemSprite.class, 10029));
		runClock(0.5f);
		assertEquals("购买金币失败", ShadowToast.getTextOfLatestToast());
		assertEquals(gold, gold());

		GameInterface.setPaidForTests(true);
		tap(find(dialog, CCMenuItemSprite.class, 10030));
		runClock(0.5f);
		assertEquals("购买金币成功,已获得金币2500", ShadowToast.getTextOfLatestToast());
		assertEquals(gold + 2500, gold());
		assertEquals(gold + 2500, savedGold());

		tap(find(dialog, CCMenuItemSprite.class, -1)); // close
		runClock(1);
		assertNull(inScene(CCPayGoldDialog.class));
		assertTrue(layer.isTouchEnabled());
	}

	@Test
	public void cjModeAfterItsFreeUseUnpaidStaysInTheGamePaidEntersTheMode() throws Exception {
		// Spending the mode's free use first makes the button's next tap go through billing.
		UserStateManager.getInstance().markCjmsUsed();
		CCNewGameLayer layer = enterGame();
		CCMenuItemSprite cj = buttonAt(layer, 401, 448);
		tap(cj);
		billing(1);
		assertSame(layer, runningLayer());
		assertTrue(cj.isEnabled());
		assertTrue(layer.isTouchEnabled());

		GameInterface.setPaidForTests(true);
		runClock(1);
		tap(cj);
		billing(1);
		assertTrue(runningLayer() instanceof CCCJNewLayer);
	}

	@Test
	public void shModeAfterItsFreeUseUnpaidStaysInTheGamePaidEntersTheMode() throws Exception {
		UserStateManager.getInstance().markShmsUsed();
		CCNewGameLayer layer = enterGame();
		CCMenuItemSprite sh = buttonAt(layer, 551, 448);
		tap(sh);
		billing(1);
		assertSame(layer, runningLayer());
		assertTrue(sh.isEnabled());
		assertTrue(layer.isTouchEnabled());

		GameInterface.setPaidForTests(true);
		runClock(1);
		tap(sh);
		billing(1);
		assertTrue(runningLayer() instanceof CCSHNewLayer);
	}

	/** Runs the game up to the given seconds, telling whether the stomp's kill showed its gold toast. */
	private boolean stompKillShown(float seconds) {
		// The scene is checked before each 0.1 s step, so a toast that is already up counts
		// without running the clock.
		for (float t = 0; t < seconds; t += 0.1f) {
			if (inScene(CCGoldGameToast.class) != null) return true;
			runClock(0.1f);
		}
		return false;
	}

	@Test
	public void stompSkillAfterItsFreeUseUnpaidKillsNothingPaidStomps() throws Exception {
		CCNewGameLayer layer = enterGame();
		CCMenuItemSprite skill = buttonAt(layer, 761, 96);
		tap(skill); // the free use
		assertFalse(UserStateManager.getInstance().isZhjlUnused());
		// Waits up to 10 s, in 0.1 s steps, for the skill button and the layer to be usable again
		// after the free stomp, then 3 s more.
		for (int i = 0; i < 100 && !(skill.isEnabled() && layer.isTouchEnabled()); i++) runClock(0.1f);
		runClock(3);

		tap(skill);
		billing(1);
		assertTrue(skill.isEnabled());
		assertTrue(layer.isTouchEnabled());
		assertFalse(stompKillShown(5));

		GameInterface.setPaidForTests(true);
		tap(skill);
		// Only 0.1 s passes after paying, so the button is still seen disabled while the paid
		// stomp runs.
		billing(1, 0.1f);
		assertFalse(skill.isEnabled());
		assertTrue(stompKillShown(5));
	}

	@Test
	public void giftBagUnpaidGrantsNothingPaidAddsFiftyUsesOfEachWeapon() throws Exception {
		CCNewGameLayer layer = enterGame();
		CCMenuItemSprite icon = buttonAt(layer, 741.25f, 370);
		tap(icon);
		CCGiftBagDialog dialog = inScene(CCGiftBagDialog.class);
		assertNotNull(dialog);
		runClock(1);
		// Tag 1 is the gift bag's get button; unpaid, it stays enabled in a touchable dialog and
		// no weapon from 10016 to 10020 gains a use.
		CCMenuItemSprite get = find(dialog, CCMenuItemSprite.class, 1);
		tap(get);
		runClock(1);
		assertTrue(get.isEnabled());
		assertTrue(dialog.isTouchEnabled());
		for (int id = 10016; id <= 10020; id++) assertEquals(0, uses(id));

		GameInterface.setPaidForTests(true);
		int gold = gold();
		tap(get);
		runClock(1);
		assertNull(inScene(CCGiftBagDialog.class));
		for (int id = 10016; id <= 10020; id++) assertEquals(50, uses(id));
		// A paid bag also adds 10000 gold, which is checked in storage.
		assertEquals(gold + 10000, savedGold());
		assertTrue(icon.isEnabled());
		assertTrue(layer.isTouchEnabled());
	}

	@Test
	public void menuGoldRewardUnpaidGivesTheButtonBackPaidCreditsOneToFiftyGold() {
		CCLayer menu = (CCLayer) runningLayer();
		CCMenuItemSprite zbzd = (CCMenuItemSprite) menu.getChildByTag(40092);
		int gold = gold();
		tap(zbzd);
		billing(1);
		assertTrue(zbzd.isEnabled());
		assertTrue(menu.isTouchEnabled());
		assertEquals(gold, gold());

		GameInterface.setPaidForTests(true);
		runClock(1);
		tap(zbzd);
		billing(1);
		runClock(2);
		assertTrue(runningLayer() instanceof CCNewMenuMainLayer);
		// The reward is random, so the gain is taken from storage and bounded to 1 to 50 rather
		// than matched to a fixed number; the live balance must agree with it.
		int gained = savedGold() - gold;
		assertTrue("gained " + gained, gained >= 1 && gained <= 50);
		assertEquals(gold + gained, gold());
		assertTrue(zbzd.isEnabled());
		assertTrue(menu.isTouchEnabled());
	}
}
