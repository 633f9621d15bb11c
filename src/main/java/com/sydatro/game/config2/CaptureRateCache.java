/*
 * Reads the capture_rate rows for one weapon through SqlExecutor and returns them as PlayerStats
 * records in a map keyed by zombie id. getInstance creates the one instance on first use. The
 * instance holds no state, so each loadByWeapon call runs a fresh query. loadByWeapon turns each
 * cursor row into a record with buildRecord, skips rows that fail to convert, and closes the
 * cursor whether the loop ends normally or throws.
 */
package com.sydatro.game.config2;

import android.database.Cursor;

import com.sydatro.game.config.PlayerStats;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.util.LogUtil;

import java.util.HashMap;

public class CaptureRateCache {
    private static CaptureRateCache instance = null;

    private CaptureRateCache() {

    }

    public static CaptureRateCache getInstance() {
        if (instance == null) {
            instance = new CaptureRateCache();
        }

        return instance;
    }

    /**
     * Reads the row the cursor already points at and never moves the cursor. If any column read
     * throws, the whole record is dropped and null is returned, and loadByWeapon treats that as a
     * row to skip.
     */
    public PlayerStats buildRecord(Cursor cursor) {
        PlayerStats result = null;
        SqlExecutor sql = SqlExecutor.getInstance();

        try {
            result = new PlayerStats();

            result.setRecordNo(sql.getInt(cursor, "recordNo_key"));
            result.setWeaponId(sql.getInt(cursor, "weapon_id"));
            result.setZombieId(sql.getInt(cursor, "zombie_id"));
            result.setExpectRate(sql.getFloat(cursor, "expect"));
            result.setWeight(sql.getFloat(cursor, "weight"));
            // The cluster column is stored as the record's rate.
            result.setRate(sql.getFloat(cursor, "cluster"));
        } catch (Exception e) {
            result = null;
            LogUtil.logException(e);
        }

        return result;
    }

    /**
     * Keys the map by the zombie_id column (stored as zombieId), so two rows with the same zombie_id
     * for one weapon keep only the last one read.
     */
    public HashMap loadByWeapon(int skillType) {
        HashMap result = null;
        Cursor cursor = null;
        PlayerStats entry = null;

        try {
            StringBuilder sql = new StringBuilder();

            sql.append("select * from capture_rate where weapon_id = ");
            sql.append(skillType);
            sql.append(";");

            cursor = SqlExecutor.getInstance().query(sql.toString());

            result = new HashMap();

            while (cursor.moveToNext()) {
                entry = buildRecord(cursor);
                if (entry != null) {
                    result.put(entry.getZombieId(), entry);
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
