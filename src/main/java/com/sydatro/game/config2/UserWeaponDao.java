/*
 * Stores the player's weapons in the userweapons table and attaches each row's static weapon data,
 * which it fetches through WeaponDao.findByAttackId. Rows are found by quote_id. Readers turn a
 * cursor row into a LevelProgress. Writers either run SQL at once or build statements that
 * refreshWeapons collects into a single executeBatch call. The now_use column marks the equipped
 * weapon: updateNowUse moves the mark from one quote id to another, and getNowUsed reads the first
 * row where it is 1. Each method catches its own exceptions, logs them and returns null, false or
 * an empty list instead of throwing.
 */
package com.sydatro.game.config2;

import android.database.Cursor;

import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWeaponDao {
	/**
	 * Created lazily by getInstance and then shared by every caller in the process.
	 */
	private static UserWeaponDao instance;
	/** 预设的武器id组 */
	public static final int[] defaultWeaponIds = { 10016, 10017, 10018, 10019,
			10020 };

	private UserWeaponDao() {
	}

	/**
	 * Column mapping: id_key to idKey, quote_id to quoteId, hold_count to holdCount,
	 * use_count to itemCount and now_use to nowUse. Any read failure returns null, so callers
	 * must skip null rows.
	 */
	private LevelProgress readUserWeapon(Cursor cursor) {
		LevelProgress one = null;
		SqlExecutor helper = SqlExecutor.getInstance();
		try {
			one = new LevelProgress();
			one.setIdKey(helper.getInt(cursor, "id_key"));
			one.setQuoteId(helper.getInt(cursor, "quote_id"));
			one.setHoldCount(helper.getInt(cursor, "hold_count"));
			one.setItemCount(helper.getInt(cursor, "use_count"));
			one.setNowUse(helper.getInt(cursor, "now_use"));

			// Each row read runs its own query on the weapons table, so reading N rows costs N
			// extra queries. When no weapon has this attackId, the config is set to null.
			LevelConfig config = WeaponDao.getInstance().findByAttackId(
					one.getQuoteId());
			one.setConfig(config);
		} catch (Exception e) {
			one = null;
			LogUtil.logException(e);
		}
		return one;
	}

	public static UserWeaponDao getInstance() {
		if (instance == null)
			instance = new UserWeaponDao();
		return instance;
	}

	/**
	 * @return 可能为null
	 */
	public LevelProgress getByQuoteId(int quoteId) {
		LevelProgress one = null;
		String tableName = "userweapons";
		String sql = "select " + tableName + ".* from " + tableName
				+ " where " + tableName + ".quote_id = " + quoteId + ";";
		Cursor cursor = null;
		try {
			SqlExecutor helper = SqlExecutor.getInstance();
			cursor = helper.query(sql);
			// Only the first matching row is read. With no match, or when readUserWeapon fails,
			// null is returned.
			if (cursor.moveToNext()) {
				one = readUserWeapon(cursor);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			// The finally block passes the cursor to closeCursor on every path, including when
			// query threw and the cursor is still null.
			SqlExecutor.getInstance().closeCursor(cursor);
		}
		return one;
	}

	public boolean updateNowUse(int quoteId1, int quoteId2) {
		boolean success = false;
		String tableName = "userweapons";
		List<String> sqlList = new ArrayList<String>();
		// The flag is cleared on the old weapon first and then set on the new one, and executeAll
		// gets both statements in that order. If quoteId1 equals quoteId2, the second statement
		// runs last, so that weapon ends up marked 1.
		sqlList.add("update " + tableName + " set now_use = '0'" + " where "
				+ "quote_id = '" + quoteId1 + "';");
		sqlList.add("update " + tableName + " set now_use = '1'" + " where "
				+ "quote_id = '" + quoteId2 + "';");
		String[] array = sqlList.toArray(new String[] {});
		try {
			SqlExecutor helper = SqlExecutor.getInstance();
			success = helper.executeAll(array);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return success;
	}

	/**
	 * 为一组武器增加登场次数，数据库中没有的武器则新插入。参数为-1表示不使用，eachHoldCount优先。
	 * 
	 * @param eachHoldCount
	 *            每一种增加的页数，-1表示不使用
	 * @param eachUseCount
	 *            每一种增加的登场次数，-1表示不使用
	 * @param quoteIds
	 *            要更新的武器id组
	 * @return 是否执行成功
	 */
	public boolean refreshWeapons(int eachHoldCount, int eachUseCount,
			int... quoteIds) {
		boolean success = false;
		String tableName = "userweapons";
		Cursor cursor = null;
		try {
			// The ids are joined into an IN list, so one query fetches every existing row. A quote
			// id listed twice in quoteIds is handled twice in the loop below.
			String clause = SqlExecutor.getInstance().joinInts(quoteIds);
			String sql = "select " + tableName + ".* from " + tableName + " where "
					+ tableName + ".quote_id in (" + clause + ");";
			List<String> sqlList = new ArrayList<String>();
			SqlExecutor helper = SqlExecutor.getInstance();
			cursor = helper.query(sql);
			// Rows are keyed by quote_id, so if two rows share a quote_id the later one wins. A
			// row that readUserWeapon could not read is left out, so the loop treats it as missing
			// and queues an insert for it.
			Map<Integer, LevelProgress> byQuoteId = new HashMap<Integer, LevelProgress>();
			while (cursor.moveToNext()) {
				LevelProgress one = readUserWeapon(cursor);
				if (one != null)
					byQuoteId.put(one.getQuoteId(), one);
			}
			for (int quoteId : quoteIds) {
				if (byQuoteId.containsKey(quoteId)) {
					LevelProgress one = byQuoteId.get(quoteId);
					// eachHoldCount wins when both counts are set. Example: eachHoldCount 2 on a
					// weapon whose config has waveCount 4 passes 8 to addItemCount. An exception
					// anywhere in the loop skips executeBatch, so no row changes and false is
					// returned.
					if (eachHoldCount != -1) {
						int addCount = eachHoldCount
								* one.getConfig().getWaveCount();// 匹配波数
						one.addItemCount(addCount);
					} else if (eachUseCount != -1)
						one.addItemCount(eachUseCount);
					// When both counts are -1, the row is still rewritten, with hold_count taken
					// from computeHoldCount.
					sqlList.add(buildUpdateSql(one));
				} else {
					// A missing weapon is inserted only when one of the counts is set. With both
					// -1, its id is skipped.
					LevelProgress create = null;
					if (eachHoldCount != -1) {
						create = createWeapon(quoteId, eachHoldCount);
						sqlList.add(buildInsertSql(create));
					} else if (eachUseCount != -1) {
						create = createUnlockedWeapon(quoteId, eachUseCount);
						sqlList.add(buildInsertSql(create));
					}
				}
			}// end for
			// All updates and inserts are sent together after the loop. The list is passed even
			// when nothing was queued.
			success = helper.executeBatch(sqlList);

		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			SqlExecutor.getInstance().closeCursor(cursor);
		}
		return success;
	}

	public boolean insertWeapon(LevelProgress one) {
		boolean success = false;
		try {
			SqlExecutor helper = SqlExecutor.getInstance();
			// The column values come from LevelProgress.toStringArray, the same way buildInsertSql
			// builds them.
			String sql = helper.buildInsert("userweapons", one.toStringArray());
			success = helper.executeSql(sql);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return success;
	}

	/**
	 * @return 可能为null
	 */
	public LevelProgress getNowUsed() {
		LevelProgress one = null;
		// Returns only the first row with now_use 1. Returns null when no weapon is equipped or
		// the read fails.
		String sql = "SELECT * FROM  userweapons WHERE now_use  = 1;";
		Cursor cursor = null;
		try {
			cursor = SqlExecutor.getInstance().query(sql);
			if (cursor.moveToNext()) {
				one = readUserWeapon(cursor);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			SqlExecutor.getInstance().closeCursor(cursor);
		}
		return one;
	}

	/**
	 * @param multipleOfPage
	 *            该武器持有页数的倍数,例如购买3页那么传3。只购买一页传1
	 * @param quoteId
	 *            武器的quoteId
	 * @return 可能为null
	 */
	public LevelProgress createWeapon(int quoteId, int multipleOfPage) {
		LevelProgress one = null;
		try {
			one = new LevelProgress();
			one.setQuoteId(quoteId);
			one.setHoldCount(multipleOfPage);// 默认设置为购买个数
			one.setItemCount(0);
			one.setNowUse(0);
			LevelConfig config = WeaponDao.getInstance().findByAttackId(
					one.getQuoteId());
			one.setConfig(config);
			// itemCount becomes waveCount times the page multiple: 3 pages of a weapon with
			// waveCount 5 give 15. If this line or the lookup throws, the exception is logged and
			// the partly filled object is returned, not null.
			one.setItemCount(one.getConfig().getWaveCount() * multipleOfPage);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return one;
	}

	/**
	 * Returns null instead of throwing when the build fails. refreshWeapons adds the result to its
	 * batch list.
	 */
	public String buildInsertSql(LevelProgress one) {
		String sql = null;
		try {
			SqlExecutor helper = SqlExecutor.getInstance();
			sql = helper.buildInsert("userweapons", one.toStringArray());
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return sql;
	}

	public boolean existsByQuoteId(int quoteId) {
		Cursor cursor = null;
		try {
			String sql = "select userweapons.quote_id from userweapons where userweapons.quote_id = "
					+ quoteId + ";";
			cursor = SqlExecutor.getInstance().query(sql);
			// Any matching row is enough. A query failure is logged and reported as false, the
			// same as when no row matches.
			if (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			SqlExecutor.getInstance().closeCursor(cursor);
		}
		return false;
	}

	/**
	 * @param quoteId
	 *            武器的quoteId，例如 {@link #defaultWeaponIds} 中的一个
	 * @param useCount
	 *            此枪总共有多少次登场的登场机会
	 * @return 可能为null
	 */
	public LevelProgress createUnlockedWeapon(int quoteId, int useCount) {
		LevelProgress one = null;
		try {
			one = new LevelProgress();
			one.setQuoteId(quoteId);
			one.setItemCount(0);
			one.setNowUse(0);
			LevelConfig config = WeaponDao.getInstance().findByAttackId(
					one.getQuoteId());
			one.setConfig(config);
			// updateHoldCount is called after both the config and itemCount are set, whereas
			// createWeapon takes the hold count as an argument.
			one.setItemCount(useCount);
			one.updateHoldCount();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return one;
	}

	public List<LevelProgress> getAll() {
		List<LevelProgress> latest = null;
		String tableName = "userweapons";
		String sql = "select * from " + tableName + " order by quote_id" + ";";
		Cursor cursor = null;
		try {
			// The list is made before the query, so a failure leaves an empty list rather than
			// null. Rows come in quote_id order, and unreadable rows are skipped.
			latest = new ArrayList<LevelProgress>();
			cursor = SqlExecutor.getInstance().query(sql);
			while (cursor.moveToNext()) {
				LevelProgress one = readUserWeapon(cursor);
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

	/**
	 * hold_count is written from computeHoldCount(), not from the stored holdCount. The row is
	 * matched on both id_key and quote_id, so a LevelProgress never read from the table matches
	 * nothing.
	 */
	public boolean updateWeapon(LevelProgress one) {
		boolean success = false;
		try {
			// Builds the same statement as buildUpdateSql but runs it at once through execute.
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE userweapons SET hold_count = ");
			sb.append(one.computeHoldCount());
			sb.append(", use_count = ").append(one.getItemCount());
			sb.append(", now_use = ").append(one.getNowUse());
			sb.append(" WHERE ");
			sb.append("id_key = ").append(one.getIdKey());
			sb.append(" AND ");
			sb.append("quote_id = ").append(one.getQuoteId());
			sb.append(";");
			success = SqlExecutor.getInstance().execute(sb.toString());
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return success;
	}

	/**
	 * 生成更新该武器持有页数、登场次数和使用状态的sql
	 */
	public String buildUpdateSql(LevelProgress one) {
		// Produces the same text that updateWeapon builds, or null if building throws.
		// refreshWeapons queues this string for its batch.
		String sql = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE userweapons SET hold_count = ");
			sb.append(one.computeHoldCount());
			sb.append(", use_count = ").append(one.getItemCount());
			sb.append(", now_use = ").append(one.getNowUse());
			sb.append(" WHERE ");
			sb.append("id_key = ").append(one.getIdKey());
			sb.append(" AND ");
			sb.append("quote_id = ").append(one.getQuoteId());
			sb.append(";");
			sql = sb.toString();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return sql;
	}

}
