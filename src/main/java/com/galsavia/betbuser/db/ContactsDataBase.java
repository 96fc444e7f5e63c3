/*
 * Opens Contacts.db through one process-wide SQLiteOpenHelper. It creates the localContacts table
 * on first open and hands version upgrades to ContactsDataBaseUpgrader.
 */
package com.galsavia.betbuser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDataBase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers the
     * next time the database is opened.
     */
    public final static int VERSION = 1;

    private static ContactsDataBase mInstance = null;

    private static String DB_NAME = "Contacts.db";

    private ContactsDataBaseUpgrader dbUpgrader;

    public ContactsDataBase(Context mContext) {
        super(mContext, DB_NAME, null, VERSION);
        dbUpgrader = new ContactsDataBaseUpgrader(mContext);
    }

    /**
     * Lazily builds one shared helper. The context passed on the first call is the one kept, and
     * later contexts are ignored. Synchronized so that concurrent first callers cannot create two
     * helpers.
     */
    public synchronized static ContactsDataBase getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new ContactsDataBase(context);
        }
        return mInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建localContacts数据表
        db.execSQL(LocalContactsTable.CREATE_TABLE);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dbUpgrader.onUpgrade(db, oldVersion, newVersion);
    }

}
