/*
 * Locates the game's SQLite file under the device data directory, copying it from the first entry
 * of a zipped asset on first run, and hands out one lazily opened writable database through a
 * single shared instance. init must run first: it stores the Context, and without it getHelper and
 * getDatabase return null. getDatabase reopens the connection whenever it has been closed, so
 * closeDatabase can be called at any time. reset drops the context, helper and database
 * references, and a later init is then needed before any database access.
 */
package com.sydatro.game.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.sydatro.game.util.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

public class DatabaseManager {

    private static DatabaseManager instance;

    private DatabaseOpenHelper helper;
    private SQLiteDatabase db;
    private Context context;

    /**
     * Lazy singleton with no locking, so every caller shares the same helper and connection.
     */
    public static DatabaseManager getInstance() {
        if (instance == null)
            instance = new DatabaseManager();
        return instance;
    }

    private DatabaseManager() {
    }

    private void closeInput(InputStream is){
        try{
            is.close();
        }catch(Exception ex){
            LogUtil.logException(ex);
        }
    }

    private void closeOutput(OutputStream os){
        try{
            os.close();
        }catch(Exception ex){
            LogUtil.logException(ex);
        }
    }

    /**
     * Copies only the first entry of the zip archive into destFile. Returns false on any error,
     * and a partial file is deleted so the next start copies again.
     */
    private boolean copyAssetZip(File destFile, String assetPath){
        InputStream assetIn = null; InputStream zipIn = null; InputStream dataIn = null;
        OutputStream out = null;

        byte buffer[] = new byte[1024];
        int read = 0;
        try{
            assetIn = context.getResources().getAssets().open(assetPath);
            zipIn = new ZipInputStream(assetIn);
            ((ZipInputStream)zipIn).getNextEntry();
            dataIn = new DataInputStream(zipIn);
            out = new FileOutputStream(destFile);
            // The loop reads from the zip stream, which stops at the end of the current entry, so
            // any later entries in the archive are ignored.
            while ((read = zipIn.read(buffer)) > 0)
                out.write(buffer, 0, read);

            out.flush();
            return true;
        }
        catch(Exception ex){
            LogUtil.logException(ex);
        }finally{
            closeInput(assetIn);
            closeOutput(out);
            closeInput(zipIn);
            closeInput(dataIn);
        }
        // Reached only when the try block threw, because a successful copy returns before this
        // line.
        destFile.delete();
        return false;
    }

    public boolean init(Context ctx) {
        boolean dbFileExist;
        try {
            context = ctx;
            // The directory is created up front because the copy opens a FileOutputStream in it,
            // and that open fails if the folder is missing.
            File dataFilePath = new File(Environment.getDataDirectory() + "/data/com.example.zwfjz/databases");
            if (!dataFilePath.exists())
                dataFilePath.mkdirs();

            File dbFile = new File(Environment.getDataDirectory() + "/data/com.example.zwfjz/databases/pvzk.db");
            // An existing file is kept as it is, so the asset copy happens only on a run where the
            // file is absent.
            if (dbFile.exists()) {
                dbFileExist = true;
            } else {
                dbFileExist = copyAssetZip(dbFile, "data/data.zip");
            }
        } catch (Exception ex) {
            dbFileExist = false;
            LogUtil.logException(ex);
            LogUtil.logMessage(ex.getMessage());
        }
        return dbFileExist;
    }

    public DatabaseOpenHelper getHelper() {
        // The helper is built once, and only after init has supplied a Context.
        if (context != null && helper == null) {
            helper = new DatabaseOpenHelper(context, "pvzk.db");
        }
        return helper;
    }

    /**
     * Returns null only when no Context is set; otherwise it opens or reopens the connection first
     * and returns the current handle.
     */
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        if (getHelper() != null) {
            openDatabase();
            db = this.db;
        }
        return db;
    }

    public void openDatabase() {
        try {
            // The db field stays set after closeDatabase, so the isOpen check is what triggers a
            // reopen on the next getDatabase call.
            if (db == null) {
                db = getHelper().getWritableDatabase();
            } else if (!db.isOpen()) {
                db = getHelper().getWritableDatabase();
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    public synchronized void closeDatabase() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }


    public void reset() {
        this.context = null;
        this.helper = null;
        this.db = null;
    }
}
