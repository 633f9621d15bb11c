/*
 * Spawns zombies for the main game in timed batches and keeps the list of zombies now on screen.
 * init stores the layer and bounds, computes the horizontal spawn slots and adds a helper sprite
 * whose actions serve as timers. scheduleSpawn starts a chain of batches that stops once the cap
 * is reached. scheduleReload checks every 0.95 seconds and restarts the chain when the count falls
 * to the threshold. pickZombieConfig chooses a type from the configs the player's level has
 * unlocked, while removeZombie, clearZombies and killAll shrink the shared list.
 */
package com.sydatro.game.object;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config.ZombieConfig;
import com.sydatro.game.config2.ZombieDao;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.ScreenConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * 按一定速率,定时生成指定数量的僵尸
 */
public class GameZombieLoader {

	private static GameZombieLoader instance;

	/**
	 * Low-end devices allow 8 live zombies instead of 16, and the reload check restarts spawning
	 * at 5 or fewer instead of 8 or fewer.
	 */
	private int maxZombies = ScreenConfig.isLowEndDevice?8:16;
	private int reloadThreshold = ScreenConfig.isLowEndDevice?5:8;
	/**
	 * Each batch holds between minSpawn and maxSpawn zombies, both inclusive, before the cap is
	 * applied.
	 */
	private int minSpawn = 1;
	private int maxSpawn = 4;

	/**
	 * Horizontal offsets from minX, computed once in computeSpawnLines and picked at random by
	 * randomSpawnPoint.
	 */
	float[] xSlots;
	private float maxY;
	private CCNode layer;
	private CCSprite spawnSprite;
	private int zOrder;
	private float minX;
	private float maxX;
	private float minY;
	private ArrayList zombies = new ArrayList();
	/**
	 * Spawn y values, indexed by randomSpawnPoint. Because the array starts filled,
	 * computeSpawnLines keeps it instead of building its own.
	 */
	Float[] yPositions = { 191.0f, 194.625f, 198.25f, 201.875f, 205.5f,
			209.125f, 212.75f, 216.375f, 220.0f, 223.625f, 227.25f, 230.875f,
			234.5f, 238.125f, 241.75f, 245.375f, 249.0f, 252.625f, 256.25f,
			259.875f, 263.5f, 267.125f, 270.75f, 274.375f, 278.0f, 281.625f,
			285.25f, 288.875f, 292.5f, 296.125f, 299.75f, 303.375f, 307.0f,
			310.625f, 314.25f, 317.875f, 321.5f, 325.125f, 328.75f, 332.375f,
			370.5F, 379.73438F, 388.96875f, 398.20312f };

	/**
	 * getConfigById uses an id's position in this array as the index into zombieConfigs, so the
	 * two lists must be in the same order.
	 */
	private Integer[] zombieIds = { 10001, 10002, 10003, 10004, 10005, 10006,
			10007, 10008, 10009, 10010, 10011, 10012, 10013, 10014 };
	private List zombieIdList = Arrays.asList(zombieIds);
	private List zombieConfigs = new ArrayList();

	/**
	 * Configs that the player's level has unlocked. refreshAvailable grows this list, and every
	 * picker draws from it.
	 */
	private List availableConfigs = new ArrayList();

	/**
	 * Reads the default configs and unlocks those for the current level as soon as the singleton
	 * is first requested.
	 */
	private GameZombieLoader() {
		// 缓存加载
		loadConfigs();
		refreshAvailable();
	}

	public static GameZombieLoader getInstance() {
		if (instance == null) {
			instance = new GameZombieLoader();
		}

		return instance;
	}

	private void startZombies(GameZombie[] zombies) {
		for (GameZombie zombie : zombies) {
			zombie.update();
		}
	}


	/**
	 * Lays lines upward from lowerY + height, one every height / 32. With height 116 the step is
	 * 3.625, so a gap of 145 between start and end gives 40 lines.
	 */
	private float[] computeYPositions(float height, float lowerY, float upperY) {
		float step = 0.25f * (0.5f * height * 0.25f);
		float startY = lowerY + height;
		float endY = upperY - height;
		int slots = (int) (Math.abs(startY - endY) / step);
		float[] ys = new float[slots];

		for (int i = 0, length = ys.length; i < length; i++) {
			ys[i] = i * step + startY;
		}

		Arrays.sort(ys);
		return ys;
	}

