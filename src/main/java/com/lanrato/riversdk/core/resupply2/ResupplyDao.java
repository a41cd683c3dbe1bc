/*
 * Stores in-app purchase bookkeeping in a local SQLite database with two tables: order records,
 * looked up mostly by TRANS_ID, and store purchase records, looked up by ORDER_ID. Each write
 * opens a transaction on the writable database and marks it successful only after the statement
 * runs. It ends the transaction in finally, so a failed statement is rolled back; SQLExceptions
 * are logged and swallowed, and callers get no error signal. Reads map cursor columns by position
 * into model objects and close the cursor in finally. On failure they fall back to 0, null, an
 * unfilled object, or the rows already gathered.
 */
package com.lanrato.riversdk.core.resupply2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

import sdk.sdk.sdk.annotation.sdk.ActivityAnnotation;

/**
 * 封装底层的存取操作
 */
@ActivityAnnotation
public class ResupplyDao {
    private static final String TAG = "ResupplyDao";
    /**
     * Static, so every instance shares one helper. Each constructor call replaces it with a new
     * helper, and all methods use whichever helper was assigned last.
     */
    private static ResupplyDbHelper dbHelper;

    public ResupplyDao(Context context) {
        // The helper is built from the application context rather than the context passed in, so
        // it never keeps a reference to an Activity or other short-lived context.
        dbHelper = new ResupplyDbHelper(context.getApplicationContext());
    }

