/*
 * Receives the schema upgrade callback that both ContactsDataBase and HistoryDataBase forward,
 * with the old and new version numbers passed straight through.
 */
package com.galsavia.betbuser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ContactsDataBaseUpgrader {

    private Context ctx;

    public ContactsDataBaseUpgrader(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 处理数据库的升级
     *
     * @param db         数据库
     * @param oldVersion 更新前的数据库版本号
     * @param newVersion 更新后的数据库版本号
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void upgradeDatabaseToVersion1(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + "mytable" + " " + "ADD COLUMN "
                + "new" + " " + "TEXT";
        db.execSQL(sql);
    }

}
