/*
 * Spawns and tears down a capped pool of zombies for one scene. Every delay is an action run on a
 * hidden helper sprite. setup must run first: it stores the parent node and z-order base and
 * creates that sprite; without it, startLoading, startReloading and stopLoading do nothing.
 * Loading adds small random batches on a short timer until the pool is full, startReloading tops
 * it up while it is below the threshold, and stopLoading recycles zombies one by one from the end
 * of the list. setRange and cacheRanges precompute spawn coordinates per sprite frame for callers
 * to read back, and clearAll wipes this shared state.
 */
package com.sydatro.game.object;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.config.ZombieConfig;
import com.sydatro.game.config2.ZombieDao;
import com.sydatro.game.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGPoint;

/** 僵尸加载器 */
public class CJGameZombieLoader {
	// 实例
	private static CJGameZombieLoader instance;

	private CCNode parentNode;
	/**
	 * Added under the parent at z-order -1 by createPointSprite. Every timer here is an action on
	 * it, so stopAllActions on it halts both the loading chain and the reload loop.
	 */
	private CCSprite pointSprite;

	/**
	 * Filled once when the singleton is built; clearAll leaves it as is. randomZombieConfig picks
	 * from it uniformly.
	 */
	private List zombieConfigs = new ArrayList();

	private int killCount;
	private int escapeCount;
	private int zOrderBase;
	/**
	 * Loading stops once the list reaches this size, and randomSpawnCount never lets a batch
	 * overshoot it.
	 */
	private int maxZombies = 24;
	/**
	 * The reload loop restarts loading only while fewer than this many zombies remain.
	 */
	private int reloadThreshold = 12;
	/**
	 * Inclusive bounds of one batch, before clamping to maxZombies.
	 */
	private int minSpawn = 1;
	private int maxSpawn = 4;

	/**
	 * Spawn area given by setRange. cacheRanges reads it, so it must be set before a frame is
	 * cached.
	 */
	private float startX;
	private float endX;
	private float startY;
	private float endY;

	/**
	 * True from startLoading until stopLoading or clearAll; it is only reported through isLoading.
	 */
	private boolean loading;

	/**
	 * Maps a sprite frame to {x range, y range} as built by cacheRanges.
	 */
	private Map rangeCache = new HashMap();

	private ArrayList zombies = new ArrayList();

	private CJGameZombieLoader() {
		loadConfigs();
	}

	public static CJGameZombieLoader getInstance() {
		if (instance == null) {
			instance = new CJGameZombieLoader();
		}

		return instance;
	}
	// Without params, removal starts from the last zombie in the list
	private void scheduleRemove(final float time, final Object... params) {
		// The first element of the argument array is the index to recycle. With an empty list the
		// default index is -1, so the callback returns at once.
		pointSprite
		.runAction(CCSequence.actions(CCDelayTime.action(time),
				CCCallFuncND.action(
						this,
						"callBack_selector_removeZombies",
						params == null || params.length == 0 ? new Object[] { zombies.size() - 1 }
								: params)));
	}
	private void setParentNode(CCNode parent) {
		this.parentNode = parent;
	}

	/**
	 * Widens the span by one frame width on each side. For example, width 80 with 0 and 480 gives
	 * [-80, 560].
	 */
	private float[] computeXRange(CCSpriteFrame frame, float firstX, float lastX) {
		return new float[] { firstX - frame.getOriginalSize_().width, // 僵尸出现的横坐标范围
				lastX + frame.getOriginalSize_().width };
	}

	/**
	 * Builds evenly spaced rows. For example, a frame height of 100 gives a half height of 50 and
	 * a step of 6.25. With 0 and 300, |250 - 50| / 6.25 gives 32 rows, running 50, 56.25 … 243.75.
	 */
	private float[] computeYRange(CCSpriteFrame frame, float firstY, float lastY) {
		float frameHeight = frame.getOriginalSize_().height * 0.5f;
		float rangeY = frameHeight * 0.5f * 0.25f;

		int len = (int) (Math.abs((lastY - frameHeight) - (firstY + frameHeight)) / rangeY);
		float[] result = new float[len];

		for (int i = 0; i < len; i++) {
			result[i] = i * rangeY + (firstY + frameHeight);
		}
		return result;
	}
	private void setZOrderBase(int zOrderBase) {
		this.zOrderBase = zOrderBase;
	}