	private float[] computeXPositions(float assetWidth, float lowerX,float upperX) {
		// Slots are half an asset wide, and the step is a quarter of that. With width 109 and
		// bounds 0 to 800, slotWidth is 54.5, the step is 13.625 and the count is (745.5 - 54.5) /
		// 13.625 = 50. Slot 0 is 54.5, while slot i ≥ 1 is (i + 1) × 13.625, so slot 1 is 27.25.
		float slotWidth = assetWidth * 0.5f;
		float step = 0.25f * slotWidth;
		lowerX += slotWidth;
		upperX -= slotWidth;
		int xSlotCount = (int) ((upperX - lowerX) / step);
		float[] slots = new float[xSlotCount];

		for (int i = 0, size = slots.length; i < size; i++) {
			slots[i] = i == 0 ? (i + 1) * slotWidth : (i + 1) * step;
		}

		return slots;

	}

	private void loadConfigs() {
		zombieConfigs = ZombieDao.getInstance().getDefaultZombies();
	}

	private ZombieConfig randomConfig() {
		// With no available configs, or on any other exception, null is returned.
		ZombieConfig config = null;
		try {
			int size = availableConfigs.size();
			int index = MathUtils.random(0, size - 1);
			config = (ZombieConfig) availableConfigs.get(index);
		} catch (Exception e) {

		}
		return config;
	}

