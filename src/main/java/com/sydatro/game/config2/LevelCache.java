/*
 * Holds the userlevel table as SlotInfo records in a map keyed by level number, loaded once when
 * getInstance first builds the instance. Each getter looks a level up in that map and reads one
 * field. If a level is missing from the table, the lookup returns null and the getter throws.
 * clear empties the map and drops the instance, so a reference still held afterwards has no map to
 * read.
 */
package com.sydatro.game.config2;

import android.database.Cursor;

import com.sydatro.game.config.SlotInfo;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.util.LogUtil;

import java.util.HashMap;

public class LevelCache {
    private static LevelCache instance;

    private HashMap levels;

    private LevelCache() {
        this.loadLevels();
    }

    private SlotInfo buildLevel(Cursor cursor) {
        SlotInfo result = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            result = new SlotInfo();

            result.setIndex(sql.getInt(cursor, "level"));
            result.setMaxExp(sql.getInt(cursor, "max_exp"));
            result.setRewardGold(sql.getInt(cursor, "reward_gold"));
            // The coefficient column becomes the record's scale, which getCoefficient and
            // getCurrentCoefficient return.
            result.setScale(sql.getFloat(cursor, "coefficient"));
        } catch (Exception e) {
            result = null;
            LogUtil.logException(e);
        }

        return result;
    }

    public static LevelCache getInstance() {
        if (instance == null) {
            instance = new LevelCache();
        }

        return instance;
    }

    private void loadLevels() {
        levels = this.queryLevels();
    }

    private HashMap queryLevels() {
        HashMap result = null;
        SlotInfo element = null;
        Cursor cursor = null;

        try {
            result = new HashMap();

            cursor = SqlExecutor.getInstance().query("SELECT * FROM userlevel;");

            while (cursor.moveToNext()) {
                element = this.buildLevel(cursor);

                if (element != null) {
                    // Keys are the boxed level numbers, and a repeated level keeps the row read
                    // last.
                    result.put(element.getIndex(), element);
                }
            }

        } catch (Exception e) {
            result.clear();
            LogUtil.logException(e);
        } finally {
            SqlExecutor.getInstance().closeCursor(cursor);
        }

        return result;
    }

    public SlotInfo getLevel(int index) {
        return (SlotInfo) this.levels.get(index);
    }

    public int getMaxExp(int index) {
        return ((SlotInfo) this.levels.get(index)).getMaxExp();
    }

    public void clear() {
        if (levels != null) {
            levels.clear();

            levels = null;
        }
        // The next getInstance (an activity made again in this process) loads the levels anew.
        instance = null;
    }

    public int getLastMaxExp() {
        // Reads the fixed key 80, so the table must contain a row for level 80.
        return ((SlotInfo) this.levels.get(80)).getMaxExp();
    }

    public int getNextMaxExp(int index) {
        // Reads the row after index; for example, index 4 returns the max_exp of level 5.
        return ((SlotInfo) this.levels.get(index + 1)).getMaxExp();
    }

    public float getCurrentCoefficient() {
        // The level comes from UserStateManager, so the result follows the player's current level.
        int level = UserStateManager.getInstance().getLevel();

        return ((SlotInfo) this.levels.get(level)).getScale();
    }

    public int getRewardGold(int index) {
        int result = 0;

        // Index 1 reads level 2's row, so getRewardGold(1) and getRewardGold(2) both return level
        // 2's reward, while getRewardGold(5) returns level 5's.
        if(index == 1){
            result = ((SlotInfo) this.levels.get(index+1)).getRewardGold();
        }else{
            result = ((SlotInfo) this.levels.get(index)).getRewardGold();
        }

        return result;
    }

    public float getCoefficient(int index) {
        return ((SlotInfo) this.levels.get(index)).getScale();
    }
}
