/*
 * Holds the schema and column-name constants for localContacts. DBUtil builds all of its queries
 * from these, so each constant must keep matching its column in CREATE_TABLE.
 */
package com.galsavia.betbuser.db;

public class LocalContactsTable {
    /**
     * All identifiers and the phone number are stored as text, photo as the PNG blob written by
     * DBUtil, and member as an integer flag.
     */
    public static final String CREATE_TABLE = "create table localContacts(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "contactID  varchar(50), " +
            "name varchar(50), " +
            "phoneNumber varchar(50) , " +
            "rawID varchar(50), " +
            "photo BLOB, " +
            "member INTEGER)";
    public static final String TABLE_NAME = "localContacts";
    public static final String ID = "ID";
    public static final String contactID = "contactID";
    public static final String name = "name";
    public static final String phoneNumber = "phoneNumber";
    public static final String rawID = "rawID";
    public static final String photo = "photo";
    public static final String member = "member";//非0表示客戶端會員
}
