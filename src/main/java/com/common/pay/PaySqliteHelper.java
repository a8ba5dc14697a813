package com.common.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地订单库：每个订单一行（orderNum为主键），记录平台订单号、商品和价格。
 */
public class PaySqliteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pay_data.db";
    /**
     * onCreate makes the table only when no database file exists yet.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "pay_data";
    private static PaySqliteHelper instance;

    private final Context appContext;

    private PaySqliteHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * One helper per application: a new application (a new process) opens its own.
     */
    public static synchronized PaySqliteHelper getInstance(Context context) {
        // The application context keeps this static instance from holding an Activity.
        Context appContext = context.getApplicationContext();
        // Compared by identity, so only a different Application object makes a new helper.
        if (instance == null || instance.appContext != appContext) {
            instance = new PaySqliteHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // orderNum is the primary key; pltOrderNum has no unique rule, so several rows may share
        // it.
        db.execSQL("CREATE TABLE " + TABLE + " (orderNum TEXT PRIMARY KEY, orderSign TEXT, pltOrderNum TEXT,"
                + " productId TEXT, productDesc TEXT, productPrice REAL, status INTEGER, serverStatus INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the order; a row with the same order number is replaced.
     */
    public void insertPayData(PayData data) {
        ContentValues values = new ContentValues();
        values.put("orderNum", data.orderNum);
        values.put("orderSign", data.orderSign);
        values.put("pltOrderNum", data.pltOrderNum);
        values.put("productId", data.productId);
        values.put("productDesc", data.productDesc);
        values.put("productPrice", data.productPrice);
        values.put("status", data.status);
        values.put("serverStatus", data.serverStatus);
        // CONFLICT_REPLACE deletes the old row of that orderNum and inserts this one, so every
        // column takes the new value.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The order of this platform order number and product, or null.
     */
    public PayData queryPayData(String pltOrderNum, String productId) {
        // Several rows may match; the first one the cursor returns is used, as there is no ORDER
        // BY.
        List<PayData> list = query("pltOrderNum = ? AND productId = ?", new String[]{pltOrderNum, productId});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<PayData> queryByPltOrderNum(String pltOrderNum) {
        return query("pltOrderNum = ?", new String[]{pltOrderNum});
    }

    private List<PayData> query(String selection, String[] args) {
        List<PayData> list = new ArrayList<>();
        // A null column list selects every column; getColumnIndexOrThrow below throws if one is
        // missing.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                PayData data = new PayData();
                data.orderNum = cursor.getString(cursor.getColumnIndexOrThrow("orderNum"));
                data.orderSign = cursor.getString(cursor.getColumnIndexOrThrow("orderSign"));
                data.pltOrderNum = cursor.getString(cursor.getColumnIndexOrThrow("pltOrderNum"));
                data.productId = cursor.getString(cursor.getColumnIndexOrThrow("productId"));
                data.productDesc = cursor.getString(cursor.getColumnIndexOrThrow("productDesc"));
                data.productPrice = cursor.getFloat(cursor.getColumnIndexOrThrow("productPrice"));
                data.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                data.serverStatus = cursor.getInt(cursor.getColumnIndexOrThrow("serverStatus"));
                list.add(data);
            }
        } finally {
            // Closed in finally, so a throw while reading does not leave the cursor open.
            cursor.close();
        }
        return list;
    }
}
