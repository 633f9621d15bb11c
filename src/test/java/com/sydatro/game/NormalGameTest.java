package com.sydatro.game;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.cmgame.billing.api.GameInterface;

import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.dialog.CCUpGradeDialog;
import com.sydatro.game.item.CardMenuItem;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.object.GameZombie;
import com.sydatro.game.sdk.ui.CCBillingDialog;

/** Normal mode played from the menu: load, spawn, fire, catch, choose a weapon, level up. */
public class NormalGameTest extends GameTestBase {

	/** Fires at the field until the level is reached (bounded), then lets the coins in flight land. */
	private void fireUntilLevel(int level) {
		// At most 60 shots, so a level that is never reached ends in the caller's assertion
		// instead of a hang. The 3 s after let the last shots and coins land before gold is read.
		for (int i = 0; i < 60 && UserStateManager.getInstance().getLevel() < level; i++) fire(400, 140);
		runClock(3);
	}

	/** Closes the level-up dialog by a tap on it below the firing area. */
	private void closeLevelUpDialog() {
		tap(400, 115);
		runClock(1);
	}

	/**
	 * Reads the weapon's in-use flag: the tests expect 1 for the weapon in hand and 0 for every
	 * other.
	 */
	private static int nowUse(int weaponId) {
		return UserWeaponDao.getInstance().getByQuoteId(weaponId).getNowUse();
	}

	/** The string of the number label in the layer's child placed at a point (level box, cost box). */
	private static String labelAt(CCNode layer, float x, float y) {
		// The position must match exactly as floats. With no match this returns null, which fails
		// the caller's assertEquals instead of throwing.
		for (CCNode child : layer.getChildren())
			if (child.getPosition().x == x && child.getPosition().y == y) return find(child, CCLabelAtlas.class, null).getString();
		return null;
	}

	/** Runs the clock in small steps, noting every zombie on the field meanwhile. */
	private void watch(CCNewGameLayer layer, Set<GameZombie> seen, float seconds) {
		// Looks every 0.05 s, so a zombie that comes in and is caught between two longer looks is
		// still noted; the set keeps each zombie once.
		for (float t = 0; t < seconds; t += 0.05f) {
			seen.addAll(layer.getZombieLoader().getZombieList());
			runClock(0.05f);
		}
	}

	@Test
	public void startShowsLoadingThenTheGameWithZombiesWalkingIn() throws Exception {
		boolean loadingShown = false;
		// addSpriteFrames is synchronized on the frame cache: holding it keeps the loading thread at
		// its first plist, so the loading screen can be seen before the layer has loaded.
		synchronized (CCSpriteFrameCache.sharedSpriteFrameCache()) {
			tap(404.5f, 50);
			// At most 100 steps of 0.05 s, so 5 s of clock to see the loading screen.
			for (int i = 0; i < 100 && !loadingShown; i++) {
				runClock(0.05f);
				if (runningLayer() instanceof CCNewGameLayer)
					for (CCNode child : new ArrayList<CCNode>(runningLayer().getChildren()))
						loadingShown |= child.getZOrder() >= 100000 && child.getVisible();
			}
		}
		assertTrue("loading screen", loadingShown);

		CCNewGameLayer layer = awaitGame();
		// Once loaded, no child sits at z 100000 or above: the loading screen is gone.
		for (CCNode child : layer.getChildren()) assertTrue(child.getZOrder() < 100000);
		runClock(2);
		List<GameZombie> zombies = new ArrayList<GameZombie>(layer.getZombieLoader().getZombieList());
		assertFalse(zombies.isEmpty());
		List<Float> before = new ArrayList<Float>();
		// The list is a copy, so the index i below still pairs each zombie with its own earlier x.
		for (GameZombie z : zombies) before.add(z.getBody().getPosition().x);
		runClock(1);
		int moved = 0;
		for (int i = 0; i < zombies.size(); i++)
			if (zombies.get(i).getBody().getPosition().x != before.get(i)) moved++;
		assertTrue("zombies walk", moved > 0);
	}

	@Test
	public void shotsChargeGoldAddExpAndRaiseTheLevel() throws Exception {
		CCNewGameLayer layer = enterGame();
		UserStateManager state = UserStateManager.getInstance();
		int gold = gold(), exp = state.getCurrentExp(), knifeUses = uses(10015);
		int multiple = MultipleManager.getInstance().getMultiple();
		fire(400, 140);
		// With the knife a shot costs the multiple in gold, adds the same as exp and spends no
		// knife uses.
		assertEquals(gold - multiple, gold());
		assertEquals(exp + multiple, state.getCurrentExp());
		assertEquals(knifeUses, uses(10015));

		fireUntilLevel(2);
		assertEquals(2, state.getLevel());
		assertEquals("2", labelAt(layer, 144, 448));
		CCUpGradeDialog dialog = inScene(CCUpGradeDialog.class);
		assertNotNull("level-up dialog", dialog);
		assertEquals("2", find(dialog, CCLabelAtlas.class, null).getString());

		int beforeClose = gold();
		closeLevelUpDialog();
		assertNull(inScene(CCUpGradeDialog.class));
		// Closing the dialog pays level 2's reward gold on top of what the shots left.
		assertEquals(beforeClose + LevelCache.getInstance().getLevel(2).getRewardGold(), gold());
	}