    /**
     * OrderInfo增
     */
    public void insertOrderInfo(OrderInfo orderInfo) {
        // TextUtils.isEmpty treats both null and "" as empty. In that case the timestamp is set to
        // the current epoch milliseconds as a decimal string. The setter writes into the caller's
        // own object, so the caller also sees the stored timestamp.
        LogHelper.d(TAG, "insertOrderInfo info=" + orderInfo);
        if (TextUtils.isEmpty(orderInfo.getTimestamp())) {
            orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }

        // The database is opened before the try block, so a failure to open it reaches the caller
        // instead of being logged.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("UID", orderInfo.getUserId());
            values.put("LOGIN_ACCOUNT", orderInfo.getLoginAccount());
            values.put("ROLE_ID", orderInfo.getRoleId());
            values.put("ROLE_NAME", orderInfo.getRoleName());
            values.put("ROLE_LEVEL", orderInfo.getRoleLevel());
            values.put("SERVER_ID", orderInfo.getServerId());
            values.put("CP_ORDER_ID", orderInfo.getCpOrderId());
            values.put("REMARK", orderInfo.getRemark());

            values.put("CP_PRODUCT_ID", orderInfo.getCpProductId());
            values.put("CP_TAG_CURRENCY", orderInfo.getTagCurrency());
            values.put("CP_TAG_MONEY", orderInfo.getTagMoney());
            values.put("CP_PRODUCT_DESC", orderInfo.getProductDesc());

            // The local price columns are filled only when product details exist and pass isVaild.
            // Otherwise both are stored as empty strings, and the readers later rebuild a
            // PurchaseProductDetails with an empty price and currency.
            String localMoney = "", localCurrency = "";
            if (orderInfo.getProductDetails() != null && orderInfo.getProductDetails().isVaild()) {
                localMoney = orderInfo.getProductDetails().getPriceMicros();
                localCurrency = orderInfo.getProductDetails().getCurrencyCode();
            }
            values.put("LOCAL_CURRENCY", localCurrency);
            values.put("LOCAL_MONEY", localMoney);

            // A null platform is stored as "", which the order readers turn back into a null
            // platform. Any other platform is stored by enum name so that valueOf can restore it
            // on read.
            values.put("PLATFORM", orderInfo.getPlatform() == null ? "" : orderInfo.getPlatform().name());
            values.put("PURCHASE_TYPE", orderInfo.getPurchaseType());
            values.put("PRODUCT_ID", orderInfo.getProductId());
            values.put("ORDER_ID", orderInfo.getOrderId());
            values.put("TIMESTAMP", orderInfo.getTimestamp());
            values.put("STATUS", orderInfo.getStatus());
            values.put("EXT", orderInfo.getExt());
            values.put("TRANS_ID", orderInfo.getTransId());
            values.put("IS_REWARD", orderInfo.getReward());
            values.put("PURCHASE_MODE", orderInfo.getPurchaseMode());
            // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped without an
            // exception. The transaction still commits, so inserting a duplicate leaves the
            // existing row as it was.
            db.insertWithOnConflict(ResupplyDbHelper.TABLE_ORDER_INFO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            // Without this mark, endTransaction in the finally block would roll the insert back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * OrderInfo查
     * 根据订单状态查询总数
     */
    public long getOrdersCountByStatus(int status) {
        Cursor cursor = null;
        LogHelper.d(TAG, "getOrdersCountByStatus status=" + status);
        try {
            // count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds
            // the count. The status is bound as its decimal text; for example, 2 is bound as "2".
            String sql = "select count(*) from " + ResupplyDbHelper.TABLE_ORDER_INFO + " where STATUS = ?";
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(status)});
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrdersCountByStatus error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query threw, so a failed read looks the same to callers as zero
        // orders with that status.
        return 0;
    }

    /**
     * OrderInfo查
     * 根据TRANS_ID查询封装OrderInfo
     */
    public OrderInfo getOrderInfoByTransId(String transId) {
        Cursor cursor = null;
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);
        // Created before the query, so callers always receive a non-null OrderInfo. When no row
        // has this transaction id, the object comes back with its fields unset rather than as
        // null.
        OrderInfo orderInfo = new OrderInfo();
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, CP_ORDER_ID, REMARK, "
                    + "LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, PRODUCT_ID, "
                    + "ORDER_ID, TIMESTAMP, EXT, TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY, "
                    + "CP_TAG_MONEY, CP_PRODUCT_DESC, STATUS, IS_REWARD, PURCHASE_MODE from " + ResupplyDbHelper.TABLE_ORDER_INFO
                    + " where TRANS_ID = ?";
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{transId});
            // Only the first matching row is used; the break at the end of the loop body stops the
            // read after one row.
            while (cursor.moveToNext()) {
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));
                String localCurrency = cursor.getString(8), localMoney = cursor.getString(9);
                String platform = cursor.getString(10);
                // An empty stored platform becomes null, and any other text must be a Platform
                // constant name. A SQL NULL is not equal to "" and also reaches valueOf, which
                // then throws. The catch logs it, and the caller gets an object filled only
                // through the remark field.
                PlatformInfo.Platform platformType = TextUtils.equals("", platform) ? null : PlatformInfo.Platform.valueOf(platform);
                orderInfo.setPlatform(platformType);
                orderInfo.setPurchaseType(cursor.getInt(11));
                String productId = cursor.getString(12);
                orderInfo.setProductId(productId);
                orderInfo.setOrderId(cursor.getString(13));
                orderInfo.setTimestamp(cursor.getString(14));
                orderInfo.setExt(cursor.getString(15));
                orderInfo.setTransId(cursor.getString(16));
                orderInfo.setCpProductId(cursor.getString(17));
                orderInfo.setTagCurrency(cursor.getString(18));
                orderInfo.setTagMoney(cursor.getString(19));
                orderInfo.setProductDesc(cursor.getString(20));
                orderInfo.setStatus(cursor.getInt(21));
                orderInfo.setReward(cursor.getString(22));
                orderInfo.setPurchaseMode(cursor.getString(23));
                // The local price columns are rebuilt into product details that carry the row's
                // platform and product id. This mirrors what insertOrderInfo took from
                // getProductDetails when the order was saved.
                PurchaseProductDetails productDetails = new PurchaseProductDetails(platformType);
                productDetails.setCurrencyCode(localCurrency);
                productDetails.setPriceMicros(localMoney);
                productDetails.setProductId(productId);
                orderInfo.setProductDetails(productDetails);
                break;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrderInfoByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderInfo;
    }

    /**
     * StorePurchaseData查
     * 根据ORDER_ID查询封装StorePurchaseData
     */
    public StorePurchaseData getPurchaseDataByOrderId(String orderId) {
        Cursor cursor = null;
        // Returns the first purchase row for the order id as soon as it is mapped. The finally
        // block still closes the cursor after that return.
        LogHelper.d(TAG, "getPurchaseDataByOrderId gpOrderId=" + orderId);
        try {
            String sql = "select PLATFORM, "
                    + "ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, "
                    + "PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, "
                    + "PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS, PURCHASE_TYPE from "
                    + ResupplyDbHelper.TABLE_PURCHASE_DATA
                    + " where ORDER_ID = ?";
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{orderId});
            while (cursor.moveToNext()) {
                // The platform is restored with valueOf and no empty check. A stored platform that
                // is not a constant name makes this method log the error and return null, the same
                // result as no match.
                StorePurchaseData purchaseData = new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                purchaseData.setOrderId(cursor.getString(1));
                purchaseData.setPackageName(cursor.getString(2));
                purchaseData.setProductId(cursor.getString(3));
                purchaseData.setPurchaseTime(cursor.getString(4));
                purchaseData.setDeveloperPayload(cursor.getString(5));
                purchaseData.setPurchaseId(cursor.getString(6));
                purchaseData.setPurchaseState(cursor.getInt(7));
                purchaseData.setSignature(cursor.getString(8));
                purchaseData.setOriginPurchaseData(cursor.getString(9));
                purchaseData.setPurchaseToken(cursor.getString(10));
                purchaseData.setTimestamp(cursor.getString(11));
                purchaseData.setConsumeStatus(cursor.getInt(12));
                purchaseData.setPurchaseType(cursor.getInt(13));
                return purchaseData;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseDataByGPOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null means either that no purchase row has this order id or that reading the row failed.
        return null;
    }

    /**
     * OrderInfo改
     */
    public void updateOrderStatusByTransId(String transId, int status) {
        LogHelper.d(TAG, "updateOrderStatusByTransId transId=" + transId + " status=" + status);
        // execSQL reports no affected-row count. An unknown transId therefore changes nothing and
        // still looks like success to the caller.
        String sql = "update " + ResupplyDbHelper.TABLE_ORDER_INFO + " set STATUS  = ? where TRANS_ID =?";
        Object[] args = new Object[]{status, transId};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderStatusByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * StorePurchaseData改
     */
    public void updateDeveloperPayload(String orderId, String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayload gpOrderId=" + orderId + " developerPayload=" + developerPayload);
        // Updates the payload on every purchase row with this order id. If there is no such row,
        // nothing changes and no error is raised.
        String sql = "update " + ResupplyDbHelper.TABLE_PURCHASE_DATA + " set DEVELOPER_PAYLOAD  = ? where ORDER_ID =?";
        Object[] args = new Object[]{developerPayload, orderId};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayload error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * StorePurchaseData删
     */
    public void deletePurchaseDataByOrderId(String orderId) {
        LogHelper.d(TAG, "delPurchaseDataByOrderId gpOrderId=" + orderId);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every purchase row with this order id; zero matches is not an error. This
            // catch takes any Exception, so every failure is logged and rolled back rather than
            // thrown.
            db.delete(ResupplyDbHelper.TABLE_PURCHASE_DATA, " ORDER_ID = ?", new String[]{orderId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delPurchaseDataByOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * OrderInfo删
     */
    public void deleteOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "delOrderInfoByTransId transId=" + transId);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every order row with this transaction id. Any exception is logged, and the
            // transaction is rolled back because it was never marked successful.
            db.delete(ResupplyDbHelper.TABLE_ORDER_INFO, " TRANS_ID = ?", new String[]{transId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delOrderInfoByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * OrderInfo改
     * 根据TRANS_ID更新ORDER_ID
     */
    public void updateOrderIdByTransId(String transId, String sdkOrderId) {
        LogHelper.d(TAG, "updateSDKOrderId transId=" + transId + " orderId=" + sdkOrderId);
        // Sets ORDER_ID on every order row whose TRANS_ID matches. That ORDER_ID is the key
        // deleteOrderInfos later uses to remove rows.
        String sql = "update " + ResupplyDbHelper.TABLE_ORDER_INFO + " set ORDER_ID  = ? where TRANS_ID =?";
        Object[] args = new Object[]{sdkOrderId, transId};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateSDKOrderIdAsync error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * OrderInfo删
     * 根据TIMESTAMP筛选出最早数目等于count的订单并删除
     */
    public void deleteOrderInfos(int status, int count) {
        LogHelper.d(TAG, "delOrderInfos status=" + status + " count=" + count);
        // The subquery takes the ORDER_IDs of the count oldest rows with the given status, in
        // ascending TIMESTAMP order. The outer delete then removes every order row whose ORDER_ID
        // is in that set. For example, status-1 rows stamped 100, 200 and 300 with count 2 select
        // the rows stamped 100 and 200. In SQLite a negative LIMIT means no limit.
        String sql = "delete from " + ResupplyDbHelper.TABLE_ORDER_INFO + " where ORDER_ID "
                + "in (select ORDER_ID from " + ResupplyDbHelper.TABLE_ORDER_INFO
                + " where STATUS = ? order by TIMESTAMP limit ?)";
        // 取较旧的订单删除，根据TIMESTAMP排序
        Object[] args = new Object[]{status, count};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "delOrderInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * OrderInfo改
     */
    public void updateProductDetails(String transId, String productId, String localMoney, String localCurrency) {
        LogHelper.d(TAG, "updateProductDetails transId=" + transId + " productId=" + productId + " localMoney="
                + localMoney + " localCurrency=" + localCurrency);
        // The row must match both the transaction id and the product id; if the stored product id
        // differs, nothing is updated. The money is the value that the readers load back as price
        // micros, and the currency becomes the currency code.
        String sql = "update " + ResupplyDbHelper.TABLE_ORDER_INFO
                + " set LOCAL_MONEY = ?, LOCAL_CURRENCY  = ? where TRANS_ID = ? AND PRODUCT_ID = ?";
        Object[] args = new Object[]{localMoney, localCurrency, transId, productId};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateProductDetails error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * OrderInfo查
     * 根据Product ID 和 purchase timestamp匹配OrderInfo
     */
    public OrderInfo matchOrderInfo(String productId, String purchaseTimestamp) {
        Cursor cursor = null;
        LogHelper.d(TAG, "matchOrderInfo productId=" + productId + " purchaseTimestamp=" + purchaseTimestamp);
        // As in getOrderInfoByTransId, the result is never null; when no order matches, the caller
        // gets an object with unset fields.
        OrderInfo orderInfo = new OrderInfo();
        // Picks the newest order for the product whose TIMESTAMP is not later than the purchase
        // time. For example, with orders at 1000 and 2000 and a purchase at 1500, the order at
        // 1000 is chosen; an order at exactly 1500 would also qualify. An order placed after the
        // purchase is never matched.
        try {
            // 仅仅匹配timestamp<=purchaseTimestamp的数据
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, "
                    + "CP_ORDER_ID, REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, "
                    + "PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT, TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY, "
                    + "CP_TAG_MONEY, CP_PRODUCT_DESC, STATUS, IS_REWARD, PURCHASE_MODE from "
                    + "TABLE_ORDER_INFO"
                    + " where PRODUCT_ID = ?"
                    + " and TIMESTAMP <= ?"
                    + " order by TIMESTAMP desc limit 1";
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{productId, purchaseTimestamp});
            while (cursor.moveToNext()) {
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));
                String localCurrency = cursor.getString(8), localMoney = cursor.getString(9);
                String platform = cursor.getString(10);
                // Same platform mapping as getOrderInfoByTransId: a NULL or unknown name throws,
                // and the method returns the object filled up to that point.
                PlatformInfo.Platform platformType = TextUtils.equals("", platform) ? null : PlatformInfo.Platform.valueOf(platform);
                orderInfo.setPlatform(platformType);
                orderInfo.setPurchaseType(cursor.getInt(11));
                orderInfo.setProductId(cursor.getString(12));
                orderInfo.setOrderId(cursor.getString(13));
                orderInfo.setTimestamp(cursor.getString(14));
                orderInfo.setExt(cursor.getString(15));
                orderInfo.setTransId(cursor.getString(16));

                // productDetails
                PurchaseProductDetails productDetails = new PurchaseProductDetails(platformType);
                productDetails.setCurrencyCode(localCurrency);
                productDetails.setPriceMicros(localMoney);
                // The product details take the productId argument rather than column 12. The two
                // are the same, because the query only returns rows whose PRODUCT_ID equals that
                // argument.
                productDetails.setProductId(productId);
                orderInfo.setProductDetails(productDetails);

                orderInfo.setCpProductId(cursor.getString(17));
                orderInfo.setTagCurrency(cursor.getString(18));
                orderInfo.setTagMoney(cursor.getString(19));
                orderInfo.setProductDesc(cursor.getString(20));
                orderInfo.setStatus(cursor.getInt(21));
                orderInfo.setReward(cursor.getString(22));
                orderInfo.setPurchaseMode(cursor.getString(23));
                break;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "matchOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderInfo;
    }

    /**
     * OrderInfo查
     */
    public List<OrderInfo> getOrderInfos(int limit) {
        Cursor cursor = null;
        LogHelper.d(TAG, "getOrderInfos limit=" + limit);
        List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, "
                    + "CP_ORDER_ID, REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, "
                    + "PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT, TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY, "
                    + "CP_TAG_MONEY, CP_PRODUCT_DESC, STATUS, IS_REWARD, PURCHASE_MODE from "
                    + ResupplyDbHelper.TABLE_ORDER_INFO;
            // A negative limit returns every order. Zero or more caps the count, so a limit of 0
            // gives an empty list. Results are always newest first. The limit is an int joined
            // into the SQL text, so only digits and a minus sign can enter the query.
            if (limit < 0) {
                sql += " order by TIMESTAMP desc";
            } else {
                sql += " order by TIMESTAMP desc limit " + limit;
            }
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));
                String localCurrency = cursor.getString(8), localMoney = cursor.getString(9);
                String platform = cursor.getString(10);
                // Uses "".equals instead of TextUtils.equals, with the same result: "" maps to
                // null, while a SQL NULL or an unknown name throws inside valueOf.
                PlatformInfo.Platform platformType = "".equals(platform) ? null : PlatformInfo.Platform.valueOf(platform);
                orderInfo.setPlatform(platformType);
                orderInfo.setPurchaseType(cursor.getInt(11));
                String productId = cursor.getString(12);
                orderInfo.setProductId(productId);
                orderInfo.setOrderId(cursor.getString(13));
                orderInfo.setTimestamp(cursor.getString(14));
                orderInfo.setExt(cursor.getString(15));
                orderInfo.setTransId(cursor.getString(16));

                PurchaseProductDetails productDetails = new PurchaseProductDetails(platformType);
                productDetails.setCurrencyCode(localCurrency);
                productDetails.setPriceMicros(localMoney);
                productDetails.setProductId(productId);

                orderInfo.setProductDetails(productDetails);

                orderInfo.setCpProductId(cursor.getString(17));
                orderInfo.setTagCurrency(cursor.getString(18));
                orderInfo.setTagMoney(cursor.getString(19));
                orderInfo.setProductDesc(cursor.getString(20));
                orderInfo.setStatus(cursor.getInt(21));
                orderInfo.setReward(cursor.getString(22));
                orderInfo.setPurchaseMode(cursor.getString(23));
                // Each row gets its own OrderInfo, unlike the single-row readers above, which fill
                // one object and stop.
                orderInfos.add(orderInfo);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // After an exception, the list holds the orders read before the failing row, possibly
        // none; it is never null.
        return orderInfos;
    }

    /**
     * StorePurchaseData增
     */
    public void insertStorePurchaseData(StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "insertStorePurchaseData storePurchaseData=" + purchaseData);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The readers restore the platform with valueOf, so its toString must give the
            // constant name. A null platform throws a NullPointerException here, which the
            // SQLException catch does not handle. The exception reaches the caller after finally
            // rolls back the transaction.
            values.put("PLATFORM", purchaseData.getPlatform().toString());
            values.put("ORDER_ID", purchaseData.getOrderId());
            values.put("PACKAGE_NAME", purchaseData.getPackageName());
            values.put("PRODUCT_ID", purchaseData.getProductId());
            values.put("PURCHASE_TIME", purchaseData.getPurchaseTime());
            values.put("DEVELOPER_PAYLOAD", purchaseData.getDeveloperPayload());
            values.put("PURCHASE_ID", purchaseData.getPurchaseId());
            values.put("PURCHASE_STATE", purchaseData.getPurchaseState());
            values.put("SIGNATURE", purchaseData.getSignature());
            values.put("ORIGIN_PURCHASE_DATA", purchaseData.getOriginPurchaseData());
            values.put("PURCHASE_TOKEN", purchaseData.getPurchaseToken());
            values.put("TIMESTAMP", purchaseData.getTimestamp());
            values.put("CONSUME_STATUS", purchaseData.getConsumeStatus());
            values.put("PURCHASE_TYPE", purchaseData.getPurchaseType());
            // CONFLICT_IGNORE skips a row that breaks a constraint without raising an error, and
            // the transaction still commits. Inserting the same purchase twice therefore keeps the
            // first copy.
            db.insertWithOnConflict(ResupplyDbHelper.TABLE_PURCHASE_DATA, null,
                    values, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * StorePurchaseData改
     */
    public void updateConsumeStatusByOrderId(String orderId, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusByOrderId gpOrderId=" + orderId + " consumeStatus=" + consumeStatus);
        // Sets the consume status on every purchase row with this order id. An unknown id changes
        // nothing and raises no error.
        String sql = "update " + ResupplyDbHelper.TABLE_PURCHASE_DATA + " set CONSUME_STATUS  = ? where ORDER_ID =?";
        Object[] args = new Object[]{consumeStatus, orderId};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateConsumeStatusByGPOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * StorePurchaseData查
     * 获取所有StorePurchaseData
     * @return StorePurchaseData List
     */
    public List<StorePurchaseData> getAllStorePurchaseData() {
        Cursor cursor = null;
        LogHelper.d(TAG, "getAllStorePurchaseData");
        List<StorePurchaseData> purchaseDataList = new ArrayList<StorePurchaseData>();
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // No ordering is requested, so rows come back in whatever order SQLite scans the
            // table.
            String sql = "select PLATFORM, "
                    + "ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, DEVELOPER_PAYLOAD, "
                    + "PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, "
                    + "PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS, PURCHASE_TYPE from "
                    + ResupplyDbHelper.TABLE_PURCHASE_DATA;
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // A row whose platform is not a constant name throws here and ends the loop. The
                // list keeps the rows read before it.
                StorePurchaseData purchaseData = new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                purchaseData.setOrderId(cursor.getString(1));
                purchaseData.setPackageName(cursor.getString(2));
                purchaseData.setProductId(cursor.getString(3));
                purchaseData.setPurchaseTime(cursor.getString(4));
                purchaseData.setDeveloperPayload(cursor.getString(5));
                purchaseData.setPurchaseId(cursor.getString(6));
                purchaseData.setPurchaseState(cursor.getInt(7));
                purchaseData.setSignature(cursor.getString(8));
                purchaseData.setOriginPurchaseData(cursor.getString(9));
                purchaseData.setPurchaseToken(cursor.getString(10));
                purchaseData.setTimestamp(cursor.getString(11));
                purchaseData.setConsumeStatus(cursor.getInt(12));
                purchaseData.setPurchaseType(cursor.getInt(13));
                purchaseDataList.add(purchaseData);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The whole list is logged through StringUtils.objectToString on every call. This includes
        // an empty list after a failed read.
        LogHelper.e(TAG, "getAllStorePurchaseData res:" + StringUtils.objectToString(purchaseDataList));
        return purchaseDataList;
    }
}
