package com.sydatro.game.config2;

import android.database.Cursor;

import com.sydatro.game.config.PlayRecord;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

import java.util.List;

/**
 * Holds the single userdata row; userData is the process-wide copy that initUserData fills once.
 */
public class UserDataManager {
    private static UserDataManager instance;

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
     * Default record for a new player: 500 coins, with the hit counter starting equal to that
     * amount and all other counters at zero.
     */
    private PlayRecord createDefaultData() {
        PlayRecord result = null;

        try {
            result = new PlayRecord();

            result.setCoins(500);
            result.setTagsA((List) null);
            result.setTagsB((List) null);
            result.setTagsC(null);
            result.setHits(result.getCoins());
            result.setMisses(0);
            result.setWins(0);
            result.setLosses(0);
            result.setStartTime(SpriteHelper
                    .formatDate(new java.util.Date()));
            result.setEndTime(SpriteHelper.formatDate(new java.util.Date()));
            result.setTotalTime(0L);
            result.setRank(0);
            result.setBonus(0);
            result.setLevel(0);
            result.setPoints(0);
            result.setStars(0);
            result.setLives(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null if any column read fails.
     */
    public PlayRecord buildUserData(Cursor cursor) {
        PlayRecord result = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            result = new PlayRecord();

            result.setCoins(sql.getInt(cursor, "gold"));
            result.setTagsA(sql.getString(cursor, "hold_weapons"));
            result.setTagsB(sql.getString(cursor, "hold_items"));
            result.setTagsC(sql.getString(cursor, "finish_achievements"));
            result.setHits(sql.getInt(cursor, "get_total_gold"));
            result.setMisses(sql.getInt(cursor, "cost_total_gold"));
            result.setWins(sql.getInt(cursor, "kill_total_zombie"));
            result.setLosses(sql.getInt(cursor, "get_total_card"));
            result.setStartTime(sql.getString(cursor, "login_time"));
            result.setEndTime(sql.getString(cursor, "exit_time"));
            result.setTotalTime(sql.getLong(cursor, "cost_game_time"));
            result.setRank(sql.getInt(cursor, "use_total_weapon_wdss"));
            result.setBonus(sql.getInt(cursor, "use_total_weapon_jgp"));
            result.setLevel(sql.getInt(cursor, "use_total_weapon_xrzc"));
            result.setPoints(sql.getInt(cursor, "use_total_weapon_dmg"));
            result.setStars(sql.getInt(cursor, "use_total_weapon_xgts"));
            result.setLives(sql.getInt(cursor, "use_total_weapon_cgp"));
        } catch (Exception e) {
            result = null;
            LogUtil.logException(e);
        }

        return result;
    }

    /**
     * Has no WHERE clause, so it updates every row; the table is expected to hold a single row.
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

    /**
     * Also sets the start time on the passed object, so the in-memory record matches what is
     * written.
     */
    public boolean updateLoginTime(PlayRecord data) {
        boolean result = false;

        try {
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

    /**
     * The end time and total time are set before the SQL is built, so both the object and the row
     * get the same values.
     */
    public boolean saveUserData(PlayRecord data) {
        boolean ret = false;
        try {
            data.setEndTime(SpriteHelper.formatDate(new java.util.Date()));
            data.setTotalTime(data.getTotalDuration());
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE userdata");
            sql.append(" SET ");
            sql.append("gold = ");
            sql.append(data.getCoins());
            sql.append(", hold_weapons = ");
            // Values are placed between single quotes without escaping, so a quote in the joined
            // text would break the statement.
            sql.append("\'").append(data.joinTagsA()).append("\'");
            sql.append(", hold_items = ");
            sql.append("\'").append(data.joinTagsB()).append("\'");
            sql.append(", finish_achievements = ");
            sql.append("\'").append(data.joinTagsC()).append("\'");
            sql.append(", get_total_gold = ");
            sql.append(data.getHits());
            sql.append(", cost_total_gold = ");
            sql.append(data.getMisses());
            sql.append(", kill_total_zombie = ");
            sql.append(data.getWins());
            sql.append(", get_total_card = ");
            sql.append(data.getLosses());
            sql.append(", login_time = ");
            sql.append("\'").append(data.getStartTime()).append("\'");
            sql.append(", exit_time = ");
            sql.append("\'").append(data.getEndTime()).append("\'");
            sql.append(", cost_game_time = ");
            sql.append(data.getTotalTime());
            sql.append(", use_total_weapon_wdss = ");
            sql.append(data.getRank());
            sql.append(", use_total_weapon_jgp = ");
            sql.append(data.getBonus());
            sql.append(", use_total_weapon_xrzc = ");
            sql.append(data.getLevel());
            sql.append(", use_total_weapon_dmg = ");
            sql.append(data.getPoints());
            sql.append(", use_total_weapon_xgts = ");
            sql.append(data.getStars());
            sql.append(", use_total_weapon_cgp = ");
            sql.append(data.getLives());
            sql.append(";");
            ret = SqlExecutor.getInstance().execute(sql.toString());
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return ret;
    }

    public PlayRecord loadUserData() {
        PlayRecord result = null;
        Cursor cursor = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            cursor = sql.query("SELECT * FROM userdata;");

            if (cursor.moveToNext()) {
                result = this.buildUserData(cursor);
            }

            // If there are no rows, result is null and the call throws; the catch then returns
            // null.
            if (result.getCoins() == 0)
                result.addCoins(200);
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            SqlExecutor.getInstance().closeCursor(cursor);
        }

        return result;
    }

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
     * Creates the default row on first run; otherwise reloads the row and stamps the login time.
     */
    public PlayRecord loadOrCreateUserData() {
        PlayRecord result = null;

        if (!this.hasUserData()) {
            SqlExecutor.logMessage("Insert data to [userdata] is " + insertUserData());

            result = loadUserData();
        } else {
            result = loadUserData();

            SqlExecutor.logMessage("Update data to [userdata.login_time] is " + updateLoginTime(result));
        }

        return result;
    }
}