	/**
	 * 找合适的僵尸配置,保证不在游戏中出现
	 * 
	 * @return
	 */
	private ZombieConfig pickUnusedConfig() {
		// Collects the types of live zombies and returns the first available config, in list
		// order, whose id is not among them. It returns null when every available type is on
		// screen.
		ZombieConfig found = null;
		try {
			ArrayList typeIds = new ArrayList();
			for (Iterator iterator = zombies.iterator(); iterator.hasNext();) {
				GameBaseZombie zombie = (GameBaseZombie) iterator.next();
				if (zombie != null) {
					typeIds.add(zombie.getType());
				}
			}

			ZombieConfig config;
			for (Iterator iter = availableConfigs.iterator(); iter.hasNext();) {
				config = (ZombieConfig) iter.next();
				if (!typeIds.contains(config.getId())) {
					found = config;
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}

		return found;
	}

	/**
	 * 根据僵尸ID取僵尸配置
	 * 
	 * @param type
	 * @return
	 */
	public ZombieConfig getConfigById(final int type) {
		// An id absent from zombieIds gives index -1, and the list lookup then throws.
		int index = zombieIdList.indexOf(type);
		return (ZombieConfig) zombieConfigs.get(index);
	}

	public CCNode addToLayer(CCNode node, int zOrder) {
		// Places nodes one level above the base z order plus the caller's offset.
		return layer.addChild(node, this.zOrder + zOrder + 1);
	}

	public CGPoint randomSpawnPoint(CCSpriteFrame frame, int index) {
		CGPoint position = null;
		// Combines a random x slot with the y at the caller's index, which usually comes from
		// randomYIndex. An index out of range, or x slots not yet computed, leaves null.
		try {
			int slotX = MathUtils.random(0, xSlots.length - 1);

			float startX = minX + xSlots[slotX];
			float startY = yPositions[index];
			position = CGPoint.make(startX, startY);
		} catch (Exception e) {
		}

		return position;

	}

	/**
	 * setBounds must run before computeSpawnLines, because the x slots are derived from minX and
	 * maxX. Those slots are kept after the first call, so later bounds do not move them.
	 */
	public void init(CCNode layer, CGRect bounds, int zOrder) {
		this.zOrder = zOrder;
		this.layer = layer;
		this.spawnSprite = CCSprite.sprite("point.png");

		setBounds(bounds);
		computeSpawnLines();

		layer.addChild(spawnSprite, -1);
	}

	public void setBounds(CGRect bounds) {
		this.minX = bounds.origin.x;
		this.maxX = minX + bounds.size.width;
		this.minY = bounds.origin.y;
		this.maxY = minY + bounds.size.height;

	}

	/**
	 * 从列表中移除僵尸
	 * 
	 * @param zombie
	 */
	public boolean removeZombie(GameBaseZombie zombie) {
		return this.zombies.remove(zombie);
	}

	public void clearZombies() {
		zombies.clear();

	}

	public synchronized boolean containsZombie(final int typeId) {
		boolean found = false;
		try {
			for (Iterator iterator = zombies.iterator(); iterator.hasNext();) {
				GameBaseZombie zombie = (GameBaseZombie) iterator.next();

				if (zombie != null) {
					int zombieType = zombie.getType();

					if (zombieType == typeId) {
						found = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return found;
	}

	public void scheduleSpawn() {
		// Runs one delayed call after 0.55 to 0.95 seconds. Each batch call schedules the next, so
		// this starts a self-repeating chain.
		if (spawnSprite != null)
			spawnSprite.runAction(CCSequence.actions(CCDelayTime.action(MathUtils.random(0.55f, 0.95f)),
					CCCallFunc.action(this,
							"callBack_selector_startLoadZombies")));
	}

	public void callBack_selector_startLoadZombies() {
		int size = zombies.size();

		// Returning here without rescheduling ends the chain until the reload check starts it
		// again. Example: with a cap of 16, 14 alive and a roll of 4, the batch is cut to 16 - 14
		// = 2 zombies.
		if (size >= maxZombies) {
			return;
		}
		int spawns = MathUtils.random(minSpawn, maxSpawn);

		if (size + spawns > maxZombies)
			spawns = maxZombies - size;

		GameZombie[] zombieArr = new GameZombie[spawns];

		for (int i = 0; i < spawns; i++) {
			GameZombie zombie = new GameZombie(this);
			zombie.initialize();

			// Each zombie is added to the list before any is started, so the cap counts the whole
			// batch.
			zombies.add(zombie);
			zombieArr[i] = zombie;
		}
		startZombies(zombieArr);

		scheduleSpawn();
	}
	
	public void callBack_selector_startReLoadZombies() {
		int size = zombies.size();

		// Only restarts the chain. With more than the threshold alive, nothing is scheduled on
		// this check.
		if (size <= reloadThreshold) {
			scheduleSpawn();
		} 
	}

	public void scheduleReload() {
		// Repeats forever until stopSpawn, which removes both this check and any pending batch
		// call.
		if (spawnSprite != null)
			spawnSprite.runAction(CCRepeatForever.action(CCSequence.actions(
					CCDelayTime.action(0.95f), CCCallFunc.action(this,
							"callBack_selector_startReLoadZombies"))));
	}

	public void stopSpawn() {
		if (spawnSprite != null)
			spawnSprite.stopAllActions();
	}

	/**
	 * 杀死屏幕上所有僵尸,地下炸弹一次
	 * 
	 * @return 被杀死僵尸的数量合计
	 */
	public int killAll() {
		int killCount = 0;

		try {
			MultipleManager.getInstance().getMultiple();

			// Sums each zombie's data count, forces the zombie collidable at 1 health, recycles it
			// and removes it through the iterator. On an exception, the reported total is 0.
			for (Iterator iterator = zombies.iterator(); iterator.hasNext();) {
				GameZombie zombie = (GameZombie) iterator.next();

				killCount += zombie.getData().getCount() * 1;

				zombie.setCollidable(true);
				zombie.setHealth(1);
				zombie.onRecycle();
				iterator.remove();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			killCount = 0;
		}

		return killCount;
	}

	public CCNode getLayer() {
		return layer;
	}

	public void computeSpawnLines() {
		// Both arrays are built only when null, so repeated calls keep the first results.
		if (xSlots == null) {
			xSlots = computeXPositions(109f,minX,maxX);
		}

		if (yPositions == null) {
			// When the y lines are built, those for three heights are merged through a set, which
			// drops equal values, and then sorted in ascending order.
			Set ys = new HashSet();
			float[] lineYs = this.computeYPositions(116.0f, minY, maxY);

			for (float y : lineYs) {
				ys.add(y);
			}

			lineYs = this.computeYPositions(188.25f, minY, maxY);

			for (float y : lineYs) {
				ys.add(y);
			}

			lineYs = this.computeYPositions(295.5f, minY, maxY);

			for (float y : lineYs) {
				ys.add(y);
			}

			Float[] spawnYs = new Float[ys.size()];
			spawnYs = (Float[]) ys.toArray(spawnYs);
			Arrays.sort(spawnYs);
			yPositions = spawnYs;

		}
	}

	public int randomYIndex() {
		// Picks an index into yPositions for randomSpawnPoint.
		return MathUtils.random(0, yPositions.length - 1);
	}

	public void preloadFrames() {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		// Loads the body and death atlases of every default config, from the zombie folder, into
		// the shared frame cache.
		for (int i = 0, size = zombieConfigs.size(); i < size; i++) {
			ZombieConfig zombie = (ZombieConfig) zombieConfigs.get(i);

			String texturePath = "zombie/" + zombie.getTexturePath();
			cache.addSpriteFrames(texturePath);

			String deadResPath = "zombie/" + zombie.getDeadRes();
			cache.addSpriteFrames(deadResPath);
		}
	}

	/**
	 * 刷新免费可用僵尸配置
	 */
	public synchronized void refreshAvailable() {

		final int level = UserStateManager.getInstance().getLevel();

		for (Iterator it = zombieConfigs.iterator(); it.hasNext();) {
			ZombieConfig config = (ZombieConfig) it.next();

			// A config becomes available only with appear grade > 0 and level ≥ appear grade. Configs are only
			// ever added, never removed.
			boolean free = config.getAppearGrade() > 0;
			boolean userReached = level >= config.getAppearGrade();

			if (free) {
				if (userReached) {
					if (!availableConfigs.contains(config)) {
						availableConfigs.add(config);
					}
				}
			}
		}
	}

	/**
	 * 选择温和的僵尸,以僵尸出现概率为准
	 * */
	public ZombieConfig pickZombieConfig() {
		ZombieConfig config = null;

		try {
			if (!availableConfigs.isEmpty()) {

				boolean choiced = false;
				final int level = UserStateManager.getInstance().getLevel();

				// From level 5 up, a random config is accepted with probability equal to its appear chance
				// value. There are up to one try per available config, then the method starts
				// again. At exactly level 5, a type not on screen wins first.
				if (level >= 5) {
					final int tries = availableConfigs.size();

					for (int i = tries; i > 0; i--) {

						if (level == 5) {
							config = pickUnusedConfig();
							if (config != null) {// 5级时优先分配不同类型的僵尸
								choiced = true;
								break;
							}
						}

						// 前提是配置都为免费,并且等级不失效
						config = randomConfig();

						double chance = Math.random();

						if (chance <= config.getAppearChance()) {
							choiced = true;
							break;
						}
					}

					// When no try is accepted, the method calls itself, so a failed round is
					// followed by a fresh one.
					if (!choiced) {
						if (choiced == false) {
							return this.pickZombieConfig();
						} else {
							return null;
						}
					} else {
						return config;
					}

				} else {
					// 等级低于5时,优先选择未出现过的僵尸
					config = pickUnusedConfig();

					// Below level 5, a type not on screen is preferred. When every type is
					// present, players without an activated game get the default config and others
					// get a random one.
					UserStateManager state = UserStateManager.getInstance();

					if (config != null) {
					} else {
						if (!state.isGameActivated()) { // 新手模式
							config = getDefaultConfig();
						} else { // 非新手模式
							config = randomConfig();
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}

		return config;
	}

	public ZombieConfig getDefaultConfig() {
		// Prefers config 10012 while no zombie of that type is on screen, and otherwise a random
		// available config.
		boolean exists = containsZombie(10012);

		ZombieConfig config;

		if (!exists) {
			config = getConfigById(10012);
		} else {
			config = randomConfig();
		}

		return config;
	}

	public ArrayList getZombieList() {
		// The live list itself is returned, so a caller that changes it changes the loader's
		// state.
		return zombies;
	}

	public boolean isZombiesEmpty() {
		return zombies.isEmpty();
	}
}
