/*
 * Stores web operation records in a local SQLite table and reads or removes them by creation time
 * or type. A singleton holds one WebOperationsDbHelper built by init, which every query and write
 * uses, so init must run once before any other call. Rows carry type, operation, extentParam and
 * createTime columns, and queryListBefore turns matching rows back into WebOperationNode objects.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.db.WebOperationsDbHelper;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.List;

public class WebOperationsDao {

    public static final String DB_NAME = "WebOperations.db";
    private static final int VERSION = 1;

    public static final String TABLE = "WebOperations";

    public static final String TYPE = "type";
    public static final String OPERATION = "operation";
    public static final String EXTENTPARAM = "extentParam";
    public static final String CREATETIME = "createTime";

    /**
     * Null until init has run; the other methods use it without a check.
     */
    private WebOperationsDbHelper dbHelper;
    private Context mContext;
    private static volatile WebOperationsDao instance;

    public static WebOperationsDao getInstance() {
        if (instance == null) {
            synchronized (WebOperationsDao.class) {
                if (instance == null) {
                    instance = new WebOperationsDao();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the one passed in; a second call keeps the
     * existing helper and only replaces mContext.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        if (dbHelper == null) {
            dbHelper = new WebOperationsDbHelper(mContext, DB_NAME, null, VERSION);
        }
    }

    private WebOperationsDao() {
    }

    public List<WebOperationNode> queryListBefore(long maxTime) {

        // Selects rows with createTime strictly below maxTime, passed as a bound parameter rather
        // than joined into the SQL text.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select " + "*" +
                " from " + TABLE + " where " + CREATETIME + "<?";
        String[] params = new String[]{StringUtils.valueOf(maxTime)};
        Cursor cursor = db.rawQuery(sql, params);

        List<WebOperationNode> list = new ArrayList<WebOperationNode>();

        // Columns are looked up by name on each row, and createTime is read back as a string for
        // the node.
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex(TYPE));
            String operation = cursor.getString(cursor.getColumnIndex(OPERATION));
            String extentParam = cursor.getString(cursor.getColumnIndex(EXTENTPARAM));
            String createTime = cursor.getString(cursor.getColumnIndex(CREATETIME));
            list.add(new WebOperationNode(type, operation, extentParam, createTime));
        }
        cursor.close();
        return list;
    }

    public void insert(WebOperationNode node) {
        // A null node is ignored; otherwise getOprationTime fills the createTime column.
        if (node != null) {
            ContentValues values = new ContentValues();
            values.put(TYPE, node.getType());
            values.put(OPERATION, node.getOperation());
            values.put(EXTENTPARAM, node.getExtentParam());
            values.put(CREATETIME, node.getOprationTime());

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert(TABLE, null, values);
        }
    }

    public void delete(WebOperationNode node) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = CREATETIME + "=?";
        // Matches on createTime alone, so every row sharing the node's timestamp is removed
        // together.
        String[] param = new String[]{node.getOprationTime()};
        db.delete(TABLE, where, param);
    }

    public void deleteBy(String type) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes all rows of the given type regardless of time.
        String where = TYPE + " = ?";
        String[] param = new String[]{type};
        db.delete(TABLE, where, param);
    }

    public void deleteBefore(long maxTime) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Uses the same strict less-than condition as queryListBefore, so with the same maxTime it
        // removes exactly the rows that query returned.
        String where = CREATETIME + " < ?";
        String[] param = new String[]{StringUtils.valueOf(maxTime)};
        db.delete(TABLE, where, param);
    }

}