	/**
	 * For a frame that cacheRanges has not seen, the lookup fails, the exception is printed and
	 * null is returned.
	 */
	private float[] getXRange(CCSpriteFrame frame) {
		float[] result = null;
		try {
			float[][] range = (float[][]) rangeCache
					.get(frame);
			result = range[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private float[] getYRange(CCSpriteFrame frame) {
		float[] result = null;
		try {
			float[][] range = (float[][]) rangeCache
					.get(frame);
			result = range[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void loadConfigs() {
		zombieConfigs = ZombieDao.getInstance().getByType(4);
	}

	/**
	 * Example: with 22 zombies and a draw of 4, the result is clamped to 24 - 22 = 2.
	 */
	private int randomSpawnCount() {
		int result = MathUtils.random(minSpawn, maxSpawn);

		if (zombies.size() + result > maxZombies) {
			result = maxZombies - zombies.size();
		}
		return result;
	}

	private void createPointSprite() {
		pointSprite = CCSprite.sprite("point.png");
		getParentNode().addChild(pointSprite, -1);
	}

	/**
	 * Returns the second x when left is true and the first x otherwise, the reverse of
	 * getRangeEdgeOpposite. It needs cacheRanges for the frame.
	 */
	public float getRangeEdge(CCSpriteFrame frame, boolean left) {
		float firstX = getFirstX(frame);
		float lastX = getSecondX(frame);
		return left ? lastX : firstX;
	}

	/**
	 * An uncached frame or an out-of-range row index gives null, because the exception is
	 * swallowed.
	 */
	public CGPoint getPointAt(CCSpriteFrame frame, int index, boolean first) {
		CGPoint result = null;
		try {
			float[] rangeX = getXRange(frame);
			float[] rangeY = getYRange(frame);
			result = CGPoint.make(rangeX[first ? 0 : 1], rangeY[index]);
		} catch (Exception e) {}
		return result;
	}

	/**
	 * The flag is set at once, but loadZombies fires only after the delay. Without the helper
	 * sprite, nothing changes.
	 */
	public void startLoading(float time) {
		if (pointSprite == null) {
			return;
		}
		setLoading(true);
		pointSprite.runAction(CCSequence.actions(
				CCDelayTime.action(time),
				CCCallFunc.action(this, "callBack_selector_loadZombies")));
	}

	public void setRange(float startX, float endX, float startY, float endY) {
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
	}

	public void addKillCount(int delta) {
		killCount += delta;
	}
	/**
	 * Takes an int[] of list positions. A wrong type or a bad index is logged and skips the rest
	 * of the batch.
	 */
	public void startZombies(Object params) {
		try {
			int[] indexes = (int[]) params;
			for (int i = 0, len = indexes.length; i < len; i++) {
				((GameBaseZombie) zombies.get(indexes[i])).update();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	public void setup(CCNode parent, int zOrderBase) {
		setParentNode(parent);
		setZOrderBase(zOrderBase);
		createPointSprite();
	}

	/**
	 * Computed once per frame. A later setRange does not refresh a frame that is already cached.
	 */
	public void cacheRanges(CCSpriteFrame frame) {
		float[][] range = (float[][]) rangeCache.get(frame);
		if (range == null) {
			float[] rx = computeXRange(frame, startX, endX);
			float[] ry = computeYRange(frame, startY, endY);
			rangeCache.put(frame, new float[][] { rx, ry });
		}
	}

	public void reset(boolean removeAllZombie) {
		clearAll(removeAllZombie);

		if (removeAllZombie) {
			onReset();
		}
	}

	public boolean removeZombie(GameBaseZombie zombie) {
		return zombies.remove(zombie);
	}

	public float getRangeEdgeOpposite(CCSpriteFrame frame, boolean first) {
		float firstX = getFirstX(frame);
		float lastX = getSecondX(frame);
		return first ? firstX : lastX;
	}

	public int randomYIndex(CCSpriteFrame frame) {
		float[] ys = getYRange(frame);
		// MathUtils.random is inclusive at both ends, so any row index can come back.
		return MathUtils.random(0, ys.length - 1);
	}

	public ZombieConfig randomZombieConfig() {
		return (ZombieConfig) zombieConfigs.get(MathUtils.random(0, zombieConfigs.size() - 1));
	}

	public CCNode addZombieNode(CCNode child, int zOrder) {
		// Example: base 10 and zOrder 3 give 14, which keeps zombies above the base.
		return parentNode.addChild(child, zOrderBase + zOrder + 1);
	}

	public void addEscapeCount(int delta) {
		escapeCount += delta;
	}

	/**
	 * Zombies are only dropped from the list, with no onRecycle call. The limits and configs are
	 * kept. Because the helper sprite is gone, setup must run again before loading works.
	 */
	public void clearAll(boolean removeAllZombie) {
		if (pointSprite != null) {
			pointSprite.removeSelf();
		}

		if (zombies != null) {
			zombies.clear();
		}

		if (rangeCache != null) {
			rangeCache.clear();
		}

		pointSprite = null;
		parentNode = null;

		endY = 0;
		endX = 0;
		escapeCount = 0;
		startX = 0;
		startY = 0;
		zOrderBase = 0;
		killCount = 0;

		loading = false;
	}

	public float getFirstX(CCSpriteFrame frame) {
		return getXRange(frame)[0];
	}

	public void onReset() {}

	public void setLoading(boolean value) {
		this.loading = value;
	}

	/**
	 * Each run adds one batch, updates just those zombies and schedules itself 0.05 s later. The
	 * chain ends when the cap check returns early.
	 */
	public void callBack_selector_loadZombies() {
		// 超过最大僵尸数量停止加载僵尸
		if (zombies.size() >= maxZombies) {
			return;
		}
		// 每次加载1到4个僵尸
		int create = randomSpawnCount();
		int[] indexes = new int[create];

		for (int i = 0; i < create; i++) {
			CJGameZombie zombie = new CJGameZombie(this);
			zombie.setUp();
			zombies.add(zombie);
			// Records each new zombie's list position so startZombies can call update on just this
			// batch.
			indexes[i] = zombies.indexOf(zombie);
		}
		startZombies(indexes);
		startLoading(0.05f);
	}

	public void callBack_selector_reloadZombies() {
		// 剩余僵尸少于reloadThreshold个就开始加载
		if (zombies.size() < reloadThreshold) {
			startLoading(0.05f);
		}
	}

	/**
	 * Recycles the zombie at the index, then schedules the previous index after a random
	 * 0.025–0.05 s. For example, with 3 zombies the order is 2, 1, 0, then -1 stops.
	 */
	public void callBack_selector_removeZombies(Object params) {
		try {
			Object[] args = (Object[]) params;
			int index = (Integer) args[0];
			if (index < 0) {
				return;
			}
			((GameBaseZombie) zombies.get(index)).onRecycle();
			float time = MathUtils.random(0.025f, 0.05f);
			scheduleRemove(time, index - 1);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public float getSecondX(CCSpriteFrame frame) {
		return getXRange(frame)[1];
	}

	public void scheduleLoad() {
		startLoading(0.95f);
	}

	/**
	 * Checks the threshold every 0.05 s until the helper sprite's actions are stopped, as
	 * stopLoading does.
	 */
	public void startReloading() {
		if (pointSprite != null) {
			pointSprite.runAction(CCRepeatForever.action(CCSequence
					.actions(CCDelayTime.action(0.05f),
							CCCallFunc.action(this,
									"callBack_selector_reloadZombies"))));
		}
	}

	/**
	 * Cancels the loading and reloading timers first, then starts the backward recycle chain from
	 * the last zombie.
	 */
	public void stopLoading() {
		if (pointSprite != null) {
			setLoading(false);
			pointSprite.stopAllActions();
			scheduleRemove(MathUtils.random(0.025f, 0.05f));
			
		}
	}

	public CCNode getParentNode() {
		return parentNode;
	}

	public boolean isLoading() {
		return loading;
	}

	public int getKillCount() {
		return killCount;
	}

	public int getEscapeCount() {
		return escapeCount;
	}
	public ArrayList getZombies() {
		return zombies;
	}
}
