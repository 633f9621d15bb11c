package com.sydatro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.junit.Test;

import cn.cmgame.billing.api.GameInterface;

import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.layer.CCCJNewLayer;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.layer.CCSHNewLayer;
import com.sydatro.game.object.CJGameZombieLoader;
import com.sydatro.game.object.GameBaseZombie;
import com.sydatro.game.sdk.ui.CCBillingDialog;
import com.sydatro.game.ui.CJRewardDialog;
import com.sydatro.game.ui.SHRewardDialog;

/** The timed modes CJ and SH, entered from the normal game with the CJ (401,448) and SH (551,448) buttons. */
public class TimedModesTest extends GameTestBase {

	/** Waits for the normal game to load itself on its loading thread and take touches (bounded). */
	private CCNewGameLayer awaitGameTakingTouches() throws InterruptedException {
		runWhileLoadingUntil(() -> runningLayer() instanceof CCNewGameLayer && ((CCLayer) runningLayer()).isTouchEnabled());
		assertTrue(((CCLayer) runningLayer()).isTouchEnabled());
		return (CCNewGameLayer) runningLayer();
	}

	private CCNewGameLayer enterGameTakingTouches() throws InterruptedException {
		tap(404.5f, 50);
		return awaitGameTakingTouches();
	}

	/** Zombie sprites: the layer's sprites between the background/flowers/bubbles (z <= 2) and the cards (z 100), where the gun reaches. */
	private static List<CCSprite> zombies(CCNode layer) {
		List<CCSprite> result = new ArrayList<CCSprite>();
		for (Object o : layer.getChildren()) {
			CCNode n = (CCNode) o;
			if (n instanceof CCSprite && n.getZOrder() > 2 && n.getZOrder() < 100 && n.getVisible()
					&& n.getPosition().x > 60 && n.getPosition().x < 740 && n.getPosition().y > 130 && n.getPosition().y < 380) {
				result.add((CCSprite) n);
			}
		}
		return result;
	}

	/** Shoots at a zombie every 0.3 s for the given seconds of play. */
	private void shoot(CCNode layer, float seconds) {
		// t grows by 0.3 on every pass, but a pass with a shot runs the clock only 0.2 s, so play
		// may run shorter than the seconds asked.
		for (float t = 0; t < seconds; t += 0.3f) {
			List<CCSprite> targets = zombies(layer);
			if (!targets.isEmpty()) {
				CCSprite z = targets.get(0);
				tap(z.getPosition().x, z.getPosition().y);
				runClock(0.2f);
			} else {
				runClock(0.3f);
			}
		}
	}

	private <T> T waitFor(Class<T> type, CCNode parent, float seconds) {
		// It looks before running the clock, so with 0 seconds it is one look with no time
		// passing. Only direct children of parent are checked.
		for (float t = 0;; t += 0.1f) {
			for (Object o : parent.getChildren()) {
				if (type.isInstance(o)) {
					return type.cast(o);
				}
			}
			if (t >= seconds) {
				return null;
			}
			runClock(0.1f);
		}
	}

	/** The number labels of a dialog, top to bottom as laid out. */
	private static List<String> labels(CCNode node, List<String> into) {
		// Depth first, a node before its children, which gives the top-to-bottom order the
		// assertions expect.
		if (node instanceof CCLabelAtlas) {
			into.add(((CCLabelAtlas) node).getString());
		}
		if (node.getChildren() != null) {
			for (Object o : node.getChildren()) {
				labels((CCNode) o, into);
			}
		}
		return into;
	}

