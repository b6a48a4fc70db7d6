/*
 * Creates the local SQLite database that holds an images table with MediaStore-style columns plus
 * its own upnp_id key. The helper only creates the table; upgrades only log.
 */
package com.vivo.upnpserver.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.upnpserver.utils.LogUtils;

public class ImageSelectSQLiteOpenHelper extends SQLiteOpenHelper {

    public ImageSelectSQLiteOpenHelper(Context context) {
        // The database file is upnp.db at schema version 1000, and there is no cursor factory.
        super(context, "upnp.db", null, 1000);
        LogUtils.log("ImageSelectSQLiteOpenHelper", "ImageSelectSQLiteOpenHelper()");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.log("ImageSelectSQLiteOpenHelper", "onCreate()");
        // IF NOT EXISTS makes creation a no-op when the table is already there. upnp_id is the
        // primary key, and _id is kept as a plain column.
        String str = "CREATE TABLE IF NOT EXISTS images (upnp_id INTEGER PRIMARY KEY,_id INTEGER,_data TEXT,_size INTEGER,_display_name TEXT,mime_type TEXT,title TEXT,date_added INTEGER,date_modified INTEGER,description TEXT,picasa_id TEXT,isprivate INTEGER,latitude DOUBLE,longitude DOUBLE,datetaken INTEGER,orientation INTEGER,mini_thumb_magic INTEGER,bucket_id TEXT,bucket_display_name TEXT,width INTEGER,height INTEGER);";
        db.execSQL(str);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so an existing images table keeps its current columns across version changes.
        LogUtils.log("ImageSelectSQLiteOpenHelper", "onUpgrade()");
    }
}
