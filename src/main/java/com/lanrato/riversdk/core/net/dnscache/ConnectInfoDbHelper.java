/*
 * Creates and versions the SQLite database that holds one row per host, network and IP connection
 * record: connect counts, round-trip time and success and failure timestamps. Any schema version
 * change throws away every stored row.
 */
package com.lanrato.riversdk.core.net.dnscache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ConnectInfoDbHelper extends SQLiteOpenHelper implements ConnectInfoSchema {

    public ConnectInfoDbHelper(Context context) {
        // Version 1 of the "RiverSDK_dns.db" file; raising this number makes SQLiteOpenHelper call
        // onUpgrade when the database is next opened.
        super(context, "RiverSDK_dns.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The time and date columns are VARCHAR, so they are stored and compared as text, not as
        // numbers.
        String sql = "CREATE TABLE IP_CONNECT_INFO (ID INTEGER PRIMARY KEY,HOSTNAME TEXT,IP VARCHAR(256),NET_SP VARCHAR(100),RTT INTEGER,SUCC_COUNT INTEGER,ERROR_COUNT INTEGER,LAST_SUCC_TIME VARCHAR(50),LAST_FAIL_TIME VARCHAR(50),TIMESTAMP VARCHAR(50),DATE VARCHAR(25));";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade does not migrate anything: the table and all of its rows are dropped, then
        // rebuilt empty by onCreate.
        db.execSQL("drop table if exists IP_CONNECT_INFO");
        onCreate(db);
    }
}
