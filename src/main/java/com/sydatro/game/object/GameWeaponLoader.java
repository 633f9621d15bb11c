/*
 * Keeps one shared weapon controller that turns touches on a game layer into aimed shots, charges
 * coins, experience and items for each shot, and stores weapon ownership through the user weapon
 * store. setLayer has to come before anything is drawn, because it adds the pointer sprite and
 * addToLayer and addToLayerWithOffset both use the layer it stores. handleTouch checks funds and
 * items, then calls moveWeaponTo, which only aims and raises the dirty flag. The charge happens
 * later in update, which runs onRefresh once for each raised flag. resetWeapon and
 * changeWeaponType rebuild the equipped GameWeapon from whatever the store marks as in use, and
 * release drops the layer, pointer and weapon but keeps the loaded hit-rate tables.
 */
package com.sydatro.game.object;

import android.view.MotionEvent;

import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.PlayRecord;
import com.sydatro.game.config.PlayerStats;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config.ZombieConfig;
import com.sydatro.game.config2.CaptureRateCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.config2.WeaponDao;
import com.sydatro.game.dialog.CCPayGoldDialog;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.layer.NewManSystem;
import com.sydatro.game.sdk.third.ThirdSdkDelegate;
import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.util.LayerType;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SpriteHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.extensions.CCRemoveSelf;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class GameWeaponLoader implements UpdateCallback {

	private static GameWeaponLoader instance;
	private CCNode layer;
	private CCNode pointSprite; // 控制武器角度的指针
	private CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
	public CGRect upperArea = CGRect.make(0, 123, 800, 259);
	public CGRect lowerArea = CGRect.make(0, 0, 800, 103);
	private int zOrder;

	/**
	 * Maps each weapon id to that weapon's map from zombie id to PlayerStats. It is filled once,
	 * in the constructor, from every weapon the WeaponDao lists.
	 */
	private HashMap weaponConfigs = new HashMap();

	/**
	 * moveWeaponTo sets this after a successful aim, and update clears it before charging. Because
	 * it is a flag and not a counter, several aims between two updates lead to one onRefresh call.
	 */
	boolean dirty = false;
	private GameWeapon weapon;
	LayerType gameType;

	/**
	 * The first getInstance call therefore reads all weapons and their capture-rate maps before it
	 * returns.
	 */
	private GameWeaponLoader() {
		// 缓存加载
		loadWeaponConfigs();
	}

	public static GameWeaponLoader getInstance() {
		if (instance == null) {
			instance = new GameWeaponLoader();
		}

		return instance;
	}

	/**
	 * Takes the last path segment of assetName, passes it through the cache's image-path
	 * conversion and replaces every occurrence of shot with suffix. This lets getGunFrame,
	 * getSightFrame and getBulletFrame find sibling frames of one asset. A missing frame is logged
	 * and null is returned.
	 */
	private CCSpriteFrame findSpriteFrame(String assetName, String suffix) {
		String shotFile = assetName
				.substring(assetName.lastIndexOf("/") + 1);
		String frameName = frameCache.converToImagePath(shotFile)
				.replaceAll("shot", suffix);
		CCSpriteFrame sprieFrame = CCSpriteFrameCache.sharedSpriteFrameCache()
				.getSpriteFrame(frameName);

		if (sprieFrame == null) {
			LogUtil.logDebug(getClass().getSimpleName(),
					"[Log] Frame not found: " + frameName);
		}

		return sprieFrame;
	}

	/**
	 * 反射调用回调
	 * 
	 * @param callee
	 * @param callbackStr
	 * @param args
	 */
	private void invokeCallback(Object callee, String callbackStr,
			Object... args) {
		// Looks up a public method named callbackStr that takes a single Object and passes all the
		// varargs to it as one Object array, so each callback must unpack its own arguments. A
		// null callee or name skips the call, and any reflection failure is only logged.
		try {
			Method method = null;
			boolean resume = false;

			if (callee != null && callbackStr != null) {
				method = callee.getClass().getMethod(callbackStr, Object.class);
			}

			resume = method != null & callee != null;

			if (resume) {
				method.invoke(callee, new Object[] { Arrays.asList(args)
						.toArray(new Object[0]) });
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * Unlike getInstance, this never creates the loader, so it returns null until getInstance has
	 * run once.
	 */
	public static GameWeaponLoader getCurrentInstance() {
		return instance;
	}

	/**
	 * Grants a weapon by quote id. A weapon not yet owned is created with a count of 1 and
	 * inserted. An owned weapon gets pageRate times its wave count added to its items, then its
	 * hold count is recomputed and saved. If the equipped weapon has the same quote id, its
	 * in-memory hold and item counts are copied from the stored record. Any failure is logged and
	 * null is returned.
	 */
	final LevelProgress upgradeWeapon(final int quoteId) {
		LevelProgress weapon = null;

		try {
			UserWeaponDao userWeapons = UserWeaponDao.getInstance();
			boolean weaponNotExists = !userWeapons.existsByQuoteId(quoteId);

			if (weaponNotExists) {
				weapon = userWeapons.createWeapon(quoteId, 1);
				SqlExecutor.logMessage(
						"Insert data to [userweapons] is "
								+ userWeapons.insertWeapon(weapon));
			} else {
				weapon = userWeapons.getByQuoteId(quoteId);

				int pageRate = 1; // 武器奖励页比率
				// With a wave count of 20, the owned weapon gains 1 × 20 = 20 items.
				int newItemCount = pageRate
						* weapon.getConfig().getWaveCount();
				weapon.addItemCount(newItemCount);
				weapon.updateHoldCount();
				SqlExecutor.logMessage(
						"Update [userweapons] data is "
								+ userWeapons.updateWeapon(weapon));
			}

			// 如果装备的是此武器, 则刷新内存,注意有可以被装备的
			if (this.weapon != null) {
				LevelProgress progress = this.getWeaponData();
				if (progress.getQuoteId() == weapon.getQuoteId()) {
					progress.setHoldCount(weapon.computeHoldCount());
					progress.setItemCount(weapon.getItemCount());
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			weapon = null;
		}

		return weapon;
	}

	/**
	 * 加载武器所能打击的僵尸配置,该配置为动态生成
	 */
	private void loadWeaponConfigs() {

		List weapons = WeaponDao.getInstance().getAll();

		for (int i = 0, size = weapons.size(); i < size; i++) {
			LevelConfig weapon = (LevelConfig) weapons.get(i);
			int weaponId = weapon.getId();

			HashMap map = CaptureRateCache.getInstance()
					.loadByWeapon(weaponId);

			weaponConfigs.put(weaponId, map);
		}
	}

	/**
	 * Charge for one shot, called from update() after moveWeaponTo set dirty. Cost is the weapon's
	 * costMoney times the multiple, e.g. 3 × 10 = 30 coins. The same value is added as experience.
	 */
	private void onRefresh() {
		// Only the CCNewGameLayer game type is charged; for other game types an aim costs nothing.
		if (gameType == LayerType.CCNewGameLayer) {
			// 消耗金币,增长经验,
			int unitCost = weapon.getWeaponConfig().getConfig().getCostMoney();
			int costCoins = unitCost * MultipleManager.getInstance().getMultiple();
			UserStateManager.getInstance().addExpWithLevelUp(costCoins);
			MultipleManager.getInstance().advanceSkill(unitCost);
			// The layer receives the cost as a negative amount, followed by false, inside one
			// argument array.
			invokeCallback(layer, "updateUserGold_CallBack", -Math.abs(costCoins), false);
			// 如果是砍刀，不消耗道具
			if (weapon.getWeaponConfig().getConfig().getId() != 10015) {
				weapon.getWeaponConfig().addItemCount(-1);
				invokeCallback(layer, "updateUserWqkItemsByWeapon_CallBack", weapon, false);
			}

			// 这里考虑显示新手提示器
			final PlayRecord userData = UserDataManager.userData;
			CCNewGameLayer gameLayer;
			NewManSystem hintSystem;
			final UserStateManager userState = UserStateManager.getInstance();

			// Beginner hint 2 is shown once, when coins have run out or current experience is
			// above 50. The cast requires the layer given to setLayer to be a CCNewGameLayer.
			if (userData.getCoins() == 0 || userState.getCurrentExp() > 50) {
				gameLayer = (CCNewGameLayer) layer;
				hintSystem = NewManSystem.getInstance();

				if (!hintSystem.isSeen(2)) {
					hintSystem.trigger(2, gameLayer);
				}
			}
		}
	}

	/**
	 * Builds a GameWeapon for whatever the store marks as now used; a failure is logged and null
	 * is returned.
	 */
	private GameWeapon createWeapon() {
		GameWeapon newWeapon = null;

		try {
			newWeapon = new GameWeapon(this);
			newWeapon.init(UserWeaponDao.getInstance().getNowUsed());
		} catch (Exception e) {
			LogUtil.logException(e);
			newWeapon = null;
		}

		return newWeapon;
	}

	public float divide(float first, float second) {
		return first / second;
	}

	/**
	 * rate = scaledRate × energy × weight / totalWeight, where scaledRate is the total rate after
	 * calculateValue. Throws if the weapon or zombie pair has no entry in weaponConfigs.
	 */
	public float calculateRate(float scaledRate, float totalWeight, LevelConfig levelConfig, ZombieConfig zombieConfig) {
		PlayerStats config = getWeaponConfig(levelConfig.getId(),zombieConfig.getId());
		return scaledRate * levelConfig.getEnergy() * config.getWeight() / totalWeight;
	}

	public float calculateValue(float value, LevelConfig levelConfig) {
		float energy = levelConfig.getEnergy();
		float coefficientA = levelConfig.getCoefficientA();

		// Value is capped at energy. With energy 200, coefficientA 4 and coefficientB 1, an input of
		// 100 gives 0.5 × 4 + 1 = 3, and any input ≥ 200 gives 5.
		float v = Math.min(value, energy);
		return (v / energy * coefficientA) + levelConfig.getCoefficientB();
	}

	/**
	 * Does two lookups: first the weapon's map, then the zombie's entry in it. A zombie with no
	 * entry in a present map gives null.
	 */
	public PlayerStats getWeaponConfig(int weaponId, int zombieId) {
		HashMap map = (HashMap) weaponConfigs.get(weaponId);
		return (PlayerStats) map.get(zombieId);
	}

	/**
	 * 以基础z序加偏移量将节点添加到图层
	 * 
	 * @param node
	 * @param zOrder
	 * @return
	 */
	public CCNode addToLayerWithOffset(CCNode node, int zOrder) {
		return layer.addChild(node, this.zOrder + zOrder);
	}

	public CCSpriteFrame getGunFrame(String assetName) {
		return findSpriteFrame(assetName, "gun");
	}

	/**
	 * 计算枪口到落点的全图位置, 反回 CGPoint 屏幕以外点
	 * 
	 * @param projectile
	 * @param from
	 * @param to
	 * @param rotation
	 * @return
	 */
	public CGPoint computeTrajectoryPoint(CCSprite projectile, CGPoint from, CGPoint to, float rotation) {
		// Null endpoints give null instead of a point.
		if (from == null || to == null)
			return null;

		CGPoint gunpoint = CGPoint.ccp(from.x, from.y);
		CGPoint point = CGPoint.ccp(to.x, to.y);

		CGPoint corner = CGPoint.ccp(point.x, gunpoint.y);
		CGPoint.ccpDistance(gunpoint, point);

		// dX and dY are the horizontal and vertical distances from gun to target, so both are
		// non-negative. The sideways direction therefore comes only from the sign of rotation, and
		// the step never moves downward.
		float dX = CGPoint.ccpDistance(gunpoint, corner);
		float dY = CGPoint.ccpDistance(corner, point);

		if (rotation >= 0) {
			// no flipX
		} else {
			// flipX
			dX = -dX;
		}

		CGPoint trajectory = CGPoint.zero();
		CGPoint dest = CGPoint.ccp(point.x, point.y);
		
		CGSize size = ScreenConfig.designSize;

		// Repeats the gun-to-target step from the target until the point lies past the left, right
		// or top edge by the projectile's size. Example: gun (400, 50), target (500, 250) and
		// rotation 10 give a step of (100, 200). With a design height of 480 and a projectile 40
		// tall, the point goes to (600, 450), then to (700, 650), which is beyond 520 and is
		// returned.
		while (!(dest.x <= ScreenConfig.origin.x - projectile.getContentSizeWidth()
				|| dest.x >= size.width + projectile.getContentSizeWidth()
				|| dest.y >= size.height + projectile.getContentSizeHeight())) {
			trajectory.set(dest.x + dX, dest.y + dY);
			dest.set(trajectory.x, trajectory.y);
		}

		return dest;
	}

	/**
	 * 设置基础z序
	 * 
	 * @param order
	 */
	public void setZOrder(int order) {
		zOrder = order;
	}

	/**
	 * 武器具体操作
	 * 
	 * @param event
	 * @param location
	 */
	public void handleTouch(MotionEvent event, CGPoint location) {
		// Without an equipped weapon, touches are ignored.
		if (weapon == null)
			return;

		LevelConfig config = weapon.getWeaponConfig().getConfig();

		if (gameType == LayerType.CCNewGameLayer) { // 神枪手游戏
			boolean isInstantWeapon ;
			// 用户金币不够购买一把武器
			if (UserDataManager.userData.getCoins() <= 0) {
				this.showPayDialog();
				return;
			}

			// 用户金币不够发射一次子弹
			if (UserDataManager.userData.getCoins() < config
					.getCostMoney() * MultipleManager.getInstance().getMultiple()) {
				// A shot costs cost money × multiple. With cost 3 and multiple 10, 29 coins are
				// refused and 30 are enough.
				this.showPayDialog();
				return;
			}

			// Weapon 10015 uses no items, so only other weapons need at least one item. An empty
			// weapon opens the purchase for its own id instead of firing.
			isInstantWeapon = (config.getId() == 10015);
			if (!isInstantWeapon && weapon.getWeaponConfig().getItemCount() <= 0) {
				requestPay(config.getId());
				return;
			}
		}

		boolean isAttachWeapon;
		int shotType = config.getShotType();

		// Touches inside the weapon body's bounding box do nothing, so pressing the gun itself
		// never fires.
		isAttachWeapon = CGRect.containsPoint(weapon.getBodySprite()
				.getBoundingBoxRef(), location);

		if (!isAttachWeapon) {
			// Shot type 1 fires on press. Shot type 2 lets the barrel follow the finger and fires
			// on release. Weapon 10015 fires on every move.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (shotType == 1) {
					moveWeaponTo(location);
				} else {
					// 重置枪管
					weapon.getBarrelSprite().setPosition(location);
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if(config.getId()==10015){
					moveWeaponTo(location);
					break;
				}
				
				if (shotType == 2) {
					weapon.getBarrelSprite().setPosition(location);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (shotType == 2) {
					moveWeaponTo(location);
				}

				break;
			}

		}
	}

	public void setGameType(LayerType type) {
		gameType = type;
	}

	/**
	 * Each call adds a new pointer sprite to the given layer. The layer must be set before
	 * addToLayer or addToLayerWithOffset is used.
	 */
	public void setLayer(CCNode layer) {
		this.layer = layer;
		createPointSprite();
	}

	/**
	 * 移动武器到指定位置
	 * 
	 * @param location
	 */
	public void moveWeaponTo(CGPoint location) {
		// An aim that canAttack refuses is neither made nor charged.
		if (weapon.canAttack()) {
			weapon.aimAt(location);
			dirty = true;
		}
	}

	/**
	 * 以基础z序将节点添加到图层
	 * 
	 * @param node
	 */
	public CCNode addToLayer(CCNode node) {
		return layer.addChild(node,this.zOrder);
	}

	public CCSpriteFrame getSightFrame(String assetName) {
		return findSpriteFrame(assetName, "sight");
	}

	//武器更换，参数武器级别，不是武器id
	public void changeWeaponType(int weaponType) {
		// Only a level different from the equipped quote id causes a change. In that case the
		// current weapon's in-use mark is cleared, both records are updated in the store, and the
		// weapon is rebuilt. The store update must come first, because resetWeapon builds the new
		// weapon from getNowUsed.
		int quoteId = weapon.getWeaponConfig().getQuoteId();
		
		if(quoteId!=weaponType){
			
			weapon.getWeaponConfig().setNowUse(0);
		
			SqlExecutor.logMessage("Update data to [userweapons] is "+
					 UserWeaponDao.getInstance().updateNowUse(quoteId, weaponType));
			SqlExecutor.logMessage("Update data to [userweapons] is "+
					 UserWeaponDao.getInstance().updateWeapon(weapon.getWeaponConfig()));
			
			resetWeapon();
		}
	}

	public CCSpriteFrame getBulletFrame(String assetName) {
		return findSpriteFrame(assetName, "bullet");
	}

	/**
	 * 清理所有数据
	 */
	public void release() {
		// Releases the sprites, drops all references and an aim that no update charged. The
		// singleton itself stays, with its loaded configs.
		if (weapon != null)
			weapon.release();
		if (pointSprite != null)
			pointSprite.removeSelf();

		layer = null;
		pointSprite = null;
		weapon = null;
		dirty = false;
	}

	public void requestPay(int pointCode) {
		// Disables touches on the current game layer, if there is one. It then hands the point
		// code to the third-party payment delegate, with a WeaponLoaderListener that holds this
		// loader, the code and that layer. Exceptions are printed, not rethrown.
		try {
			WeaponLoaderListener weaponLoadListener;
			/* 显示购买对话框 */
			BaseLayer layer = SpriteHelper.getInstance().getGameLayer();
			if (layer != null) {
				layer.setIsTouchEnabled(false);
			}

			weaponLoadListener = new WeaponLoaderListener(this, pointCode, layer);
			ThirdSdkDelegate.getInstance().payByPointCode(pointCode,
					weaponLoadListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void callBack_selector_setDefaultUseWeapon() {
		try {
			
			// The weapon is rebuilt and the pointer's running actions are stopped only when the
			// weapon's sprite sheet has no children left; otherwise nothing changes.
			if(weapon.getSpriteSheet().getChildren().isEmpty()){
				resetWeapon();
				pointSprite.stopAllActions();
			}
			
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void createPointSprite() {
		pointSprite = CCSprite.sprite("point.png");
		layer.addChild(pointSprite, -1);
	}

	public GameWeapon getWeapon() {
		return weapon;
	}

	public LevelProgress getWeaponData() {
		return weapon.getWeaponConfig();
	}

	/**
	 * Releases any old weapon before building the new one, then starts its idle animations and
	 * plays the equip effect.
	 */
	public void resetWeapon() {
		if (weapon != null)
			weapon.release();

		weapon = createWeapon();
		weapon.startIdleAnimations();

		// 播放装备效果
		playEffect();
	}

	/**
	 * 装备武器特效播放
	 */
	public void playEffect() {
		// Loads the effect_7 atlas and takes the frames the cache returns for prefix effect_7_ and
		// .png with bounds 1 and 4. It plays them at 0.1 seconds each on a helper sprite centred
		// in the weapon body. CCRemoveSelf then removes that sprite, so repeated equips do not
		// leave nodes behind.
		try {
			String effectSprite = "effect_7_";
			CGSize contentSize;
			CCSprite effectTarget;
			CCSpriteFrameCache cache;
			cache = CCSpriteFrameCache.sharedSpriteFrameCache();
			cache.addSpriteFrames("effect/effect_7.plist");
			ArrayList frames = cache.getSpriteFrames(effectSprite, ".png", 1, 4);
			contentSize = weapon.getBodySprite().getContentSize();

			effectTarget = CCSprite.sprite("point.png");
			effectTarget.setAnchorPoint(0.5f, 0.5f);
			effectTarget.setPosition(contentSize.width * .5f, contentSize.height* .5f);
			weapon.getBodySprite().addChild(effectTarget);

			effectTarget.runAction(CCSequence.actions(CCAnimate.action(CCAnimation.animation("", .1f, frames), true),CCRemoveSelf.action()));
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void refreshWeaponData() {
		try {
			GameWeapon weapon = getWeapon();
			if (weapon == null) {
				return;
			}
			// 数据更新
			LevelProgress progress = weapon.getWeaponConfig();
			if (progress == null)
				return;

			UserWeaponDao userWeapons = UserWeaponDao.getInstance();

			// Reloads the item count and hold count from storage, by quote id, into the equipped
			// copy.
			LevelProgress newestProgress = userWeapons.getByQuoteId(progress
					.getQuoteId());
			progress.setHoldCount(newestProgress.computeHoldCount());
			progress.setItemCount(newestProgress.getItemCount());
		} catch (Exception e) {
			LogUtil.logException(e);
		}

	}

	public void showPayDialog() {
		// Only the CCNewGameLayer game type shows the gold dialog. The game layer's touches are
		// turned off, and the dialog's result goes to the handler that the current CCNewGameLayer
		// creates.
		try {
			if (gameType == LayerType.CCNewGameLayer) {
				BaseLayer layer = SpriteHelper.getInstance().getGameLayer();
				if (layer != null) {
					layer.setIsTouchEnabled(false);
				}
				CCNewGameLayer gameLayer;
				CCPayGoldDialog payDialog;

				gameLayer = CCNewGameLayer.getCurrentInstance();
				payDialog = CCPayGoldDialog.attachToLayer(gameLayer);
				payDialog.setResultCallback(gameLayer.createGoldHandle());
				payDialog.showInParent();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * 获取当前游戏类型的僵尸列表
	 * 
	 * @return
	 */
	public ArrayList getZombies() {
		// Other game types give null.
		ArrayList zombies = null;
		if (gameType == LayerType.CCNewGameLayer) {
			zombies = GameZombieLoader.getInstance().getZombieList();
		} else if (gameType == LayerType.CCCJNewLayer) {
			zombies = CJGameZombieLoader.getInstance().getZombies();
		}
		return zombies;
	}

	/**
	 * Returns false when the check throws, for example when no weapon is set.
	 */
	public boolean isWeaponEmpty() {
		boolean empty  = false;
		try {
			empty = weapon.getSpriteSheet().getChildren().isEmpty();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return empty;
	}

	@Override
	public void update(float delta) {
		// The flag is cleared before charging, so an aim made during onRefresh is charged on the
		// next update.
		if (dirty) {
			dirty = false;
			onRefresh();
		}
	}

}
