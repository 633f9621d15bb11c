/*
 * Reads weapon definitions from the weapons table into LevelConfig objects. The single instance is
 * built when the class is first used, and its constructor loads every row into an in-memory map
 * keyed by id. getWeapon answers from that map, while findByAttackId and getAll query the table on
 * each call. clearCache drops both the map and the instance, so the next getInstance builds a new
 * instance and reloads it from the database.
 */
package com.sydatro.game.config2;

import android.database.Cursor;

import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 武器基本属性的读取与缓存
 */
public class WeaponDao {
	/**
	 * Created during class initialization, so the weapons table is queried the first time any code
	 * uses WeaponDao.
	 */
	private static WeaponDao instance = new WeaponDao();
	/**
	 * Raw map from each LevelConfig's id to that config. It is null after clearCache.
	 */
	private HashMap weapons = new HashMap();

	private WeaponDao() {
		loadAll();
	}

	/**
	 * @return 可能为null
	 */
	private LevelConfig readWeapon(Cursor cursor) {
		LevelConfig one = null;
		SqlExecutor helper = SqlExecutor.getInstance();
		try {
			one = new LevelConfig();
			one.setId(helper.getInt(cursor, "attackId"));
			one.setName(helper.getString(cursor, "name"));
			one.setAttackType(helper.getInt(cursor, "attackType"));
			one.setUseLevel(helper.getInt(cursor, "uselevel"));
			one.setShotType(helper.getInt(cursor, "shotType"));
			one.setCostMoney(helper.getInt(cursor, "costMoney"));
			one.setCoefficientA(helper.getFloat(cursor, "cofficientA"));
			one.setCoefficientB(helper.getFloat(cursor, "cofficientB"));
			one.setEnergy(helper.getFloat(cursor, "energy"));
			one.setShootInterval(helper.getFloat(cursor, "shootInterval"));
			one.setShootDistanceMax(helper.getFloat(cursor, "shootDistanceMax"));
			one.setFlyTime(helper.getFloat(cursor, "flyTime"));
			// bullet_count becomes waveCount, which UserWeaponDao multiplies by the number of
			// pages a player holds.
			one.setWaveCount(helper.getInt(cursor, "bullet_count"));
			one.setShotPlist(helper.getString(cursor, "shotPlist"));
			one.setPositions(helper.getString(cursor, "weapon_complex"));
			one.setBombEffectPlist(helper.getString(cursor, "bombEffect_plist"));
			one.setPointsText(helper.getString(cursor, "bullet_complex"));
		} catch (Exception e) {
			one = null;
			LogUtil.logException(e);
		}
		return one;
	}

	public static WeaponDao getInstance() {
		// Built again after clearCache, when the activity is made again in this process.
		if (instance == null) {
			instance = new WeaponDao();
		}
		return instance;
	}

	/**
	 * 从数据库加载全部武器到缓存
	 */
	private void loadAll() {
		String sql = "select * from weapons order by weapons.[attackId];";
		Cursor cursor = null;
		try {
			cursor = SqlExecutor.getInstance().query(sql);
			while (cursor.moveToNext()) {
				// readWeapon returns null for a bad row, and calling getId on that null throws.
				// The catch then empties the map, so one unreadable row leaves the whole cache
				// empty.
				LevelConfig one = readWeapon(cursor);
				this.weapons.put(one.getId(), one);
			}
		} catch (Exception e) {
			weapons.clear();
			LogUtil.logException(e);
		} finally {
			SqlExecutor.getInstance().closeCursor(cursor);
		}
	}

	/**
	 * Reads only from the cache. Returns null for an unknown id. Must not be called on an instance
	 * after its clearCache, because that method sets the map to null.
	 */
	public LevelConfig getWeapon(int attackId) {
		return (LevelConfig) this.weapons.get(attackId);
	}

	/**
	 * @return 可能为null
	 */
	public LevelConfig findByAttackId(int attackId) {
		// Queries the table on each call instead of using the cache, so it does not depend on the
		// map and sees rows added after loading.
		LevelConfig one = null;
		String sql = "SELECT * FROM  weapons WHERE attackId  = " + attackId
				+ ";";
		Cursor cursor = null;
		try {
			cursor = SqlExecutor.getInstance().query(sql);
			if (cursor.moveToNext()) {
				one = readWeapon(cursor);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			SqlExecutor.getInstance().closeCursor(cursor);
		}
		return one;
	}

	/**
	 * 清空并释放缓存
	 */
	public void clearCache() {
		// The null check lets this method run twice on one instance without failing.
		if (weapons != null) {
			weapons.clear();
			weapons = null;
		}
		instance = null;
	}

	public List<LevelConfig> getAll() {
		List<LevelConfig> latest = null;
		// Reads directly from the table with no ordering, unlike loadAll, and skips rows that
		// readWeapon could not read.
		String sql = "SELECT * FROM  weapons;";
		Cursor cursor = null;
		try {
			cursor = SqlExecutor.getInstance().query(sql);
			latest = new ArrayList<LevelConfig>();
			while (cursor.moveToNext()) {
				LevelConfig one = readWeapon(cursor);
				if (one != null) {
					latest.add(one);
				}
			}
		} catch (Exception e) {
			latest.clear();
			LogUtil.logException(e);
		} finally {
			SqlExecutor.getInstance().closeCursor(cursor);
		}
		return latest;
	}

}
