/*
 * Opens the SDK's local SQLite file and defines its two tables: one row per SDK order (account,
 * role, amounts, status, transaction id) and one row per store purchase (signature, token,
 * purchase and consume state). Any version change rebuilds both tables empty.
 */
package com.lanrato.riversdk.core.resupply2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of SDK orders and paid store purchases kept until they are delivered (resupply).
 */
public class ResupplyDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "riversdk_resupply.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops every stored order and
     * purchase row instead of carrying them over.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_ORDER_INFO = "TABLE_ORDER_INFO";
    public static final String TABLE_PURCHASE_DATA = "TABLE_PURCHASE_DATA";

    public ResupplyDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TRANS_ID is unique, so SQLite rejects a second row with the same transaction id; rows
        // whose TRANS_ID is null can still repeat, since SQLite treats nulls as distinct in unique
        // columns.
        db.execSQL("create table if not exists " + TABLE_ORDER_INFO + " (_id integer primary key autoincrement, "
                + "UID text, LOGIN_ACCOUNT text, ROLE_ID text, ROLE_NAME text, ROLE_LEVEL text, SERVER_ID text, "
                + "CP_ORDER_ID text, REMARK text, CP_PRODUCT_ID text, CP_TAG_CURRENCY text, CP_TAG_MONEY text, "
                + "CP_PRODUCT_DESC text, LOCAL_CURRENCY text, LOCAL_MONEY text, PLATFORM text, PURCHASE_TYPE integer, "
                + "PRODUCT_ID text, ORDER_ID text, TIMESTAMP text, STATUS integer, EXT text, TRANS_ID text unique, "
                + "IS_REWARD text, PURCHASE_MODE text)");
        // ORDER_ID is the unique key here, so one store order maps to at most one stored purchase
        // row; "if not exists" lets onUpgrade reuse onCreate after its drops.
        db.execSQL("create table if not exists " + TABLE_PURCHASE_DATA + " (_id integer primary key autoincrement, "
                + "PLATFORM text, ORDER_ID text unique, PACKAGE_NAME text, PRODUCT_ID text, PURCHASE_TIME text, "
                + "DEVELOPER_PAYLOAD text, PURCHASE_ID text, PURCHASE_STATE integer, SIGNATURE text, "
                + "ORIGIN_PURCHASE_DATA text, PURCHASE_TOKEN text, TIMESTAMP text, CONSUME_STATUS integer, "
                + "PURCHASE_TYPE integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_ORDER_INFO);
        db.execSQL("drop table if exists " + TABLE_PURCHASE_DATA);
        onCreate(db);
    }
}
