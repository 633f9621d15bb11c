/*
 * Keeps the player's saved progress in the userdata table in step with the static userData record.
 * initUserData is the entry point. On the first call, loadOrCreateUserData either inserts a
 * default row and reads it back, or reads the existing first row and stamps its login time. On
 * later calls in the same process, initUserData only stamps the login time on the record it
 * already holds. saveGold and saveUserData write the record back with UPDATE statements built as
 * text. The database methods catch and log their own exceptions and report failure as false or
 * null.
 */
package com.sydatro.game.config2;

import android.database.Cursor;

import com.sydatro.game.config.PlayRecord;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

import java.util.List;

public class UserDataManager {
    private static UserDataManager instance;

    /**
     * initUserData assigns this only while it is null, so later calls keep the same record.
     */
    public static PlayRecord userData;

    private UserDataManager() {

    }

    public static UserDataManager getInstance() {
        if (instance == null) {
            instance = new UserDataManager();
        }

        return instance;
    }

    public static void initUserData() {
        if (userData == null) {
            userData = UserDataManager.getInstance().loadOrCreateUserData();
        } else {
            // An activity made again in this process keeps the record; this start is its login.
            UserDataManager.getInstance().updateLoginTime(userData);
        }
    }

    /**
     * Default record for a new player: 500 coins, with the gold earned starting equal to that
     * amount and all other counters at zero.
     */
    private PlayRecord createDefaultData() {
        PlayRecord result = null;

        try {
            result = new PlayRecord();

            result.setCoins(500);
            result.setHoldWeapons((List) null);
            result.setHoldItems((List) null);
            result.setFinishedAchievements(null);
            result.setGoldEarned(result.getCoins());
            result.setGoldSpent(0);
            result.setZombieKills(0);
            result.setCardsCollected(0);
            // Both time stamps come from SpriteHelper.formatDate on the current date, the same
            // format updateLoginTime and saveUserData write.
            result.setStartTime(SpriteHelper
                    .formatDate(new java.util.Date()));
            result.setEndTime(SpriteHelper.formatDate(new java.util.Date()));
            result.setTotalTime(0L);
            result.setWdssUses(0);
            result.setJgpUses(0);
            result.setXrzcUses(0);
            result.setDmgUses(0);
            result.setXgtsUses(0);
            result.setCgpUses(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the current row. hold_weapons, hold_items and finish_achievements are read as strings
     * and passed to the record as strings. If any column read fails, the method returns null.
     */
    public PlayRecord buildUserData(Cursor cursor) {
        PlayRecord result = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            result = new PlayRecord();

            result.setCoins(sql.getInt(cursor, "gold"));
            result.setHoldWeapons(sql.getString(cursor, "hold_weapons"));
            result.setHoldItems(sql.getString(cursor, "hold_items"));
            result.setFinishedAchievements(sql.getString(cursor, "finish_achievements"));
            result.setGoldEarned(sql.getInt(cursor, "get_total_gold"));
            result.setGoldSpent(sql.getInt(cursor, "cost_total_gold"));
            result.setZombieKills(sql.getInt(cursor, "kill_total_zombie"));
            result.setCardsCollected(sql.getInt(cursor, "get_total_card"));
            result.setStartTime(sql.getString(cursor, "login_time"));
            result.setEndTime(sql.getString(cursor, "exit_time"));
            result.setTotalTime(sql.getLong(cursor, "cost_game_time"));
            result.setWdssUses(sql.getInt(cursor, "use_total_weapon_wdss"));
            result.setJgpUses(sql.getInt(cursor, "use_total_weapon_jgp"));
            result.setXrzcUses(sql.getInt(cursor, "use_total_weapon_xrzc"));
            result.setDmgUses(sql.getInt(cursor, "use_total_weapon_dmg"));
            result.setXgtsUses(sql.getInt(cursor, "use_total_weapon_xgts"));
            result.setCgpUses(sql.getInt(cursor, "use_total_weapon_cgp"));
        } catch (Exception e) {
            result = null;
            LogUtil.logException(e);
        }

        return result;
    }

    /**
     * The UPDATE has no WHERE clause, so it sets gold on every row of userdata, while loadUserData
     * reads only the first row.
     */
    public boolean saveGold(PlayRecord data) {
        boolean result = false;

        try {
            StringBuilder sql = new StringBuilder();

            sql.append("UPDATE userdata");
            sql.append(" SET ");

            sql.append("gold = ");
            sql.append(data.getCoins());

            sql.append(";");

            result = SqlExecutor.getInstance().execute(sql.toString());
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return result;
    }

    public boolean updateLoginTime(PlayRecord data) {
        boolean result = false;

        try {
            // The record is stamped before the statement is built, so the held record and the
            // table carry the same login_time string.
            data.setStartTime(SpriteHelper
                    .formatDate(new java.util.Date()));

            StringBuilder sql = new StringBuilder();

            sql.append("UPDATE userdata");
            sql.append(" SET ");

            sql.append("login_time = ");
            sql.append("'").append(data.getStartTime()).append("'");

            sql.append(";");

            result = SqlExecutor.getInstance().execute(sql.toString());
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return result;
    }

    /**
     * Only checks whether the query returns a first row. A failed query is logged and counts as no
     * data.
     */
    public boolean hasUserData() {
        boolean result = false;
        Cursor cursor = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            cursor = sql.query("SELECT * FROM userdata;");

            if (cursor.moveToNext()) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            SqlExecutor.getInstance().closeCursor(cursor);
        }

        return result;
    }

    public boolean saveUserData(PlayRecord data) {
        boolean ret = false;
        try {
            // End time and total time are updated on the record before the statement is built, so
            // the saved row and the record in memory agree.
            data.setEndTime(SpriteHelper.formatDate(new java.util.Date()));
            data.setTotalTime(data.getTotalDuration());
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE userdata");
            sql.append(" SET ");
            sql.append("gold = ");
            sql.append(data.getCoins());
            sql.append(", hold_weapons = ");
            // Text columns are wrapped in single quotes, while the counters are appended as bare
            // numbers.
            sql.append("\'").append(data.joinHoldWeapons()).append("\'");
            sql.append(", hold_items = ");
            sql.append("\'").append(data.joinHoldItems()).append("\'");
            sql.append(", finish_achievements = ");
            sql.append("\'").append(data.joinFinishedAchievements()).append("\'");
            sql.append(", get_total_gold = ");
            sql.append(data.getGoldEarned());
            sql.append(", cost_total_gold = ");
            sql.append(data.getGoldSpent());
            sql.append(", kill_total_zombie = ");
            sql.append(data.getZombieKills());
            sql.append(", get_total_card = ");
            sql.append(data.getCardsCollected());
            sql.append(", login_time = ");
            sql.append("\'").append(data.getStartTime()).append("\'");
            sql.append(", exit_time = ");
            sql.append("\'").append(data.getEndTime()).append("\'");
            sql.append(", cost_game_time = ");
            sql.append(data.getTotalTime());
            sql.append(", use_total_weapon_wdss = ");
            sql.append(data.getWdssUses());
            sql.append(", use_total_weapon_jgp = ");
            sql.append(data.getJgpUses());
            sql.append(", use_total_weapon_xrzc = ");
            sql.append(data.getXrzcUses());
            sql.append(", use_total_weapon_dmg = ");
            sql.append(data.getDmgUses());
            sql.append(", use_total_weapon_xgts = ");
            sql.append(data.getXgtsUses());
            sql.append(", use_total_weapon_cgp = ");
            sql.append(data.getCgpUses());
            sql.append(";");
            ret = SqlExecutor.getInstance().execute(sql.toString());
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return ret;
    }

    /**
     * Reads only the first row. A stored balance of 0 gets addCoins(200) on the returned record,
     * and the table keeps 0 until a save writes the record. With no row, it returns null after
     * logging the exception from the coin check.
     */
    public PlayRecord loadUserData() {
        PlayRecord result = null;
        Cursor cursor = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            cursor = sql.query("SELECT * FROM userdata;");

            if (cursor.moveToNext()) {
                result = this.buildUserData(cursor);
            }

            if (result.getCoins() == 0)
                result.addCoins(200);
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            SqlExecutor.getInstance().closeCursor(cursor);
        }

        return result;
    }

    /**
     * Turns the default record into a string array with toStringArray, builds an INSERT into
     * userdata with buildInsert, and returns the success flag from executeSql.
     */
    public boolean insertUserData() {
        boolean result = false;

        try {
            PlayRecord data = this.createDefaultData();

            SqlExecutor sql = SqlExecutor.getInstance();

            String[] record = data.toStringArray();

            result = sql.executeSql(sql.buildInsert("userdata", record));
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return result;
    }

    /**
     * A newly inserted row gets no separate login-time update, because createDefaultData already
     * set its start time to the current date. An existing row is loaded and then stamped, which
     * also sets startTime on the returned record.
     */
    public PlayRecord loadOrCreateUserData() {
        PlayRecord result = null;

        if (!this.hasUserData()) {
            // The insert runs inside the log message, so the message records whether it succeeded.
            SqlExecutor.logMessage("Insert data to [userdata] is " + insertUserData());

            result = loadUserData();
        } else {
            result = loadUserData();

            SqlExecutor.logMessage("Update data to [userdata.login_time] is " + updateLoginTime(result));
        }

        return result;
    }
}
