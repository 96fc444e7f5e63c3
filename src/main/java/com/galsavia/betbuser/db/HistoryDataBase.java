/*
 * Opens History.db through one process-wide SQLiteOpenHelper and creates shopHistory on first
 * open. Version upgrades go to ContactsDataBaseUpgrader, the same upgrader type that Contacts.db
 * uses.
 */
package com.galsavia.betbuser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDataBase extends SQLiteOpenHelper {

    public final static int VERSION = 1;

    private static HistoryDataBase mInstance = null;

    private static String DB_NAME = "History.db";

    private ContactsDataBaseUpgrader dbUpgrader;

    public HistoryDataBase(Context mContext) {
        super(mContext, DB_NAME, null, VERSION);
        dbUpgrader = new ContactsDataBaseUpgrader(mContext);
    }

    /**
     * The first caller's context is kept for the life of the singleton. Synchronized so that
     * concurrent callers share one helper.
     */
    public synchronized static HistoryDataBase getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new HistoryDataBase(context);
        }
        return mInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建shopHistory数据表
        db.execSQL(ShopHistoryTable.CREATE_TABLE);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dbUpgrader.onUpgrade(db, oldVersion, newVersion);
    }

}
