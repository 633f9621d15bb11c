/*
 * Runs SQL against the database handed out by DatabaseManager and turns rows into Java values.
 * Queries return a Cursor that the caller must release with closeCursor, or null on any failure.
 * Writes run inside a transaction and report success as a boolean. The write methods are
 * synchronized on the single instance, so two writes through it never overlap. Statements are
 * passed as raw strings, and buildInsert and joinInts help assemble them.
 */
package com.sydatro.game.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydatro.game.util.LogUtil;

import java.util.Arrays;
import java.util.List;

public class SqlExecutor {

    private static SqlExecutor instance;

    public static SqlExecutor getInstance() {
        if (instance == null)
            instance = new SqlExecutor();

        return instance;
    }

    private SqlExecutor() {
    }

    public static void logMessage(String message) {
        LogUtil.logWarning("DataBase", message);
    }


    public Cursor query(String sql) {
        return queryArgs(sql, null);
    }
    /**
     * Null or empty SQL returns null. getCount() forces the query to run here, so SQL errors
     * surface inside this try block, and a failed query is closed and gives null.
     */
    public Cursor queryArgs(String sql, String[] args) {
        Cursor cursor = null;
        try {
            if (sql != null && !"".equals(sql)) {
                // getDatabase returns null before DatabaseManager.init, and the resulting
                // exception is caught below, so the call yields null.
                cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, args);
                if (cursor != null) {
                    cursor.getCount();
                }
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
            closeCursor(cursor);
            cursor = null;
        }

        return cursor;
    }

    /**
     * Only the first value may be left unquoted, and only when it is exactly "NULL"; later values
     * are always quoted. For example, buildInsert("t", "NULL", "a'b") gives INSERT INTO t VALUES
     * (NULL, 'a''b');. A null element is written as the text 'null'.
     */
    public String buildInsert(String tableName, String... values) {
        StringBuilder builder = new StringBuilder();
        try {

            builder.append("INSERT INTO " + tableName + " VALUES (");
            int index = 0;
            for (String val : values) {
                String value;
                // single quotes inside a value are doubled so the literal stays intact
                String escaped = String.valueOf(val).replace("'", "''");
                if (index == 0) {
                    if ("NULL".equals(val)) {
                        value = val;
                    } else {
                        value = "'" + escaped + "'";
                    }
                } else {
                    value = ", '" + escaped + "'";
                }
                builder.append(value);
                index++;
            }
            builder.append(");");
        } catch (Exception ex) {
            LogUtil.logException(ex);
            return null;
        }
        return builder.toString();
    }

    public String getString(Cursor cursor, String name) {
        String value;
        try {
            value = cursor.getString(cursor.getColumnIndex(name));
        } catch (Exception ex) {
            LogUtil.printException(ex, false);
            value = null;
        }
        return value;
    }

    /**
     * A SQL NULL, a missing column or text that does not parse all give -1, so a stored -1 cannot
     * be told apart from a failure. The same holds for getInt and getLong.
     */
    public float getFloat(Cursor cursor, String name) {
        float value;
        try {
            String fVal = cursor.getString(cursor.getColumnIndex(name));
            if (fVal != null) {
                value = Float.valueOf(fVal).floatValue();
            } else {
                value = -1;
            }
        } catch (Exception ex) {
            LogUtil.printException(ex, false);
            value = -1;
        }
        return value;
    }

    public int getInt(Cursor cursor, String name) {
        int value;
        try {
            String iVal = cursor.getString(cursor.getColumnIndex(name));
            if (iVal != null) {
                value = Integer.parseInt(iVal);
            } else {
                value = -1;
            }
        } catch (Exception ex) {
            LogUtil.printException(ex, false);
            value = -1;
        }
        return value;
    }

    public long getLong(Cursor cursor, String name) {
        long value;
        try {
            String lval = cursor.getString(cursor.getColumnIndex(name));
            if (lval != null) {
                value = Long.valueOf(lval).longValue();
            } else {
                value = -1;
            }
        } catch (Exception ex) {
            LogUtil.printException(ex, false);
            value = -1;
        }
        return value;
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
        }
    }

    /**
     * Values are joined with " ," so joinInts(1, 2, 3) gives "1 ,2 ,3" and no arguments give an
     * empty string, for use in an IN list.
     */
    public String joinInts(int... args) {
        StringBuilder builder;
        try {
            int index = 0;
            builder = new StringBuilder();
            for (int a : args) {
                builder.append(index == 0 ? a : " ," + a);
                index++;
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
            return null;
        }
        return builder.toString();
    }

    public synchronized boolean execute(String sql) {
        return executeSql(sql);
    }

    public synchronized boolean executeAll(String... sql) {
        return executeBatch(Arrays.asList(sql));
    }

    /**
     * All statements share one transaction. If any statement throws, setTransactionSuccessful is
     * skipped, so endTransaction rolls back the whole batch and the method returns false.
     */
    public synchronized boolean executeBatch(List<String> executables) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().getDatabase();
            db.beginTransaction();
            for (String s : executables) {
                db.execSQL(s);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtil.logException(ex);
            return false;
        } finally {
            // db is still null when getDatabase itself failed, and endTransaction is then skipped
            // because no transaction was begun.
            if (db != null) {
                db.endTransaction();
            }
        }
        return true;
    }

    public synchronized boolean executeSql(String sql) {
        // Null or empty SQL returns false without touching the database.
        if (sql != null) {
            SQLiteDatabase db = null;
            try {
                if (!"".equals(sql)) {
                    db = DatabaseManager.getInstance().getDatabase();
                    db.beginTransaction();
                    db.execSQL(sql);
                    db.setTransactionSuccessful();
                    // The finally block still runs after this return, and endTransaction commits
                    // because the transaction was marked successful.
                    return true;
                }
            } catch (Exception ex) {
                LogUtil.logException(ex);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
        return false;
    }
}
