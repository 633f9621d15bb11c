/*
 * An enemy walks back and forth on a randomly chosen row, takes weapon hits through delayed
 * two-phase action callbacks, rolls a random kill chance, and on death drops an animated coin
 * reward, plays a death frame sequence and releases its state. setUp must run before update: it
 * draws a config from the loader, loads walk and death frames, picks a row, facing and patrol
 * ends, and builds the sprite. Each weapon hook runs a sequence on the sprite whose phase 1 tints
 * it red and plays effects and whose phase 2 restores white and calls onEvent for the kill roll. A
 * kill runs onRecycle, then dropRewards while the loader is loading, then playDeathAnimation,
 * whose last step calls recycle. Callbacks are named by string in CCCallFunc and CCCallFuncND, so
 * renaming a callBack_selector method breaks its sequence without a compile error.
 */
package com.sydatro.game.object;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.PlayerStats;
import com.sydatro.game.config.ZombieConfig;
import com.sydatro.game.layer.CCCJNewLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SoundManager;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCFlipX;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCJumpBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CJGameZombie extends GameBaseZombie {

	/**
	 * 集成父类实现具体的功能,重新父类中损掉的方法,并在里面实现方法内的功能.
	 */

	private CJGameZombieLoader loader;
	private CCSpriteFrameCache frameCache;

	/**
	 * Drawn at random per setUp; supplies the id, coin count, texture paths, walk speeds and the
	 * scale that divides kill rates, so most methods need setUp first.
	 */
	private ZombieConfig config;

	/**
	 * Used both to place the sprite vertically through the loader and as its z-order when added in
	 * onSpawn.
	 */
	private int rowIndex;
	/**
	 * Patrol ends from the loader; each loop walks to startX first, then to endX.
	 */
	private float startX;
	private float endX;
	/**
	 * Chosen at random in setUp, then overwritten on every patrol leg by callBack_selector_moveTo.
	 */
	private boolean flipped;
	/**
	 * First walk frame; the reference for row, range, position, bounds and the height of the coin
	 * label.
	 */
	private CCSpriteFrame frame;
	private CCSprite sprite;

	private ArrayList handselFrames;
	/**
	 * playDeathAnimation reads indices 0 to 5, so the death plist must yield at least six frames.
	 */
	private ArrayList deathFrames;

	/**
	 * Stores the loader only; nothing is drawable until setUp runs.
	 */
	public CJGameZombie(CJGameZombieLoader loader) {
		this.loader = loader;
		frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
	}

	// ----------------------------------------额外的方法区
	// --------------------------------------------------------

	private CCNode addNode(CCNode node, int zOrder) {
		return loader.addZombieNode(node, zOrder);
	}

	/**
	 * 安全去除一个节点对象+释放一个节点上面的动作...
	 * 
	 * @param node
	 */
	private void removeNode(CCNode node) {
		// Tolerates null so the drop callbacks can pass whatever node they carried.
		if (node != null) {
			node.stopAllActions();
			node.removeSelf();
		}
	}

	/**
	 * 显示掉落金币动画
	 * 
	 * @param args
	 */
	private void showDropGold(Object... args) {
		// Coin total is config count times a unit value of 1, e.g. count 3 gives the label ":3".
		// The label's centre sits half its width right of the zombie; the coin sits at label
		// centre minus full width minus 16, e.g. width 54 puts the coin 43 left of the zombie.
		CGSize size = frame.getOriginalSize_();
		CGPoint parentPoint = sprite.getPosition();

		float goldX = 29.5f;
		float goldY = 42.0f;

		// Fixed screen point the coin flies to after its jump.
		CGPoint destPoint = CGPoint.make(goldX, goldY);

		ArrayList dropGoldFrames = SpriteHelper.getInstance().loadFrames(
				"zombie/drop_gold.plist");

		int spriteCount = config.getCount();
		int spriteValue = 1;
		int totalGold = spriteValue * spriteCount;

		CCLabelAtlas atlas = CCLabelAtlas.label("",
				"UI/New_Num_x_27x33.png", 27, 33, '0');
		atlas.setString(":" + String.valueOf(totalGold));
		atlas.setOpacity(0);
		atlas.setAnchorPoint(0.5f, 0.5f);
		atlas.setPosition(CGPoint.ccp(parentPoint.x
				+ atlas.getContentSizeWidth() * 0.5f, parentPoint.y
				+ size.height * 0.5f));

		CCSprite goldSprite = CCSprite.sprite("point.png");
		goldSprite.setOpacity(0);
		goldSprite.setAnchorPoint(0.5f, 0.5f);
		goldSprite.setPosition(atlas.getPositionRefX()
				- atlas.getContentSizeWidth() - 16.0f, parentPoint.y
				+ size.height * 0.5f);

		// Both nodes go on the loader's parent at the highest z-order so they draw over every
		// zombie.
		loader.getParentNode().addChild(goldSprite, Integer.MAX_VALUE);
		loader.getParentNode().addChild(atlas, Integer.MAX_VALUE);

		SoundManager.playCoinThrottled(0.75f, 1f);

		// This spin runs beside the movement sequence below; removeNode in the phase 1 drop
		// callback stops both at once.
		goldSprite.runAction(CCRepeatForever.action(CCAnimate.action(
				CCAnimation.animation("dropGold_animate", 0.075f, dropGoldFrames),
				true)));

		// Coin fades in while jumping to 50 above its start, holds 0.75s, eases to destPoint, then
		// phase 1 of dropOut removes it and credits gold.
		goldSprite.runAction(CCSequence.actions(CCSpawn.actions(CCFadeIn
				.action(0.25f),
				CCEaseExponentialOut.action(CCJumpBy.action(0.5f, CGPoint
						.ccp(0, 50f), -50f, 1))), CCDelayTime.action(0.75f),
				CCEaseExponentialOut.action(CCMoveTo.action(SpriteHelper
						.scaleDistance(parentPoint, destPoint, 440f, 0.75f),
						destPoint)), CCCallFuncND.action(this,
						"callBack_selector_dropOut", new Object[] { 1, 1,
								goldSprite })));

		// The label makes the same jump and hold but fades out in place; phase 2 of dropOut
		// removes it.
		atlas.runAction(CCSequence.actions(CCSpawn.actions(CCFadeIn.action(0.25f),
				CCEaseExponentialOut.action(CCJumpBy.action(0.5f, CGPoint
						.ccp(0, 50f), -50f, 1))), CCDelayTime.action(0.75f),
				CCFadeOut.action(0.25f), CCCallFuncND.action(this,
						"callBack_selector_dropOut", new Object[] { 1, 2,
								atlas })));
	}

	/**
	 * 播放僵尸死亡动画.
	 */
	private void playDeathAnimation() {
		// Six frames at 0.1s each: the sprite is hidden after the second, about 0.2s in, and
		// recycle runs after the sixth, about 0.6s in.
		sprite.runAction(CCSequence.actions(CCAnimate.action(
				CCAnimation.animation("", 0.1f, (CCSpriteFrame) deathFrames
						.get(0)), true),

		CCAnimate.action(
				CCAnimation.animation("", 0.1f, (CCSpriteFrame) deathFrames
						.get(1)), true),

		// 隐藏本僵尸精灵.
		CCCallFuncND.action(this,
				"callBack_selector_endOwnLife", new Object[] { sprite, false }),

		CCAnimate.action(
				CCAnimation.animation("", 0.1f, (CCSpriteFrame) deathFrames
						.get(2)), true),

		CCAnimate.action(
				CCAnimation.animation("", 0.1f, (CCSpriteFrame) deathFrames
						.get(3)), true),

		CCAnimate.action(
				CCAnimation.animation("", 0.1f, (CCSpriteFrame) deathFrames
						.get(4)), true),

		CCAnimate.action(
				CCAnimation.animation("", 0.1f, (CCSpriteFrame) deathFrames
						.get(5)), true),

		// 回收本僵尸
		CCCallFunc.action(this,
				"callBack_selector_recycleSelf")));
	}

	/**
	 * 加载第一次创建精灵的时候需要的数据.
	 */
	private void loadHandselFrames() {
		handselFrames = SpriteHelper.getInstance().loadFrames(
				"zombie/handsel_mode/" + config.getTexturePath());
		// The first walk frame is picked as soon as the list exists so later setup steps can read
		// it.
		pickFirstFrame();
	}

	// 当前僵尸具有死亡动画,加载该数据.
	private void loadDeathFrames() {
		deathFrames = SpriteHelper.getInstance().loadFrames(
				"zombie/" + config.getDeadRes());
	}

	private void pickFirstFrame() {
		frame = (CCSpriteFrame) handselFrames.get(0);
	}

	private void randomizeFlip() {
		flipped = MathUtils.randomBoolean();
	}

	private void computeMoveBounds() {
		// Which edge is the start depends on flipped, so facing must be set before this runs.
		startX = loader.getRangeEdge(frame, flipped);
		endX = loader.getRangeEdgeOpposite(frame, flipped);
	}

	private void computeRowIndex() {
		// The loader picks the row from the frame's size.
		rowIndex = loader.randomYIndex(frame);
	}

	// 创建僵尸精灵
	private void createSprite() {
		// Created with the point image and positioned by the loader for the chosen row and facing;
		// the walk frames replace its look once onSpawn starts the animation.
		sprite = CCSprite.sprite("point.png");
		sprite.setFlipX(flipped);
		sprite.setAnchorPoint(0.5f, 0.5f);
		sprite.setPositionToUI(loader.getPointAt(frame, rowIndex, flipped));
	}

	private float randomDuration() {
		// Uniform in 0.25 to 0.75, scaled by the config's speed percent for each patrol leg.
		return MathUtils.random(0.25f, 0.75f);
	}

	public void setUp() {
		// Configuration must load first: the texture and dead-res paths used to load frames come
		// from it.
		loadConfig();
		// Frames load before registerFrame, computeRowIndex and computeMoveBounds, because each
		// of those reads the first walk frame picked here; reordering leaves frame null.
		loadFrames();
		// Hands the first frame to the loader's range cache before the row and patrol ends are
		// asked of the loader.
		registerFrame();
		computeRowIndex();
		// Facing is chosen before computeMoveBounds and createSprite, which both read it.
		randomizeFlip();
		computeMoveBounds();
		createSprite();
	}

	// ----------------------------------------WEAPON回调区
	// --------------------------------------------------------

	@Override
	public void onAccept(CCSprite sp, Object... args) {
		// Phase 2 passes no rates, so onEvent rolls only if the weapon's attack type is 1.
		sprite.runAction(CCSequence.actions(CCCallFuncND.action(this,
				"callBack_selector_Weapon_WDP", new Object[] { 1, sp }),
				CCDelayTime.action(0.09f), CCCallFuncND.action(this,
						"callBack_selector_Weapon_WDP", new Object[] { 2 })));
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	@Override
	public void onEvent(Object... args) {
		
		GameWeaponLoader weaponLoader = GameWeaponLoader.getInstance();
		GameWeapon weapon = weaponLoader.getWeapon();

		LevelConfig levelConfig = weapon.getWeaponConfig().getConfig();
		// Per-pair stats looked up by the weapon's level-config id and this zombie's config id.
		PlayerStats stats = weaponLoader.getWeaponConfig(weapon.getWeaponConfig().getConfig().getId(), config.getId());

		// The weapon's attack type picks the kill roll: for 1, a fixed rate for calls with no
		// arguments; for 2, a rate from the totalRate and totalWeight arguments. The roll kills
		// when a uniform random value in 0 to 1 is at or below the rate, so a rate of 1 or more
		// always kills.
		switch (levelConfig.getAttackType()) {
		case 1:
			if (args.length == 0) {
				// If divide yields 0.25, roughly one call in four kills.
				float rate= weaponLoader.divide(stats.getExpectRate(), config.getScale());
				if (MathUtils.random()<=rate) {
					onRecycle();
				}
			}
			break;
		case 2:
			if (args.length != 0) {
				// Callers with mode 2 must pass two Float values, total rate first, or the cast throws.
				float totalRate = (Float) (args[0]);
				float totalWeight = (Float) (args[1]);
				float rate= weaponLoader.divide(weaponLoader.calculateRate(weaponLoader.calculateValue(totalRate, levelConfig),
						totalWeight, levelConfig, config),config.getScale());
				if (MathUtils.random()<=rate) {
					onRecycle();
				}
			}
			break;
		}

	}

	/**
	 * Removal from the loader happens only while it is loading; the counters move only while a
	 * sprite exists, so a second recycle skips them. Afterwards sprite is null, so onSpawn does
	 * nothing and getBounds returns a zero rect until setUp runs again.
	 */
	public void recycle() {
		
		if (loader.isLoading()) {
			loader.removeZombie(this);
		}

		if (sprite != null) {
			removeSprite();
			loader.addKillCount(1);
			loader.addEscapeCount(config.getCount());
		}

		if (deathFrames != null) {
			// Lists are emptied before their references are dropped.
			deathFrames.clear();
		}

		if (handselFrames != null) {
			handselFrames.clear();
		}

		// 恢复到初始状态.
		frameCache = null;
		deathFrames = null;

		frame = null;
		sprite = null;
		handselFrames = null;

		endX = 0f;
		startX = 0f;
		rowIndex = 0;
		flipped = false;
	}

	@Override
	public void onReject(CCSprite sp, Object... args) {
		// Unlike onAccept, the bullet travels with phase 2, where it is redirected.
		sprite.runAction(CCSequence.actions(CCCallFuncND.action(this,
				"callBack_selector_Weapon_JGP", new Object[] { 1 }),
				CCDelayTime.action(0.09f), CCCallFuncND.action(this,
						"callBack_selector_Weapon_JGP", new Object[] { 2, sp })));
	}

	@Override
	public void update() {
		// Delegates to onSpawn, which adds the sprite and starts its animation, patrol and attack
		// check.
		onSpawn();
	}

	@Override
	public void onHit(CCSprite sp, Object... args) {
		// Both phases carry the bullet, but the XRZC phase 2 does not read it.
		sprite.runAction(CCSequence.actions(CCCallFuncND.action(this,
				"callBack_selector_Weapon_XRZC", new Object[] { 1, sp }),
				CCDelayTime.action(0.09f), CCCallFuncND.action(this,
						"callBack_selector_Weapon_XRZC", new Object[] { 2, sp })));
	}

	@Override
	public void callBack_selector_Weapon_CGP(Object param) {
		try {
			Object[] args = (Object[]) param;

			// Phase 2 expects two Floats after the phase number, total rate then weight; bad casts
			// are caught and logged.
			switch ((Integer) (args[0])) {
			case 1: {
				sprite.setColor(ccColor3B.ccRED);
			}
				break;
			case 2: {
				float totalRate = (Float) (args[1]);
				float totalWeight = (Float) (args[2]);
				sprite.setColor(ccColor3B.ccWHITE);
				onEvent(totalRate, totalWeight);
			}
				break;
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void callBack_selector_Weapon_DMG(Object param) {
		GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();

		try {
			Object[] args = (Object[]) param;

			switch ((Integer) (args[0])) {
			case 1: {
				sprite.setColor(ccColor3B.ccRED);

				CCSprite bullet = (CCSprite) (args[1]);

				// Phase 1 plays sound and impact at the bullet but leaves the bullet in play.
				weapon.playSpecialSound();

				// 处理僵尸HIT一枪的逻辑
				weapon.playBombEffect(weapon.createPointSprite(bullet));
			}
				break;
			case 2: {
				float totalRate = (Float) (args[1]);
				float totalWeight = (Float) (args[2]);
				sprite.setColor(ccColor3B.ccWHITE);
				onEvent(totalRate, totalWeight);
			}
				break;
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void callBack_selector_Weapon_JGP(Object param) {
		GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();

		try {
			Object[] args = (Object[]) param;

			switch ((Integer) (args[0])) {
			case 1: {
				sprite.setColor(ccColor3B.ccRED);
			}
				break;
			case 2: {
				sprite.setColor(ccColor3B.ccWHITE);

				CCSprite bullet = (CCSprite) (args[1]);
				// The bullet's rotation is mirrored and it is sent off-screen upward. Example:
				// bullet at x 300, rotation -30, design width 800, bullet width 20 gives rotation
				// 30, end x 820, distance 520 and target (820, y + 520).
				float bulletRotation = -bullet.getRotation();

				bullet.setRotation(bulletRotation);

				CGPoint start = CGPoint.ccp(bullet.getPosition().x,
						bullet.getPosition().y);

				// The sign of the new rotation picks the exit side: positive leaves past the right
				// edge, otherwise past the left edge by one bullet width.
				CGPoint end = CGPoint.ccp(bulletRotation > 0 ? ScreenConfig.designSize.width
						+ bullet.getContentSizeWidth()
						: -bullet.getContentSizeWidth(), start.y);

				CGPoint target = CGPoint.ccp(end.x, start.y
						+ CGPoint.ccpDistance(start, end));

				weapon.playSpecialSound();

				// 处理僵尸HIT一枪的逻辑
				weapon.playBombEffect(weapon.createPointSprite(bullet));
				// 处理武器攻击后的移动.
				weapon.handleShot(bullet, target);

				// 判定本僵尸是否被击杀
				onEvent();
			}
				break;
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void callBack_selector_Weapon_WDP(Object param) {
		GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();

		try {
			Object[] args = (Object[]) param;

			switch ((Integer) (args[0])) {
			case 1: {
				sprite.setColor(ccColor3B.ccRED);

				CCSprite bullet = (CCSprite) (args[1]);

				// The bullet is consumed by this zombie before the impact effect plays.
				weapon.hideAndRemove(bullet);
				weapon.playSpecialSound();

				// 处理僵尸HIT一枪的逻辑
				weapon.playBombEffect(weapon.createPointSprite(bullet));
			}
				break;
			case 2: {
				sprite.setColor(ccColor3B.ccWHITE);

				// 判定本僵尸是否被击杀
				onEvent();
			}
				break;
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void callBack_selector_Weapon_XGTS(Object param) {
		GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();

		try {
			Object[] args = (Object[]) param;

			switch ((Integer) (args[0])) {
			case 1: {
				sprite.setColor(ccColor3B.ccRED);
				CCSprite bullet = (CCSprite) (args[1]);
				weapon.playSpecialSound();
				weapon.playBombEffect(weapon.createPointSprite(bullet));
			}
				break;
			case 2: {
				float totalRate = (Float) (args[1]);
				float totalWeight = (Float) (args[2]);
				sprite.setColor(ccColor3B.ccWHITE);
				onEvent(totalRate, totalWeight);
			}
				break;
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void callBack_selector_Weapon_XRZC(Object param) {
		GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();

		try {
			Object[] args = (Object[]) param;

			switch ((Integer) (args[0])) {
			case 1: {
				sprite.setColor(ccColor3B.ccRED);

				CCSprite bullet = (CCSprite) (args[1]);

				// The bullet's user data maps this zombie's hashCode to a flag array; the first
				// hit clears flags[0] so the sound plays once per bullet and zombie while the
				// impact plays on every hit. With no entry only the red tint happens.
				HashMap userData = (HashMap) bullet.getUserData();
				if (userData.get(hashCode()) != null) {

					Object[] flags = (Object[]) (userData.get(hashCode()));

					if ((Boolean) (flags[0])) {
						flags[0] = false;

						weapon.playSpecialSound();
					}

					// 处理僵尸HIT一枪的逻辑
					weapon.playBombEffect(weapon.createPointSprite(bullet));
				}
			}
				break;
			case 2: {
				sprite.setColor(ccColor3B.ccWHITE);
				// 判定本僵尸是否被击杀
				onEvent();
			}
				break;
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	// ----------------------------------------动作回调区--------------------------------------------------------

	/**
	 * 根据当前武器类型处理对本僵尸的攻击.
	 * 
	 * @param param
	 */
	@Override
	public void callBack_selector_acceptedAttack(Object param) {
		try {
			GameWeapon weapon = GameWeaponLoader.getInstance().getWeapon();

			if (weapon != null) {

				// Each listed weapon id routes to its own hit method; other ids do nothing.
				switch (weapon.getWeaponConfig().getConfig().getId()) {
				case 10015:
					weapon.attackZombie(this);
					break;
				case 10016:
					weapon.hitZombieOnce(this);
					break;
				case 10017:
					weapon.hitZombieWithMap(this);
					break;
				case 10018:
					weapon.hitZombieWithBlast(this);
					break;
				case 10019:
					weapon.hitZombieWithArea(this);
					break;
				}

			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * 回调,去除僵尸掉落节点.
	 * 
	 * @param param
	 */
	@Override
	public void callBack_selector_dropOut(Object param) {
		try {
			Object[] args = (Object[]) param;

			// Only group 1 is handled; args[1] picks the coin (1) or the label (2).
			switch ((Integer) (args[0])) {
			case 1: {

				int phase = (Integer) (args[1]);

				if (phase == 1) {

					removeNode((CCSprite) (args[2]));

					// 一个立即变更金币数显.
					// 设置金币的基础价格.
					int spriteCount = config.getCount();
					// 怪物设置的价格*自身个数.
					int spriteValue = 1;

					CCCJNewLayer layer = CCCJNewLayer.getInstance();
					if (layer != null) {
						// Gold is credited only if the layer exists, e.g. count 3 adds 3.
						layer.updateUserGold((spriteValue * spriteCount), false);
					}

				} else if (phase == 2) {
					// 移除金币数目.
					removeNode((CCLabelAtlas) (args[2]));
				}

			}
				break;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * 结束该僵尸的生命
	 * 
	 * @param param
	 *            回到点,传递一个僵尸精灵以及布尔值即可.
	 */
	@Override
	public void callBack_selector_endOwnLife(Object param) {
		try {
			Object[] args = (Object[]) param;
			((CCSprite) (args[0])).setVisible((Boolean) (args[1]));
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void callBack_selector_moveTo(Object param) {
		try {
			// Keeps flipped in step with the facing the patrol has just applied.
			setFlipped((Boolean) (param));
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void callBack_selector_recycleSelf() {
		try {
			// Wrapped so a failure during cleanup is logged rather than thrown out of the action
			// callback.
			recycle();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	// -----------------------------------------父类方法重写------------------------------------------------

	/**
	 * 开始僵尸的行走动画与来回移动.
	 */
	@Override
	public void onSpawn() {
		if (sprite != null) {

			// rowIndex as z-order puts lower-index rows behind higher ones.
			addNode(sprite, rowIndex);

			MathUtils.random(0.25f, 0.35f);

			CGPoint startPoint = CGPoint.make(startX, sprite
					.getPositionRefY());

			CGPoint endPoint = CGPoint.make(endX, sprite
					.getPositionRefY());

			// Walk frames loop forever at the config's per-frame time.
			sprite.runAction(CCRepeatForever.action(CCAnimate.action(
					CCAnimation.animation("CjZombie_moveTo_animate", config.getSpeedTime(),
							handselFrames), true)));

			// Patrol loop at the current y: face flipped, record it, walk to startX, face the
			// other way, record it, walk to endX. Both durations are drawn once here, so every
			// loop reuses the same two leg times.
			sprite.runAction(CCRepeatForever.action(CCSequence.actions(CCFlipX
					.action(flipped), CCCallFuncND.action(this,
					"callBack_selector_moveTo", flipped), CCMoveTo.action(
					config.getSpeedTimePercent() * randomDuration(), startPoint), CCFlipX
					.action(!flipped), CCCallFuncND.action(this,
					"callBack_selector_moveTo", !flipped), CCMoveTo.action(
					config.getSpeedTimePercent() * randomDuration(), endPoint))));

			// The attack check starts only after the sprite is on the loader's node.
			startAttackCheck();

		}
	}

	@Override
	public void onMiss(CCSprite sp, Object... args) {
		// Callers must pass total rate then weight as Floats; phase 2 follows 0.15s after the hit.
		float totalRate = (Float) (args[0]);
		float totalWeight = (Float) (args[1]);

		sprite.runAction(CCSequence.actions(CCCallFuncND.action(this,
				"callBack_selector_Weapon_DMG", new Object[] { 1, sp }),
				CCDelayTime.action(0.15f), CCCallFuncND.action(this,
						"callBack_selector_Weapon_DMG", new Object[] { 2, totalRate,
								totalWeight })));
	}

	@Override
	public void startAttackCheck() {
		// Repeats the weapon dispatch for this zombie until onRecycle or removeSprite stops the
		// sprite's actions.
		sprite.runAction(CCRepeatForever.action(CCSequence.actions(CCCallFuncND
				.action(this, "callBack_selector_acceptedAttack", sprite))));
	}

	@Override
	public void onCollect(CCSprite sp, Object... args) {
		// Same argument rule as onMiss, with phase 2 after 0.175s.
		float totalRate = (Float) (args[0]);
		float totalWeight = (Float) (args[1]);

		sprite.runAction(CCSequence.actions(CCCallFuncND.action(this,
				"callBack_selector_Weapon_XGTS", new Object[] { 1, sp }),
				CCDelayTime.action(0.175f), CCCallFuncND.action(this,
						"callBack_selector_Weapon_XGTS", new Object[] { 2, totalRate,
								totalWeight })));
	}

	@Override
	protected CGRect getBounds() {
		// Returns the inherited bounds object after passing it to fillRectFromFrame, so each call
		// hands back the same object; a missing sprite or a failure yields a zero rect.
		CGRect bounds;
		try {
			if (sprite != null) {
				SpriteHelper.fillRectFromFrame(sprite, frame, this.bounds);
				bounds = this.bounds;
			} else {
				bounds = CGRect.zero();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			bounds = CGRect.zero();
		}
		return bounds;
	}

	@Override
	public void onRelease(CCSprite sp, Object... args) {
		float totalRate = (Float) (args[0]);
		float totalWeight = (Float) (args[1]);

		// The longest delay of the weapon hooks: 0.5s of red before the rated roll.
		sprite.runAction(CCSequence.actions(CCCallFuncND.action(this,
				"callBack_selector_Weapon_CGP", new Object[] { 1 }),
				CCDelayTime.action(0.5f), CCCallFuncND.action(this,
						"callBack_selector_Weapon_CGP", new Object[] { 2, totalRate,
								totalWeight })));
	}

	@Override
	protected void onRecycle() {
		// Stopping all actions first halts walking, patrol and the attack check so only the death
		// sequence runs.
		try {
			if (sprite != null) {
				sprite.setColor(ccColor3B.ccWHITE);
				sprite.stopAllActions();

				// Rewards drop only while the loader reports loading; the death animation plays
				// either way.
				if (loader.isLoading()) {
					dropRewards();
				}

				playDeathAnimation();
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	public void dropRewards() {
		showDropGold();
	}

	@Override
	public int getType() {
		// Throws before setUp, since config is still null.
		return config.getId();
	}

	public void loadFrames() {
		// Walk frames load first because they also set the reference frame.
		loadHandselFrames();
		loadDeathFrames();
	}

	public void registerFrame() {
		loader.cacheRanges(frame);
	}

	public void loadConfig() {
		// Each call may pick a different zombie kind, so call it only at the start of setUp.
		config = loader.randomZombieConfig();
	}

	public void removeSprite() {
		// Callers must check sprite for null first, as recycle does.
		sprite.stopAllActions();
		sprite.removeSelf();
	}
}
