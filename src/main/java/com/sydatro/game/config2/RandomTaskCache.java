/*
 * Keeps the random_tasks table as a list of StageInfo records and hands out random ones.
 * getInstance loads the list once. indexOfTask finds where a task sits in the list by its
 * recordNo_key index. randomTaskExcept uses such a position to pick a different task and then
 * shuffles the shared list. clear drops both the list and the instance.
 */
package com.sydatro.game.config2;

import android.database.Cursor;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.config.StageInfo;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomTaskCache {
    private static RandomTaskCache instance;

    private List tasks;

    private RandomTaskCache() {
        this.loadTasks();
    }

    private StageInfo buildTask(Cursor cursor) {
        StageInfo result = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            result = new StageInfo();

            result.setIndex(sql.getInt(cursor, "recordNo_key"));
            // The difficulty column is stored as the star count, and task_desc is stored as the
            // title.
            result.setStar(sql.getInt(cursor, "difficulty"));
            result.setTitle(sql.getString(cursor, "task_desc"));
            result.setZombieId(sql.getInt(cursor, "zombie_id"));
            result.setKillCount(sql.getInt(cursor, "kill_count"));
            result.setTaskTime(sql.getInt(cursor, "task_time"));
            result.setReward(sql.getInt(cursor, "reward"));
            result.setHeadIcon(sql.getString(cursor, "icon_head"));
            result.setIcon(sql.getString(cursor, "desc_icon"));
        } catch (Exception e) {
            result = null;
            LogUtil.logException(e);
        }

        return result;
    }

    public static RandomTaskCache getInstance() {
        if (instance == null) {
            instance = new RandomTaskCache();
        }

        return instance;
    }

    private void loadTasks() {
        tasks = this.queryTasks();
    }

    /**
     * Compares tasks by their index field, not as objects, and returns the position of the first
     * match. It returns -1 when nothing matches or the lookup throws.
     */
    public int indexOfTask(StageInfo task) {
        int result = -1;

        try {
            for (Object obj : tasks) {
                StageInfo element = (StageInfo) obj;

                if (element.getIndex() == task.getIndex()) {
                    result = tasks.indexOf(element);
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return result;
    }

    public StageInfo randomTaskExcept(int selectedIndex) {
        int value = -1;

        // MathUtils.random includes both ends, so with 5 tasks it returns 0 to 4. A draw equal to
        // selectedIndex is repeated: with selectedIndex 2, it draws until it gets 0, 1, 3 or 4.
        // When selectedIndex is in range, the list needs at least two tasks for this loop to end.
        value = MathUtils.random(0, tasks.size() - 1);

        while (value == selectedIndex) {
            value = MathUtils.random(0, tasks.size() - 1);
        }

        StageInfo task = (StageInfo) tasks.get(value);
        // The shuffle reorders the shared list only after the pick, so a position from indexOfTask
        // holds until this call and goes stale after it.
        Collections.shuffle(tasks);
        return task;
    }

    /**
     * After clear the list is null, so later lookups on a held instance fail; the next getInstance
     * loads the tasks anew.
     */
    public void clear() {
        if (tasks != null) {
            tasks.clear();

            tasks = null;
        }
        instance = null;
    }

    public StageInfo randomTask() {
        // -1 never equals a list position, so the first draw is always kept.
        return this.randomTaskExcept(-1);
    }

    /**
     * Builds a new list on each call. Rows that fail to convert are left out, and a failed query
     * gives an empty list.
     */
    public List queryTasks() {
        List result = null;
        StageInfo element = null;
        Cursor cursor = null;

        try {
            result = new ArrayList();

            cursor = SqlExecutor.getInstance().query("SELECT * FROM random_tasks;");

            while (cursor.moveToNext()) {
                element = this.buildTask(cursor);

                if (element != null) {
                    result.add(element);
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
}
