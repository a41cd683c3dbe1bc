/*
 * Opens a SQLite database that holds one WebOperations table, whose rows carry an autoincrement
 * id, a type, an operation payload, an extra parameter string and a creation time. onCreate builds
 * the table the first time the database is opened. onUpgrade only logs the old and new versions,
 * so raising the version keeps the existing table and rows unchanged.
 */
package com.lanrato.riversdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.lanrato.riversdk.common.log.LogHelper;

public class WebOperationsDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "RiverDBHelper";

    public static final String CREATE_TABLE_SQL = "create table WebOperations " +
            "(id integer primary key autoincrement, " +
            // 数据类型
            "type text, " +
            // 操作数据
            "operation text, " +
            "extentParam text, " +
            // 数据创建时间
            "createTime dateTime);";

    public WebOperationsDbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogHelper.i(TAG, "onUpgrade oldVersion=" + oldVersion + " ,newVersion=" + newVersion);
    }
}