	@Test
	public void cardAboveTheLevelIsRefusedWithItsTipAndEquipsOnceReached() throws Exception {
		GameInterface.setPaidForTests(true);
		CCNewGameLayer layer = enterGame();
		// No catch and so no card drop while it fires (the rolls read the level data): the uses
		// count only the shots.
		LevelCache.getInstance().getLevel(1).setScale(0f);
		// Level 2 too, since the firing below passes level 1.
		LevelCache.getInstance().getLevel(2).setScale(0f);
		CardMenuItem jgp = layer.findWeaponItemByType(10016);
		tap(jgp);
		assertNotNull("empty card: badge", jgp.getChildByTag(1));
		CCBillingDialog billing = inScene(CCBillingDialog.class);
		assertNotNull("empty card: asks to buy", billing);
		runClock(1);
		tap(find(billing, CCMenuItemSprite.class, 1));
		runClock(1);
		// One bought card gives 20 uses.
		assertEquals(20, uses(10016));

		runClock(1);
		tap(jgp);
		assertEquals("亲,武器【机关炮】\n需要等级2才能使用哟!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, nowUse(10015));
		assertEquals(0, nowUse(10016));

		fireUntilLevel(2);
		closeLevelUpDialog();
		tap(jgp);
		runClock(0.5f);
		// The tap at level 2 switches the weapon in hand from the knife to 10016.
		assertEquals(1, nowUse(10016));
		assertEquals(0, nowUse(10015));
		int multiple = MultipleManager.getInstance().getMultiple();
		// Weapon 10016 costs twice the multiple per shot, shown in the cost box: a multiple of 10
		// shows "20".
		assertEquals(String.valueOf(2 * multiple), labelAt(layer, 400, 17));

		UserStateManager state = UserStateManager.getInstance();
		int gold = gold(), exp = state.getCurrentExp();
		fire(400, 140);
		assertEquals(gold - 2 * multiple, gold());
		assertEquals(exp + 2 * multiple, state.getCurrentExp());
		assertEquals(19, uses(10016));
	}

	@Test
	public void catchPaysTheScoreCountsTheKillAndDropsACard() throws Exception {
		CCNewGameLayer layer = enterGame();
		// Seeds the chances through the level data the rolls read: every hit catches (but zombie
		// 10012's fixed chance), and every catch drops a card.
		LevelCache.getInstance().getLevel(1).setScale(1000f);
		int kills = UserDataManager.userData.getZombieKills(), cards = UserDataManager.userData.getCardsCollected();
		int[] uses = new int[5];
		for (int i = 0; i < 5; i++) uses[i] = uses(10016 + i);
		int gold = gold(), shots = 0;
		Set<GameZombie> seen = new HashSet<GameZombie>();
		List<GameZombie> caught = new ArrayList<GameZombie>();
		for (int attempt = 0; attempt < 40 && caught.isEmpty(); attempt++) {
			runClock(0.2f);
			List<GameZombie> zombies = new ArrayList<GameZombie>(layer.getZombieLoader().getZombieList());
			seen.addAll(zombies);
			for (GameZombie z : zombies) {
				CGPoint p = z.getBody().getPosition();
				// Only zombies well inside the field are aimed at; 10012 is skipped since its
				// catch chance does not follow the seeded scale.
				if (z.getData().getId() != 10012 && p.x > 100 && p.x < 700 && p.y > 150 && p.y < 360) {
					tap(p.x, p.y);
					shots++;
					watch(layer, seen, 1.25f);
					// Only the zombies of this look are checked here; the full count is taken from
					// the watched set below.
					for (GameZombie d : zombies) if (d.dead) caught.add(d);
					break;
				}
			}
		}
		assertFalse("a zombie is caught", caught.isEmpty());
		watch(layer, seen, 4);
		// A shot may catch more than one zombie, one that came in while it flew too, and a catch
		// may show only after its animation.
		caught.clear();
		for (GameZombie z : seen) if (z.dead) caught.add(z);
		int multiple = MultipleManager.getInstance().getMultiple(), score = 0;
		for (GameZombie z : caught) score += z.getData().getCount() * multiple;
		assertEquals(kills + caught.size(), UserDataManager.userData.getZombieKills());
		// Gold is the start, less the multiple per shot, plus count × multiple per catch. For
		// example 3 shots at multiple 10 and one catch of count 5 give gold − 30 + 50.
		assertEquals(gold - shots * multiple + score, gold());
		assertEquals(cards + caught.size(), UserDataManager.userData.getCardsCollected());
		int dropped = 0;
		for (int i = 0; i < 5; i++) {
			int gained = uses(10016 + i) - uses[i];
			// Dropped cards land on the five weapons 10016 to 10020, each in steps of 20 uses.
			assertEquals(0, gained % 20);
			dropped += gained / 20;
		}
		assertEquals("each card adds 20 uses", caught.size(), dropped);
	}
}
