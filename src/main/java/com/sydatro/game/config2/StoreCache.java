/*
 * Loads every row of the store table, ordered by id, into a list of PlayerInfo records when the
 * class loads, and returns them by position through getItem. getShopItems runs its own query for
 * rows whose item_type is 0 or 1 and returns a new list on each call, leaving the cached list
 * unchanged. clear empties and drops both the list and the instance, and getInstance then builds
 * and loads a new one.
 */
package com.sydatro.game.config2;

import android.database.Cursor;

import com.sydatro.game.config.PlayerInfo;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreCache {
    private static StoreCache instance = new StoreCache();

    private List items;

    private StoreCache() {
        items = new ArrayList();

        this.loadItems();
    }

    public static StoreCache getInstance() {
        // Built again after clear, when the activity is made again in this process.
        if (instance == null) {
            instance = new StoreCache();
        }
        return instance;
    }

    private void loadItems() {
        PlayerInfo item = null;
        Cursor cursor = null;

        try {
            String sql = "select * from store order by store.[id];";

            cursor = SqlExecutor.getInstance().query(sql);

            while (cursor.moveToNext()) {
                item = this.buildItem(cursor);
                // A row that fails to convert is added as null, so list positions still follow row
                // order by id.
                items.add(item);
            }
        } catch (Exception e) {
            items.clear();
            LogUtil.logException(e);
        } finally {
            SqlExecutor.getInstance().closeCursor(cursor);
        }
    }

    public PlayerInfo getItem(int index) {
        PlayerInfo item = null;

        try {
            // An out-of-range index, or a list already dropped by clear, is logged and gives null.
            item = (PlayerInfo) items.get(index);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return item;
    }

    /**
     * Store columns go into PlayerInfo fields with unrelated names: recordNo_key into level, id
     * into gold, item_type into score, pay_type into kills, price into time, gold into combo,
     * item_icon into tag and desc_icon into note. Code that reads store items must use those
     * getters.
     */
    public PlayerInfo buildItem(Cursor cursor) {
        PlayerInfo item = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            item = new PlayerInfo();

            item.setLevel(sql.getInt(cursor, "recordNo_key"));
            item.setGold(sql.getInt(cursor, "id"));
            item.setScore(sql.getInt(cursor, "item_type"));
            item.setKills(sql.getInt(cursor, "pay_type"));
            item.setTime(sql.getInt(cursor, "price"));
            item.setCombo(sql.getInt(cursor, "gold"));
            item.setName(sql.getString(cursor, "name"));
            item.setTag(sql.getString(cursor, "item_icon"));
            item.setNote(sql.getString(cursor, "desc_icon"));
        } catch (Exception e) {
            item = null;
            LogUtil.logException(e);
        }

        return item;
    }

    public void clear() {
        if (items != null) {
            items.clear();

            items = null;
        }
        instance = null;
    }

    public List getShopItems() {
        List result = null;
        PlayerInfo entry = null;
        Cursor cursor = null;

        try {
            result = new ArrayList();

            StringBuilder sql = new StringBuilder();

            sql.append("select * from store");
            sql.append(" where store.[item_type] in (0, 1)");
            sql.append(" order by store.[id];");

            cursor = SqlExecutor.getInstance().query(sql.toString());

            while (cursor.moveToNext()) {
                entry = this.buildItem(cursor);
                result.add(entry);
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