	private static CCMenuItemSprite button(CCNode node) {
		// Returns the first button found depth first, or null when the dialog holds none.
		if (node instanceof CCMenuItemSprite) {
			return (CCMenuItemSprite) node;
		}
		if (node.getChildren() != null) {
			for (Object o : node.getChildren()) {
				CCMenuItemSprite b = button((CCNode) o);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private void backToTheGame(CCNode dialog) throws InterruptedException {
		runClock(1);
		tap(button(dialog));
		runClock(2);
		awaitGameTakingTouches();
	}

	@Test
	public void cjRoundCatchesForFreeCreditsItsRewardAndReturns() throws Exception {
		// a second owned weapon (level 2 allows 10016) besides the knife 10015
		UserWeaponDao.getInstance().refreshWeapons(-1, 50, 10016);
		// The level is stored before the game loads, so the layer starts at level 2 and 10016 can
		// be chosen.
		activity.getSharedPreferences("user_state", 0).edit().putInt("level", 2).commit();
		enterGameTakingTouches();
		int gold0 = gold();
		assertTrue(UserStateManager.getInstance().isCjmsUnused());

		tap(401, 448);
		runClock(1.5f);
		assertTrue(runningLayer() instanceof CCCJNewLayer);
		CCCJNewLayer cj = (CCCJNewLayer) runningLayer();
		assertFalse("first use is free and counted", UserStateManager.getInstance().isCjmsUnused());
		assertFalse("no touch during the intro", cj.isTouchEnabled());
		// 1.5 s plus 3.5 s after the tap the intro is over and touches are on.
		runClock(3.5f);
		assertTrue(cj.isTouchEnabled());

		CJGameZombieLoader loader = CJGameZombieLoader.getInstance();
		shoot(cj, 9);
		int knifeKills = loader.getKillCount();
		assertTrue("the knife catches", knifeKills > 0);
		assertFalse(loader.getZombies().isEmpty());
		for (Object z : loader.getZombies()) {
			int id = ((GameBaseZombie) z).getType();
			// CJ rounds bring only zombie types 10101 to 10104.
			assertTrue("type-4 zombie " + id, id >= 10101 && id <= 10104);
		}

		runClock(1);
		tap(509 + 51, 40); // the 10016 card
		runClock(0.5f);
		assertEquals(10016, UserWeaponDao.getInstance().getNowUsed().getQuoteId());
		shoot(cj, 11);
		runClock(3); // the last shots land and their catches fall
		assertTrue("the other weapon catches", loader.getKillCount() > knifeKills);
		// CJ shots spend no uses: 10016 keeps the 50 given above.
		assertEquals("no uses spent", 50, UserWeaponDao.getInstance().getByQuoteId(10016).getItemCount());
		int kills = loader.getKillCount();

		// no more shots: the coins land, the 30 s end and the reward shows
		CJRewardDialog dialog = waitFor(CJRewardDialog.class, cj, 15);
		assertNotNull(dialog);
		int live = gold() - gold0;
		// Each catch pays at least 5 gold, and no shot costs any.
		assertTrue("gold per catch, no cost per shot", live >= 5 * kills);
		assertEquals(Arrays.asList(String.valueOf(kills), String.valueOf(live)), labels(dialog, new ArrayList<String>()));
		runClock(1);
		// The dialog credits the round's gold once more, so the player ends with twice the round's
		// winnings: live = 120 gives gold0 + 240.
		assertEquals(gold0 + 2 * live, gold());
		// The credited gold is saved as well, not only shown.
		assertEquals(gold(), savedGold());

		int gold = gold();
		backToTheGame(dialog);
		assertNull(CCCJNewLayer.getInstance());
		// the taps in the mode leave no shot for the normal game to charge: only its next tap fires
		runClock(3);
		assertEquals("no charge without a tap", gold, gold());
		assertEquals(50, uses(10016));
		// Scale 0 stops card drops for the shot below, so the change in uses counts only that
		// shot.
		LevelCache.getInstance().getLevel(UserStateManager.getInstance().getLevel()).setScale(0f); // no card adds uses
		tap(400, 140);
		runClock(3);
		assertEquals("one shot charged", 49, uses(10016));
	}

	/** The flowers left at the last look before an SH round ended. */
	private int leftBeforeEnd;

	/** Plays an SH round to its end (at most 45 s), shooting the zombies: returns how many were chased off (gone while low). */
	private int playShRound(CCSHNewLayer sh) {
		Map<CCSprite, Float> seen = new HashMap<CCSprite, Float>();
		int chased = 0;
		// 150 passes of at most 0.3 s each bound the round to the 45 s stated above.
		for (int i = 0; i < 150 && waitFor(SHRewardDialog.class, sh, 0) == null; i++) {
			// This is read before each pass's shots, so it holds the count from the last look
			// before the reward showed.
			leftBeforeEnd = flowersLeft(waitFor(CCSpriteSheet.class, sh, 0));
			shoot(sh, 0.3f);
			for (Object o : sh.getChildren()) {
				CCNode n = (CCNode) o;
				if (n instanceof CCSprite && n.getZOrder() > 2 && n.getZOrder() < 100) {
					seen.put((CCSprite) n, n.getPosition().y);
				}
			}
			for (CCSprite z : new ArrayList<CCSprite>(seen.keySet())) {
				if (z.getParent() == null || !z.getVisible()) {
					// Each zombie that leaves is counted once, since it is removed from the map.
					// It counts only if its last seen y was below 380.
					chased += seen.remove(z) < 380 ? 1 : 0;
				}
			}
		}
		assertNotNull("the round ends", waitFor(SHRewardDialog.class, sh, 0));
		return chased;
	}

	private static int flowersLeft(CCSpriteSheet flowers) {
		int n = 0;
		for (Object o : flowers.getChildren()) {
			CCNode f = (CCNode) o;
			// A flower with an action still running is not counted as left.
			n += f.getVisible() && f.numberOfRunningActions() == 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void shRoundsGuardFlowersCreditTheRewardOnceAndEnd() throws Exception {
		enterGameTakingTouches();
		int gold0 = gold();
		tap(551, 448);
		runClock(1.5f);
		assertTrue(runningLayer() instanceof CCSHNewLayer);
		CCSHNewLayer sh = (CCSHNewLayer) runningLayer();
		assertFalse("first use is free and counted", UserStateManager.getInstance().isShmsUnused());
		CCSpriteSheet flowers = waitFor(CCSpriteSheet.class, sh, 0);
		// A round starts with 25 flowers, all of them standing.
		assertEquals(25, flowers.getChildren().size());
		assertEquals(25, flowersLeft(flowers));
		runClock(3.5f);

		int chased = playShRound(sh);
		assertTrue("hits chase zombies off", chased > 0);
		SHRewardDialog dialog = waitFor(SHRewardDialog.class, sh, 0);
		// the count as the round ended: a flower may be taken in the moment between the end and this look
		int left = Integer.parseInt(labels(dialog, new ArrayList<String>()).get(0));
		assertTrue("flowers left", left == leftBeforeEnd || left == flowersLeft(flowers));
		assertTrue("zombies carried flowers off", left < 25);
		// Each flower left is worth 100 gold: 18 left show "18" and "1800".
		assertEquals(Arrays.asList(String.valueOf(left), String.valueOf(100 * left)), labels(dialog, new ArrayList<String>()));
		runClock(1);
		assertEquals(gold0 + 100 * left, gold());
		runClock(3);
		// Three more seconds with no change: the reward was not added a second time.
		assertEquals("credited once", gold0 + 100 * left, gold());
		assertEquals(gold(), savedGold());
		backToTheGame(dialog);

		// a second round, paid
		GameInterface.setPaidForTests(true);
		tap(551, 448);
		runClock(1);
		CCBillingDialog billing = waitFor(CCBillingDialog.class, runningLayer(), 1);
		assertNotNull(billing);
		tap(button(billing));
		runClock(1.5f);
		assertTrue(runningLayer() instanceof CCSHNewLayer);
		sh = (CCSHNewLayer) runningLayer();
		flowers = waitFor(CCSpriteSheet.class, sh, 0);
		// The paid round starts with all 25 flowers standing again.
		assertEquals(25, flowersLeft(flowers));
		runClock(3.5f);
		playShRound(sh);
		backToTheGame(waitFor(SHRewardDialog.class, sh, 0));
	}

	@Test
	public void laterUseUnpaidLeavesTheGameUsable() throws Exception {
		// With this limit stored, the CJ button goes straight to billing, as a later use does.
		activity.getSharedPreferences("user_state", 0).edit().putInt("PP_FEE_USELIMIT_MAX_CJMS", 1).commit();
		CCNewGameLayer game = enterGameTakingTouches();
		tap(401, 448);
		CCBillingDialog billing = waitFor(CCBillingDialog.class, game, 1);
		assertNotNull("a later use goes to billing", billing);
		runClock(1);
		// Payment is not set for this test, so tapping the billing dialog's first button pays
		// nothing.
		tap(button(billing));
		runClock(2);
		// With no payment the game stays the running layer and takes touches again, and the
		// billing dialog is removed.
		assertTrue(runningLayer() == game && game.isTouchEnabled());
		assertNull(billing.getParent());
		tap(401, 448);
		assertNotNull("the CJ button still answers", waitFor(CCBillingDialog.class, game, 1));
	}
}
