/*
 * Creates and versions the SQLite database "pax_data_sharing.db" with three key/value tables:
 * configs, incoming params and outgoing params. All three have the same shape: an integer _id
 * primary key plus text key and value columns. No constraint makes key unique, so callers keep one
 * row per key by deleting before they insert.
 */
package com.pax.appstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PaxAppStoreOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this number runs onUpgrade, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    public PaxAppStoreOpenHelper(Context context) {
        super(context, "pax_data_sharing.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // configs
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PaxAppStoreDefine.TABLE_CONFIGS + " (_id INTEGER PRIMARY KEY," +
                "key TEXT," +
                "value TEXT" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + PaxAppStoreDefine.TABLE_PARAMS_IN + " (_id INTEGER PRIMARY KEY," +
                "key TEXT," +
                "value TEXT" +
                ");"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS " + PaxAppStoreDefine.TABLE_PARAMS_OUT + " (_id INTEGER PRIMARY KEY," +
                "key TEXT," +
                "value TEXT" +
                ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade does not migrate data. All three tables are dropped and then rebuilt empty by
        // onCreate, so stored params and config are lost.
        db.execSQL("DROP TABLE IF EXISTS " + PaxAppStoreDefine.TABLE_CONFIGS);
        db.execSQL("DROP TABLE IF EXISTS " + PaxAppStoreDefine.TABLE_PARAMS_OUT);
        db.execSQL("DROP TABLE IF EXISTS " + PaxAppStoreDefine.TABLE_PARAMS_IN);
        onCreate(db);
    }
}
