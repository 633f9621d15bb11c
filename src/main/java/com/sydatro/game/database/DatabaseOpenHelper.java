package com.sydatro.game.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydatro.game.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens pvzk.db. A new database gets its tables and starting rows from the SQL script in the
 * assets: one statement per ';' at a line end, lines starting with "--" skipped.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String SCRIPT = "data/pvzk.sql";

    private final Context context;

    public DatabaseOpenHelper(Context context, String name) {
        // Version 1 with the default cursor factory (null); onUpgrade does nothing, so a higher
        // version changes no tables.
        super(context, name, null, 1);
        this.context = context;
    }

    /**
     * Runs inside the helper's transaction, so a failing statement leaves no half-built database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SCRIPT), "UTF-8"));
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A whole comment line is dropped; a "--" after SQL on the same line stays in the
                // statement.
                if (line.trim().startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                // A statement ends only where a trimmed line ends with ';', and text after the
                // last such line is never run.
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException ex) {
            // Unchecked, so it leaves onCreate and opening the database fails.
            throw new RuntimeException("Cannot read " + SCRIPT, ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    LogUtil.logException(ex);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
