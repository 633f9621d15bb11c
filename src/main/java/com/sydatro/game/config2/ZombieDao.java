/*
 * Reads zombie definitions from the zombie table into ZombieConfig objects, with no caching. Both
 * queries select by zombie_type. readZombie maps each row, and rows it cannot read are dropped, so
 * each call builds a new list that may be empty.
 */
package com.sydatro.game.config2;

import android.database.Cursor;

import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config.ZombieConfig;
import com.sydatro.game.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏中的僵尸的基本属性
 */
public class ZombieDao {
	/**
	 * Set lazily by getInstance. The field is public and not final, so it can also be assigned
	 * from outside the class.
	 */
	public static ZombieDao instance;

	private ZombieDao() {
	}

	/**
	 * Column mapping into ZombieConfig: zombie_score to count, zombie_type to level, move_type to
	 * moveType, variation_zombie_id to variationId and appear_grade to appearGrade. Any read failure returns null,
	 * and callers skip those rows.
	 */
	private ZombieConfig readZombie(Cursor cursor) {
		ZombieConfig one = null;
		SqlExecutor helper = SqlExecutor.getInstance();
		try {
			one = new ZombieConfig();
			one.setId(helper.getInt(cursor, "zombie_id"));
			one.setName(helper.getString(cursor, "zombie_name"));
			one.setCount(helper.getInt(cursor, "zombie_score"));
			one.setScale(helper.getFloat(cursor, "intrinsicValue"));
			one.setLevel(helper.getInt(cursor, "zombie_type"));
			one.setMoveType(helper.getInt(cursor, "move_type"));
			one.setVariationId(helper.getInt(cursor, "variation_zombie_id"));
			one.setAppearGrade(helper.getInt(cursor, "appear_grade"));
			one.setAppearChance(helper.getFloat(cursor, "zombie_appear"));
			one.setZombieCardDrop(helper.getFloat(cursor, "zombie_card_drop"));
			one.setWeaponCardDrop(helper.getFloat(cursor, "weapon_card_drop"));
			one.setGiftAppear(helper.getFloat(cursor, "gift_appear"));
			one.setSpeedTime(helper.getFloat(cursor, "speed_time"));
			one.setIconPath(helper.getString(cursor, "display_res"));
			one.setTexturePath(helper.getString(cursor, "move_res"));
			one.setDeadRes(helper.getString(cursor, "dead_res"));
			one.setPointsText(helper.getString(cursor, "shadow_pos"));
		} catch (Exception e) {
			one = null;
			LogUtil.logException(e);
		}
		return one;
	}

	public static ZombieDao getInstance() {
		if (instance == null)
			instance = new ZombieDao();
		return instance;
	}

	/**
	 * 生成以逗号分隔的id串，例如 1,2,3
	 */
	private String joinIds(int... zombieIds) {
		// joinIds(7) gives "7" and joinIds(4, 9) gives "4,9". The counter i only decides whether a
		// comma goes before the next id.
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (int zombieId : zombieIds) {
			if (i == 0) {
				sb.append(String.valueOf(zombieId));
			} else {
				sb.append("," + String.valueOf(zombieId));
			}
			i++;
		}// end for
		return sb.toString();
	}

	/**
	 * 根据type取的不只一条记录，故使用了集合
	 * 
	 * @return 可能为空的集合
	 */
	public List<ZombieConfig> getByType(int type) {
		List<ZombieConfig> zombies = null;
		// Returns every row whose zombie_type equals type, in the table's own order because there
		// is no ORDER BY. readZombie stores zombie_type as the level.
		String sql = "select * from zombie where zombie_type = " + type + ";";
		Cursor cursor = null;
		try {
			cursor = SqlExecutor.getInstance().query(sql);
			zombies = new ArrayList<ZombieConfig>();
			while (cursor.moveToNext()) {
				ZombieConfig one = readZombie(cursor);
				if (one != null) {
					zombies.add(one);
				}
			}
		} catch (Exception e) {
			zombies.clear();
			LogUtil.logException(e);
		} finally {
			SqlExecutor.getInstance().closeCursor(cursor);
		}
		return zombies;
	}

	/**
	 * @return 可能为空的集合
	 */
	public List<ZombieConfig> getDefaultZombies() {
		List<ZombieConfig> zombies = null;
		// Types 1, 2 and 3 are fixed here and joined into the IN list. Results are ordered by
		// zombie_id, so zombies of different types can interleave.
		String clause = joinIds(1,2,3);
		String sql = "select * from zombie where zombie_type in (" + clause + ") order by zombie_id"+ ";";
		Cursor cursor = null;
		try {
			cursor = SqlExecutor.getInstance().query(sql);
			zombies = new ArrayList<ZombieConfig>();
			while (cursor.moveToNext()) {
				ZombieConfig one = readZombie(cursor);
				if (one != null) {
					zombies.add(one);
				}
			}
		} catch (Exception e) {
			zombies.clear();
			LogUtil.logException(e);
		} finally {
			SqlExecutor.getInstance().closeCursor(cursor);
		}
		return zombies;
	}

}
