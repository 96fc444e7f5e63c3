/*
 * Records shops a member has viewed in the shopHistory table and lists them back. Both
 * insertHistory variants do an upsert keyed on shop ID: they query for the ID, then update that
 * row or insert a new one. Each write stamps the current user ID from ConfigPreferences and a time
 * string. getHistory reads only the rows for the current user ID, newest row ID first.
 */
package com.galsavia.betbuser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsavia.betbuser.model.data.CollectionModel;
import com.galsavia.betbuser.model.data.ShopModel;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryDBUtil {

    /**
     * Reassigned to the History.db singleton and its database at the start of each method, so no
     * state carries over between calls.
     */
    static HistoryDataBase mDbHelper = null;
    static SQLiteDatabase mDb = null;

    public static void insertHistory(Context context, ShopModel shopModel) {
        mDbHelper = HistoryDataBase.getInstance(context);
        mDb = mDbHelper.getWritableDatabase();
        // The shop ID is turned into a string with + "" because selection arguments must be
        // strings.
        Cursor cursor = mDb.query(ShopHistoryTable.TABLE_NAME, new String[]{ShopHistoryTable.shopID}, ShopHistoryTable.shopID + "=? ", new String[]{shopModel.getShopId() + ""}, null, null, null);
        boolean exist=false;
        // Any row with this shop ID counts as existing, whichever member it was recorded under.
        if(cursor!=null&&cursor.moveToNext()) {
            exist=true;
        }
        ContentValues values = new ContentValues();
        values.put(ShopHistoryTable.shopID, shopModel.getShopId());
        values.put(ShopHistoryTable.memberId, ConfigPreferences.getInstance(context).getUserId());
        values.put(ShopHistoryTable.name, shopModel.getName());
        values.put(ShopHistoryTable.avgCost, shopModel.getAvgCost());
        values.put(ShopHistoryTable.starLevel, shopModel.getStarLevel());
        values.put(ShopHistoryTable.shopType, shopModel.getShopType());
        values.put(ShopHistoryTable.shopPhone, shopModel.getShopPhone());
        values.put(ShopHistoryTable.shopPic, shopModel.getShopPic());
        values.put(ShopHistoryTable.bussCycleName, shopModel.getBussCycleName());
        values.put(ShopHistoryTable.distance, shopModel.getDistance());
        values.put(ShopHistoryTable.costNum, shopModel.getCostNum());
        values.put(ShopHistoryTable.shopKinds, shopModel.getShopKinds());
        values.put(ShopHistoryTable.time, StringUtil.getTimeStr());
        if(exist) {
            // The update matches on shop ID alone. It rewrites every stored field of that row,
            // including memberId and time, while the row's autoincrement ID stays the same.
            mDb.update(ShopHistoryTable.TABLE_NAME, values, ShopHistoryTable.shopID + "=? ", new String[]{shopModel.getShopId() + ""});
        }else{
            mDb.insert(ShopHistoryTable.TABLE_NAME, null, values);
        }
        cursor.close();
    }

    /**
     * Runs the same upsert as the ShopModel version, but CollectionModel supplies no area name or
     * distance, so both columns are written as empty strings.
     */
    public static void insertHistory(Context context, CollectionModel collectionModel) {
        mDbHelper = HistoryDataBase.getInstance(context);
        mDb = mDbHelper.getWritableDatabase();
        Cursor cursor = mDb.query(ShopHistoryTable.TABLE_NAME, new String[]{ShopHistoryTable.shopID}, ShopHistoryTable.shopID + "=? ", new String[]{""+collectionModel.getShopId()}, null, null, null);
        boolean exist=false;
        if(cursor!=null&&cursor.moveToNext()) {
            exist=true;
        }
        ContentValues values = new ContentValues();
        values.put(ShopHistoryTable.shopID, collectionModel.getShopId());
        values.put(ShopHistoryTable.memberId, ConfigPreferences.getInstance(context).getUserId());
        values.put(ShopHistoryTable.name, collectionModel.getName());
        values.put(ShopHistoryTable.avgCost, collectionModel.getAvgCost());
        values.put(ShopHistoryTable.starLevel, collectionModel.getStarLevel());
        values.put(ShopHistoryTable.shopType, collectionModel.getShopType());
        values.put(ShopHistoryTable.shopPhone, collectionModel.getShopPhone());
        values.put(ShopHistoryTable.shopPic, collectionModel.getShopPic());
        values.put(ShopHistoryTable.bussCycleName, "");
        values.put(ShopHistoryTable.distance, "");
        values.put(ShopHistoryTable.costNum, collectionModel.getCostNum());
        values.put(ShopHistoryTable.shopKinds, collectionModel.getShopKinds());
        values.put(ShopHistoryTable.time, StringUtil.getTimeStr());
        if(exist) {
            mDb.update(ShopHistoryTable.TABLE_NAME, values, ShopHistoryTable.shopID + "=? ", new String[]{""+collectionModel.getShopId()});
        }else{
            mDb.insert(ShopHistoryTable.TABLE_NAME, null, values);
        }
        cursor.close();
    }

    public static List<ShopModel> getHistory (Context context){
        List<ShopModel> shopModels = new ArrayList<>();
        mDbHelper = HistoryDataBase.getInstance(context);
        mDb = mDbHelper.getReadableDatabase();
        // Rows are filtered to the current user ID and sorted by ID descending, which puts the
        // newest insert first. Updates keep the ID, so a revisited shop keeps the position of its
        // first visit. The time column is not used for ordering and is not read back.
        Cursor cursor = mDb.query(ShopHistoryTable.TABLE_NAME, new String[]{ShopHistoryTable.shopID, ShopHistoryTable.name, ShopHistoryTable.avgCost, ShopHistoryTable.starLevel, ShopHistoryTable.shopType, ShopHistoryTable.shopPhone, ShopHistoryTable.shopPic, ShopHistoryTable.bussCycleName, ShopHistoryTable.distance, ShopHistoryTable.costNum, ShopHistoryTable.shopKinds}, ShopHistoryTable.memberId + "=? ", new String[]{ConfigPreferences.getInstance(context).getUserId()}, null, null, ShopHistoryTable.ID + " desc");
        while (cursor.moveToNext()) {
            ShopModel shopModel = new ShopModel();
            // Each getter follows the column type: shopId and costNum are read as int, avgCost and
            // starLevel as float, and the rest as strings.
            shopModel.setShopId(cursor.getInt(cursor.getColumnIndex(ShopHistoryTable.shopID)));
            shopModel.setName(cursor.getString(cursor.getColumnIndex(ShopHistoryTable.name)));
            shopModel.setAvgCost(cursor.getFloat(cursor.getColumnIndex(ShopHistoryTable.avgCost)));
            shopModel.setStarLevel(cursor.getFloat(cursor.getColumnIndex(ShopHistoryTable.starLevel)));
            shopModel.setShopType(cursor.getString(cursor.getColumnIndex(ShopHistoryTable.shopType)));
            shopModel.setShopPhone(cursor.getString(cursor.getColumnIndex(ShopHistoryTable.shopPhone)));
            shopModel.setShopPic(cursor.getString(cursor.getColumnIndex(ShopHistoryTable.shopPic)));
            shopModel.setBussCycleName(cursor.getString(cursor.getColumnIndex(ShopHistoryTable.bussCycleName)));
            shopModel.setDistance(cursor.getString(cursor.getColumnIndex(ShopHistoryTable.distance)));
            shopModel.setCostNum(cursor.getInt(cursor.getColumnIndex(ShopHistoryTable.costNum)));
            shopModel.setShopKinds(cursor.getString(cursor.getColumnIndex(ShopHistoryTable.shopKinds)));
            shopModels.add(shopModel);
        }
        cursor.close();
        return shopModels;
    }
}
