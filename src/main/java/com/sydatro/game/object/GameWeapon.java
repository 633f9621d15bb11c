/*
 * Runs one weapon on a cocos2d layer: it loads the weapon's frames, builds the gun sprites, spawns
 * and moves bullets, matches bullets against zombies, applies area effects and throttles shot and
 * hit sounds. init must run first, because each later step reads the config, frames and sprites it
 * sets. aimAt creates a bullet inside the shared sprite sheet, turns the gun and hands the bullet
 * to fireByType, whose actions call back into callBack_selector_bullet by name. The sheet's
 * children are the live bullets that every hit method scans, and a bullet's user data records
 * which zombies it has hit. After release the object cannot be reused, since only the constructor
 * sets the loader.
 */
package com.sydatro.game.object;

import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.PlayerStats;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SoundManager;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialIn;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class GameWeapon {

	/**
	 * Supplies, through getConfig(), the weapon id, shot type, plists, anchor and position points,
	 * fly time and shoot interval read throughout; null after release.
	 */
	LevelProgress weaponConfig;

	private CCSprite bodySprite;
	private CCSprite barrelSprite;
	private CCSprite leftPointSprite;
	private CCSprite rightPointSprite;
	private CCSpriteFrame shotFrame;
	private ArrayList leavesFrames;
	private ArrayList lightFrames;
	private float maxDistance;
	private CCSpriteSheet spriteSheet;
	private CCSpriteFrame bulletFrame;
	private ArrayList effectFrames;
	/**
	 * Wall-clock time of the last shot sound let through by canFire; lastSpecialTime does the same
	 * for hit sounds in canSpecial.
	 */
	private long lastFireTime;
	private long lastSpecialTime;
	/**
	 * Uptime of the last attack canAttack allowed; starting at 0 means the first check passes once
	 * uptime reaches the delay.
	 */
	long lastAttackTime = 0;
	/**
	 * Plays the shot sound mapped to the weapon id with no throttling, unlike playShotSound.
	 */
	LogicalHandleCallBack fireCallback = new LogicalHandleCallBack() {
		@Override
		public void onHandle() {
			SoundManager.playEffect(((Integer) SoundManager.shotSounds.get(weaponConfig.getConfig().getId())).intValue());
		}
	};

	/**
	 * Plays the hit sound mapped to the weapon id with the flag set and no throttling, unlike
	 * playSpecialSound.
	 */
	LogicalHandleCallBack specialCallback = new LogicalHandleCallBack() {
		@Override
		public void onHandle() {
			SoundManager.playEffectWithFlag(((Integer) SoundManager.hitSounds.get(weaponConfig.getConfig().getId()))
					.intValue(), true);
		}
	};

	private GameWeaponLoader weaponLoader;
	private CCSpriteFrameCache frameCache;

	/**
	 * The frame cache is the shared singleton, so frames added in loadResources are visible to
	 * every other user of that cache.
	 */
	public GameWeapon(GameWeaponLoader gameWeaponLoader) {
		this.weaponLoader = gameWeaponLoader;
		this.frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
	}

	private CCNode addNode(CCNode sprite) {
		return this.weaponLoader.addToLayer(sprite);
	}

	private CCNode addNodeAt(CCNode node, int z) {
		return this.weaponLoader.addToLayerWithOffset(node, z);
	}

	/**
	 * Shot type 1 asks the loader for a trajectory point from the body position toward the target;
	 * type 2 keeps the given point; any other type yields null, which is passed on as the bullet's
	 * destination.
	 */
	private CGPoint resolvePoint(CCSprite sprite, CGPoint target, float rotation) {
		switch (this.weaponConfig.getConfig().getShotType()) {
		case 1:
			target = computePoint(sprite, target, rotation);
			break;
		case 2:
			// 直接使用原目标点
			break;
		default:
			target = null;
		}
		return target;
	}

	private void setWeaponConfig(LevelProgress weaponConfig) {
		this.weaponConfig = weaponConfig;
	}

	/**
	 * The bullet starts at the gun body's position with the aim rotation, and adding it to
	 * spriteSheet is what makes the hit scans see it. Any exception is logged and null is
	 * returned; the move methods skip a null bullet.
	 */
	private CCSprite createBullet(float rotation) {
		CCSprite result = null;
		try {
			result = CCSprite.sprite(this.shotFrame);
			result.setAnchorPoint(this.weaponConfig.getConfig().parseAnchor());
			result.setPosition(getBodyPosition());
			result.setRotation(rotation);
			this.spriteSheet.addChild(result);
		} catch (Exception e) {
			LogUtil.logException(e);
			result = null;
		}
		return result;
	}

	private boolean canFire(float time) {
		int weaponId = this.weaponConfig.getConfig().getId();
		// The per-weapon delay in seconds becomes milliseconds and is then scaled by time,
		// truncating twice: a 0.8 s delay with time 0.25 gives 800 ms, then 200 ms. A passing
		// check also restarts the window.
		long delay = (long) ((long) (((Float) SoundManager.shotDelays.get(weaponId)).floatValue() * 1000.0F) * time);
		boolean result;
		if (System.currentTimeMillis() - this.lastFireTime >= delay) {
			this.lastFireTime = System.currentTimeMillis();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	private boolean canSpecial(float delay) {
		int weaponId = this.weaponConfig.getConfig().getId();
		// Same scheme as canFire but with the hit delay table and its own timestamp, so shot and
		// hit sounds are throttled independently: 0.5 s with delay 0.4 gives 500 ms, then 200 ms.
		long realDelay = (long) ((long) (((Float) SoundManager.hitDelays.get(weaponId)).floatValue() * 1000.0F) * delay);
		boolean result;
		if (System.currentTimeMillis() - this.lastSpecialTime >= realDelay) {
			this.lastSpecialTime = System.currentTimeMillis();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	private void startPulse() {
		// Loops the body's scale through 1.00, 0.99 and 1.01 at 0.2 s each, a 0.6 s idle pulse
		// that lasts until the sprite's actions stop or it is removed.
		if (bodySprite != null) {
			// 武器缩放动画
			final CCSequence sequence = CCSequence.actions(CCScaleTo.action(0.2f, 1.00f),
					CCScaleTo.action(0.2f, 0.99f), CCScaleTo.action(0.2f, 1.01f));
			final CCRepeatForever forever = CCRepeatForever.action(sequence);
			bodySprite.runAction(forever);
		}
	}

	private void startPointAnimation() {
		// Cycles the leaves frames on the left point sprite at five frames per second, endlessly.
		if (leftPointSprite != null) {
			final CCAnimation anim = CCAnimation.animation("", 1 / 5f, leavesFrames);
			final CCAnimate animate = CCAnimate.action(anim);
			final CCRepeatForever forever = CCRepeatForever.action(animate);
			leftPointSprite.runAction(forever);
		}
	}

	/**
	 * @Title: loadResources
	 * @Description: 加载
	 * @return void 返回类型
	 */
	private void loadResources() {
		// The shot plist is added to the shared cache before the loader is asked for the bullet
		// frame. Without a bomb-effect plist the default bullet effect frames are used; either way
		// the first effect frame becomes bulletFrame, so an empty frame list makes get(0) throw.
		frameCache.addSpriteFrames(weaponConfig.getConfig().getShotPlist());

		this.shotFrame = this.weaponLoader.getBulletFrame(weaponConfig.getConfig().getShotPlist());
		this.leavesFrames = SpriteHelper.getInstance().loadFrames("shot/leaves_shot.plist");
		this.lightFrames = SpriteHelper.getInstance().loadFrames("shot/light_shot.plist");
		if (weaponConfig.getConfig().getBombEffectPlist() != null) {
			this.effectFrames = SpriteHelper.getInstance().loadFrames(weaponConfig.getConfig().getBombEffectPlist());
			this.bulletFrame = (CCSpriteFrame) this.effectFrames.get(0);
		} else {
			this.effectFrames = SpriteHelper.getInstance().loadFrames("bullet/wd_bullet_effect.plist");
			this.bulletFrame = (CCSpriteFrame) this.effectFrames.get(0);
		}
	}

	private void initSprites() {
		// Body and barrel share one anchor but take separate positions; parsePoint0 is also the
		// rest position shakeBody snaps back to, so changing it moves both.
		String shotPlist = weaponConfig.getConfig().getShotPlist();
		bodySprite = CCSprite.sprite(weaponLoader.getGunFrame(shotPlist));
		bodySprite.setPosition(weaponConfig.getConfig().parsePoint0());
		bodySprite.setAnchorPoint(weaponConfig.getConfig().parsePoint1());

		barrelSprite = CCSprite.sprite(weaponLoader.getSightFrame(shotPlist));
		barrelSprite.setPosition(weaponConfig.getConfig().parsePoint3());
		barrelSprite.setAnchorPoint(weaponConfig.getConfig().parsePoint1());

		leftPointSprite = CCSprite.sprite("point.png");
		leftPointSprite.setPosition(weaponConfig.getConfig().parsePoint4());
		leftPointSprite.setAnchorPoint(weaponConfig.getConfig().parsePoint5());
		rightPointSprite = CCSprite.sprite("point.png");
		rightPointSprite.setPosition(weaponConfig.getConfig().parsePoint6());
		rightPointSprite.setAnchorPoint(weaponConfig.getConfig().parsePoint7());

		// The four sprites go onto the loader's layer in this order, which decides which draws on
		// top when they share a z order.
		addNode(leftPointSprite);
		addNode(bodySprite);
		addNode(rightPointSprite);
		addNode(barrelSprite);
	}

	/**
	 * @Title: initSpriteSheet
	 * @Description: 加载子弹池
	 * @return void 返回类型
	 */
	private void initSpriteSheet() {
		// A cocos2d sprite sheet batches children drawn from one texture, so it is built from the
		// shot frame's texture and bullets made from shotFrame can join it; -1 is passed to the
		// loader's offset method.
		spriteSheet = CCSpriteSheet.spriteSheet(shotFrame.getTexture());
		addNodeAt(spriteSheet, -1);

		// maxDistance is the straight-up distance from the body to one bullet height above the
		// design screen: body at y 100, screen height 800 and bullet height 40 give 740.
		// moveBullet and moveAndNotify scale flight time against it.
		CGPoint bodyLocation = bodySprite.getPositionRef();
		CGPoint to = CGPoint.make(bodyLocation.x, ScreenConfig.designSize.height + shotFrame.getOriginalSize_().height);
		maxDistance = CGPoint.ccpDistance(bodyLocation, to);
	}

	private CGPoint getBodyPosition() {
		return this.bodySprite.getPositionRef();
	}

	public CGPoint computePoint(CCSprite bullet, CGPoint target, float rotation) {
		return this.weaponLoader.computeTrajectoryPoint(bullet, getBodyPosition(), target, rotation);
	}

	public void release() {
		// Resets the config, clears the frame lists, removes every sprite and the sheet from their
		// parents, then drops all references. Each step is null-checked, so calling release before
		// init or twice does not throw.
		if (weaponConfig != null) {
			weaponConfig.reset();
		}

		if (this.effectFrames != null) {
			this.effectFrames.clear();
		}

		if (this.spriteSheet != null) {
			this.spriteSheet.removeSelf();
		}

		if (this.leavesFrames != null) {
			this.leavesFrames.clear();
		}

		if (this.bodySprite != null) {
			this.bodySprite.removeSelf();
		}

		if (this.rightPointSprite != null) {
			this.rightPointSprite.removeSelf();
		}

		if (this.lightFrames != null) {
			this.lightFrames.clear();
		}

		if (this.leftPointSprite != null) {
			this.leftPointSprite.removeSelf();
		}

		if (this.barrelSprite != null) {
			this.barrelSprite.removeSelf();
		}

		this.weaponConfig = null;
		this.effectFrames = null;
		this.bulletFrame = null;
		this.shotFrame = null;
		this.spriteSheet = null;
		this.frameCache = null;
		this.leavesFrames = null;
		this.bodySprite = null;
		this.rightPointSprite = null;
		this.lightFrames = null;
		this.weaponLoader = null;
		this.leftPointSprite = null;
		this.barrelSprite = null;
		this.maxDistance = 0f;
		this.lastAttackTime = 0L;
	}

	/**
	 * @Title: shakeBody
	 * @Description: 武器抖动
	 * @return void 返回类型
	 */
	public void shakeBody(float rotation) {
		try {
			// Kicks the body 16 units down and 16 sideways against the aim: rotation 30 gives
			// (-16, -16), -30 gives (16, -16), and anything within 10 degrees either side gives
			// (0, -16). Out and back take 0.075 s each, then CCPlace snaps the body to its
			// configured point, so overlapping shakes cannot leave it drifted.
			float offsetX = 0f;
			float offsetY = -16;
			if (this.bodySprite != null) {
				if (rotation < -10) {
					offsetX = 16;
				} else if (rotation > 10) {
					offsetX = -16;
				} else {
					offsetX = 0;
				}

				CCSequence sequence = CCSequence.actions(
						CCEaseExponentialIn.action(CCMoveBy.action(0.075F, CGPoint.ccp(offsetX, offsetY))),
						CCEaseExponentialOut.action(CCMoveBy.action(0.075F, CGPoint.ccp(-offsetX, -offsetY))),
						CCPlace.action(weaponConfig.getConfig().parsePoint0()));
				bodySprite.runAction(sequence);
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}
	}

	public void init(LevelProgress weaponConfig) {
		// Order matters: loadResources sets shotFrame and the frame lists, initSprites builds the
		// body, and initSpriteSheet needs both shotFrame and the body position.
		this.setWeaponConfig(weaponConfig);
		loadResources();
		initSprites();
		initSpriteSheet();

	}

	public void attackZombie(GameBaseZombie zombie) {
		// Only the first bullet whose point from SpriteHelper with factor 0.5 lies inside the
		// zombie's bounds counts; that zombie gets the current multiple and onAccept, and the
		// bullet stays in flight.
		for (Object object : spriteSheet.getChildren()) {
			CCSprite bullet = (CCSprite) object;
			CGRect zombieBounds = zombie.getBounds();
			if (zombieBounds.contains(SpriteHelper.computeLeftX(bullet, 0.5F),
					SpriteHelper.computeBottomY(bullet, 0.5F)) == false) {
				continue;
			}
			zombie.setHealth(MultipleManager.getInstance().getMultiple());
			zombie.onAccept(bullet, new Object[] {});
			break;
		}
	}

	public void applyEffect(GameBaseZombie zombie, CCSprite bullet, Object... args) {
		// Only ids 10018, 10019 and 10020 trigger a zombie reaction here; for other ids the
		// targets still received setHealth in areaDamage.
		switch (weaponConfig.getConfig().getId()) {
		case 10018:
			zombie.onMiss(bullet, args);
			break;
		case 10019:
			zombie.onCollect(bullet, args);
			break;
		case 10020:
			zombie.onRelease(bullet, args);
			break;

		}
	}

	public void areaDamage(List zombies, Object... args) {

		try {

			float totalRate = 0.0F;
			float totalWeight = 0.0F;
			// args holds the bullet at 0, the target cap at 1, the area rectangle at 2 and an
			// optional multiple at 3; without it, -1 goes to setHealth. A wrong type or short
			// array throws and is logged, and nothing has been applied if that happens before the
			// second loop.
			int maxTargets = ((Integer) args[1]).intValue();
			CCSprite bullet = (CCSprite) args[0];
			CGRect rect = (CGRect) args[2];
			int multiple = -1;
			if (args.length > 3) {
				multiple = ((Integer) args[3]).intValue();
			}
			List<GameBaseZombie> targets = new ArrayList<GameBaseZombie>();

			int i = 0;
			// 获取可以攻击到的目标
			for (Object object : weaponLoader.getZombies()) {
				GameBaseZombie zombie = (GameBaseZombie) object;
				if (i == maxTargets) {
					break;
				}

				if (false == CGRect.intersects(zombie.getBounds(), rect)) {
					continue;
				}

				// Stats are looked up per zombie by weapon id and that zombie's type before being
				// added to the totals.
				PlayerStats playerStats = weaponLoader
						.getWeaponConfig(this.weaponConfig.getConfig().getId(), zombie.getType());
				i += 1;
				// Rates and weights add up across every collected zombie. Each zombie then
				// receives the totals, not its own values. For example, two targets with rates 0.2
				// and 0.3 both get 0.5.
				totalRate += playerStats.getRate();
				totalWeight += playerStats.getWeight();
				targets.add(zombie);

			}
			// 处理特效
			for (GameBaseZombie zombie : targets) {
				zombie.setHealth(multiple);
				applyEffect(zombie, bullet, Float.valueOf(totalRate), Float.valueOf(totalWeight));
			}

		} catch (Exception ex) {
			LogUtil.logException(ex);
		}
	}

	/**
	 * @Title: spinAndRemove
	 * @Description: 子弹旋转后自动移除
	 * @return void 返回类型
	 */
	public void spinAndRemove(CCSprite bullet) {
		if (bullet != null) {
			// 1800 degrees over 0.75 s is five full turns; then state 3 removes the bullet and
			// clears its hit set.
			final CCRotateTo rotateTo = CCRotateTo.action(0.75F, 1800F);
			bullet.runAction(CCSequence.actions(rotateTo, CCCallFuncND.action(this, "callBack_selector_bullet",
					new Object[] { Integer.valueOf(3), bullet })));
		}
	}

	/**
	 * @Title: handleShot
	 * @Description: 处理射击
	 * @return void 返回类型
	 */
	public void handleShot(CCSprite bullet, CGPoint finallyPoint) {
		// Running moves and callbacks are stopped first so the bullet is not driven by two
		// actions. The user data must already be a Set, as hitZombieOnce stores; a bullet whose
		// set has reached 3 spins out, any other is fired again toward finallyPoint, and
		// fireByType counts that as another use.
		bullet.stopAllActions();

		if (((Set) bullet.getUserData()).size() == 3) {
			spinAndRemove(bullet);
			return;
		}

		fireByType(bullet, finallyPoint);
	}

	/**
	 * @Title: triggerBlast
	 * @Description: 手榴弹爆炸
	 * @return void 返回类型
	 */
	public void triggerBlast(CCSprite bullet, Object... args) {
		// The multiple is read before any removal. The blast area is 279 by 249, placed by the
		// marker's anchor: anchor (0.5, 0.5) at (400, 300) gives an origin of (260.5, 175.5). Up
		// to 12 zombies in it are passed to areaDamage, and the marker plays the bomb effect and
		// then hides itself.
		int multiple = MultipleManager.getInstance().getMultiple();
		hideAndRemove(bullet);
		CCSprite pointSprite = createPointSprite(bullet);

		CGSize pointContentSize = CGSize.make(279.0F, 249.0F);
		CGRect rect = CGRect.make(CGPoint.ccp(
				pointSprite.getPositionRefX() - pointContentSize.width * pointSprite.getAnchorPointX(),
				pointSprite.getPositionRefY() - pointContentSize.height * pointSprite.getAnchorPointY()),
				pointContentSize);
		playSpecialSound();
		playBombEffect(pointSprite);
		areaDamage(null, bullet, Integer.valueOf(12), rect, Integer.valueOf(multiple));
	}

	public void aimAt(CGPoint target) {
		// Angles outside -90..90 return before any bullet, sound or use count is made.
		CGPoint bodyPosition = getBodyPosition();
		// 炮管指向
		float rotation = CGPoint.ccpCalcRotate(bodyPosition, target);

		if (!isInAngleRange(rotation)) {
			return;
		}

		// The bullet is created before resolvePoint because shot type 1 passes it to the
		// trajectory calculation.
		CCSprite bulletSprite = createBullet(rotation);
		CGPoint finallyPoint = resolvePoint(bulletSprite, target, rotation);

		// 设置武器旋转角度
		bodySprite.setRotation(rotation);
		rightPointSprite.setRotation(rotation);

		// 射击音效、抖动与枪口动画
		playShotSound();
		shakeBody(rotation);
		playBarrelAnimation();

		fireByType(bulletSprite, finallyPoint);

	}

	public void startIdleAnimations() {
		// Starts the endless body pulse and leaves animation; call only after init, since both
		// need its sprites.
		this.startPulse();
		this.startPointAnimation();
	}

	public void hitZombieOnce(GameBaseZombie zombie) {
		// As in attackZombie, only the first bullet inside the zombie's bounds is handled, and the
		// scan stops there even when that zombie was already recorded.
		for (Object object : spriteSheet.getChildren()) {
			CCSprite bullet = (CCSprite) object;
			CGRect zombieBounds = zombie.getBounds();
			if (zombieBounds.contains(SpriteHelper.computeLeftX(bullet, 0.5F),
					SpriteHelper.computeBottomY(bullet, 0.5F)) == false) {
				continue;
			}
			Set set;
			if (bullet.getUserData() == null) {
				set = new HashSet();
				bullet.setUserData(set);
			} else {
				set = (Set) bullet.getUserData();
			}
			// The set holds the hashCodes of zombies this bullet has already hit, so each zombie
			// is damaged at most once per bullet. A hashCode is added only while the set holds
			// fewer than 3 entries. handleShot spins the bullet away once the set size is exactly 3.
			if (set.size() < 3) {
				if (set.add(zombie.hashCode())) {
					zombie.setHealth(MultipleManager.getInstance().getMultiple());
					zombie.onReject(bullet, new Object[] {});
				}
			}
			break;
		}

	}

	/**
	 * 爆炸特效
	 */
	public void playBombEffect(CCSprite bomb) {
		if (null != bomb) {
			// Plays the effect frames at 0.05 s each and restores the original frame, then calls
			// callBack_selector_bombEffect by name to hide and remove the sprite.
			CCAnimation anim = CCAnimation.animation("bombEffect_animate", 0.05f, this.effectFrames);
			CCAnimate animate = CCAnimate.action(anim, true);
			CCCallFuncND callBack = CCCallFuncND.action(this, "callBack_selector_bombEffect", bomb);
			CCSequence sequence = CCSequence.actions(animate, callBack);
			bomb.runAction(sequence);
		}
	}

	/**
	 * @Title: fireByType
	 * @Description: 根据武器类型发射
	 * @return void 返回类型
	 */
	public void fireByType(CCSprite bullet, CGPoint finallyPoint) {
		// Each listed weapon id bumps its own usage counter in the user data before moving the
		// bullet; 10020 uses moveAndNotify so it blasts on arrival. Any other id neither counts
		// nor moves the bullet.
		switch (weaponConfig.getConfig().getId()) {
		case 10015:
			UserDataManager.userData.addWdssUses(1);
			moveBullet(bullet, finallyPoint);
			break;
		case 10016:
			UserDataManager.userData.addJgpUses(1);
			moveBullet(bullet, finallyPoint);
			break;
		case 10017:
			UserDataManager.userData.addXrzcUses(1);
			moveBullet(bullet, finallyPoint);
			break;
		case 10018:
			UserDataManager.userData.addDmgUses(1);
			moveBullet(bullet, finallyPoint);
			break;
		case 10019:
			UserDataManager.userData.addXgtsUses(1);
			moveBullet(bullet, finallyPoint);
			break;
		case 10020:
			UserDataManager.userData.addCgpUses(1);
			moveAndNotify(bullet, finallyPoint);
			break;
		}
	}

	/**
	 * @Title: isInAngleRange
	 * @Description: 判断是否在射击范围
	 * @return boolean 返回类型
	 */
	public boolean isInAngleRange(float rotation) {
		// Both bounds are inclusive, so exactly -90 and 90 still fire.
		return rotation >= -90.0F && rotation <= 90.0F;
	}

	public void playBarrelAnimation() {

		// 枪口火光动画未在播放时才播放
		if (rightPointSprite.numberOfRunningActions() == 0) {
			float f = 0.25f;
			CCDelayTime delayTime = CCDelayTime.action(0.1f * f);
			CCAnimation anim = CCAnimation.animation("", 0.25f * 0.1f, lightFrames);
			CCAnimate animate = CCAnimate.action(anim, true);
			CCSequence sequence = CCSequence.actions(delayTime, animate);
			rightPointSprite.runAction(sequence);

		}
	}

	/**
	 * @Title: hitZombieWithMap
	 * @Description: 子弹穿透效果
	 * @return void 返回类型
	 */
	public void hitZombieWithMap(GameBaseZombie zombie) {
		// Records each zombie by hashCode in a Map whose values are two true flags, adding while
		// the map holds 3 or fewer entries, so up to four. Unlike hitZombieOnce, setHealth and
		// onHit run on every overlapping call, recorded or not.
		for (Object object : spriteSheet.getChildren()) {
			CCSprite bullet = (CCSprite) object;
			CGRect zombieBounds = zombie.getBounds();
			if (zombieBounds.contains(SpriteHelper.computeLeftX(bullet, 0.5F),
					SpriteHelper.computeBottomY(bullet, 0.5F)) == false) {
				continue;
			}
			Map map;
			if (bullet.getUserData() == null) {
				map = new HashMap();
				bullet.setUserData(map);
			} else {
				map = (Map) bullet.getUserData();
			}

			if (map.size() <= 3) {
				if (map.get(zombie.hashCode()) == null) {
					map.put(zombie.hashCode(), new Object[] { Boolean.valueOf(true), Boolean.valueOf(true) });
				}
			}
			zombie.setHealth(MultipleManager.getInstance().getMultiple());
			zombie.onHit(bullet);
			break;
		}
	}

	public void hideAndRemove(CCSprite bullet) {
		// Hidden and stopped before removal so no running move or callback keeps acting on the
		// bullet.
		if (bullet != null) {
			bullet.setVisible(false);
			bullet.stopAllActions();
			bullet.removeSelf();
		}
	}

	public void moveBullet(CCSprite bullet, CGPoint finallyPoint) {
		if (bullet != null) {
			// Flight time comes from SpriteHelper.scaleDistance using the distance to
			// finallyPoint, maxDistance and twice the configured fly time. Alongside the move, a
			// forever-repeating state-1 callback removes the bullet once it leaves the design
			// rectangle; that repeat lasts until the bullet's actions are stopped.
			final float speed = (this.weaponConfig.getConfig().getFlyTime() * 2f);

			final CCMoveTo moveTo = CCMoveTo.action(
					SpriteHelper.scaleDistance(bullet.getPosition(), finallyPoint, maxDistance, speed), finallyPoint);
			bullet.runAction(moveTo);

			CCCallFuncND funcND = CCCallFuncND.action(this, "callBack_selector_bullet",
					new Object[] { Integer.valueOf(1), bullet });
			CCSequence sequence = CCSequence.actions(funcND);
			CCRepeatForever forever = CCRepeatForever.action(sequence);
			bullet.runAction(forever);
		}
	}

	/**
	 * 隐藏爆炸特效
	 */
	public void callBack_selector_bombEffect(Object arg) {
		try {
			// Called by name from playBombEffect, so its name must stay in step with that string.
			CCSprite bomb = (CCSprite) arg;
			hideSprite(bomb);
		} catch (Exception exception) {
			LogUtil.logException(exception);
		}
	}

	public void callBack_selector_bullet(Object arg) {

		try {

			// Called by name through CCCallFuncND with {state, bullet}: state 1 removes a bullet
			// that has left the screen, 2 sets off a blast at the bullet, 3 removes it and clears
			// its hit set. Renaming this method breaks every action that names it. Exceptions such
			// as a missing set are logged.
			final Object[] objects = (Object[]) arg;
			final int state = ((Integer) objects[0]).intValue();
			final CCSprite bullet = (CCSprite) objects[1];

			switch (state) {
			case 1:
				if (!CGRect.containsPoint(ScreenConfig.designRect, bullet.getPositionRef())) {
					hideAndRemove(bullet);
				}
				break;
			case 2:
				triggerBlast(bullet, new Object[] {});
				break;
			case 3:
				hideAndRemove(bullet);
				Set set = (Set) bullet.getUserData();
				set.clear();
				break;
			}

		} catch (Exception exception) {
			LogUtil.logException(exception);
		}
	}

	public LevelProgress getWeaponConfig() {
		return this.weaponConfig;
	}

	public CCSprite createPointSprite(CCSprite bullet) {
		CCSprite sprite = null;
		try {
			// The marker sprite sits at the bullet's position with the second anchor and goes in
			// through the offset method at -1; on failure null is returned.
			sprite = CCSprite.sprite("point.png");
			sprite.setPosition(bullet.getPositionRef());
			sprite.setAnchorPoint(this.weaponConfig.getConfig().parseSecondAnchor());
			addNodeAt(sprite, -1);
		} catch (Exception ex) {
			LogUtil.logException(ex);
			sprite = null;
		}
		return sprite;
	}

	/**
	 * @Title: hitZombieWithBlast
	 * @Description: 子弹震撼一击
	 * @return void 返回类型
	 */
	public void hitZombieWithBlast(GameBaseZombie zombie) {
		// On the first bullet inside the zombie, that zombie gets the multiple, the bullet is
		// removed, and a 128 by 119 area around its last position, placed by the second anchor,
		// reaches up to 6 zombies with multiple -1, since no fourth argument is passed.
		for (Object object : spriteSheet.getChildren()) {
			CCSprite sprite = (CCSprite) object;

			CGRect overlap = zombie.getBounds();
			if (overlap.contains(SpriteHelper.computeLeftX(sprite, 0.5F),
					SpriteHelper.computeBottomY(sprite, 0.5F)) == false) {
				continue;
			}
			zombie.setHealth(MultipleManager.getInstance().getMultiple());
			hideAndRemove(sprite);

			CGSize atlasSize = CGSize.make(128.0F, 119.0F);
			CGPoint anchorPoint = this.weaponConfig.getConfig().parseSecondAnchor();
			CGRect rect = CGRect.make(
					CGPoint.ccp(sprite.getPositionRefX() - atlasSize.width * anchorPoint.x,
							sprite.getPositionRefY() - anchorPoint.y * atlasSize.height),
					atlasSize);
			zombie.showSpeechBubble();
			areaDamage(null, new Object[] { sprite, Integer.valueOf(6), rect });
			break;
		}

	}

	public void moveAndNotify(CCSprite bullet, CGPoint finallyPoint) {
		if (bullet != null) {
			// Moves at the same scaled speed as moveBullet but without the off-screen check;
			// arrival runs state 2, so the bullet blasts at finallyPoint.
			final float speed = (this.weaponConfig.getConfig().getFlyTime() * 2f);
			final CCMoveTo moveTo = CCMoveTo.action(
					SpriteHelper.scaleDistance(bullet.getPosition(), finallyPoint, maxDistance, speed), finallyPoint);
			final CCSequence sequence = CCSequence.actions(moveTo, CCCallFuncND.action(this, "callBack_selector_bullet",
					new Object[] { Integer.valueOf(2), bullet }));
			bullet.runAction(sequence);
		}
	}

	/**
	 * @Title: hitZombieWithArea
	 * @Description: 子弹吸取效果
	 * @return void 返回类型
	 */
	public void hitZombieWithArea(GameBaseZombie zombie) {
		// Same as hitZombieWithBlast but with a 130 by 140 area, up to 8 targets and no speech
		// bubble.
		for (Object object : spriteSheet.getChildren()) {
			CCSprite sprite = (CCSprite) object;
			CGRect boundingBox = zombie.getBounds();
			if (boundingBox.contains(SpriteHelper.computeLeftX(sprite, 0.5F),
					SpriteHelper.computeBottomY(sprite, 0.5F)) == false) {
				continue;
			}
			zombie.setHealth(MultipleManager.getInstance().getMultiple());
			hideAndRemove(sprite);

			CGSize atlasSize = CGSize.make(130.0F, 140.0F);
			CGPoint anchorPoint = this.weaponConfig.getConfig().parseSecondAnchor();
			CGRect rect = CGRect.make(
					CGPoint.ccp(sprite.getPositionRefX() - atlasSize.width * anchorPoint.x,
							sprite.getPositionRefY() - anchorPoint.y * atlasSize.height),
					atlasSize);
			areaDamage(null, new Object[] { sprite, Integer.valueOf(8), rect });
			break;
		}
	}

	public void hideSprite(CCSprite sprite) {
		if (sprite != null) {
			sprite.setVisible(false);
			sprite.removeSelf();
		}
	}

	public boolean canAttack() {
		// The shoot interval in seconds is multiplied by 5 on low-end devices: 0.3 s becomes 1.5
		// s, so 1500 ms. Uptime is used here, while the sound throttles use wall-clock time.
		float time = this.weaponConfig.getConfig().getShootInterval();
		if (ScreenConfig.isLowEndDevice) {
			time = 5 * time;
		}

		long delay = (long) (time * 1000f);

		boolean result;
		if (android.os.SystemClock.uptimeMillis() - this.lastAttackTime >= delay) {
			lastAttackTime = android.os.SystemClock.uptimeMillis();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public CCSprite getBodySprite() {
		return this.bodySprite;
	}

	public CCSprite getBarrelSprite() {
		return this.barrelSprite;
	}

	public CCSpriteSheet getSpriteSheet() {
		return this.spriteSheet;
	}

	public void playShotSound() {
		try {
			// Shot sounds are throttled to a quarter of the weapon's shot delay; a failed table
			// lookup or cast is caught and only logged.
			if (canFire(0.25F)) {
				SoundManager.playEffect(((Integer) SoundManager.shotSounds.get(weaponConfig.getConfig().getId()))
						.intValue());
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}
	}

	/**
	 * 手榴弹和子弹特效声音
	 */
	public void playSpecialSound() {
		try {
			// Hit sounds use 0.4 of the weapon's hit delay, so blasts close together play the
			// sound once.
			if (canSpecial(0.4f)) {
				SoundManager.playEffectWithFlag(((Integer) SoundManager.hitSounds.get(weaponConfig.getConfig().getId()))
						.intValue(), true);
			}
		} catch (Exception ex) {
			LogUtil.logException(ex);
		}
	}
}
